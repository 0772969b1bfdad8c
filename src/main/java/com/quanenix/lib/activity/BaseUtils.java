package com.quanenix.lib.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The app's in-process broadcasts between the base screens, and their loading dialog.
 */
public class BaseUtils {

	private static final String ACTION_BROADCAST = "com.quanenix.lib.action.BROADCAST";

	private static final String ACTION_PROGRESS = "com.quanenix.lib.action.PROGRESS";

	private static final String EXTRA_ID = "extra:id";

	private static final String EXTRA_SHOW = "extra:show";

	private static final String EXTRA_CLASS = "extra:class";

	/**
	 * What a base screen (activity or fragment) offers to the broadcasts.
	 */
	interface Screen {
		void onReceiveBroadcast(int id, Bundle data);

		void showLoadingProgress();

		void dismissLoadingProgress();
	}

	/**
	 * Shows (show true) or dismisses the loading dialog of every live screen whose class is cls.
	 * With cls null nothing shows.
	 */
	public static void sendProgressBroadcast(Context context, boolean show, Class<?> cls) {
		if (cls == null) {
			return;
		}
		Intent intent = new Intent(ACTION_PROGRESS);
		intent.putExtra(EXTRA_SHOW, show);
		intent.putExtra(EXTRA_CLASS, cls.getName());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Hands id to onReceiveBroadcast of every live screen, the sender included (on the main
	 * thread, after the current message).
	 */
	static void sendBroadcast(Context context, int id) {
		Intent intent = new Intent(ACTION_BROADCAST);
		intent.putExtra(EXTRA_ID, id);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Starts delivering both broadcasts to screen; the returned receiver goes to unregister.
	 */
	static BroadcastReceiver register(Context context, final Screen screen) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				if (ACTION_PROGRESS.equals(intent.getAction())) {
					// only the screen of exactly the named class
					if (screen.getClass().getName().equals(intent.getStringExtra(EXTRA_CLASS))) {
						if (intent.getBooleanExtra(EXTRA_SHOW, false)) {
							screen.showLoadingProgress();
						} else {
							screen.dismissLoadingProgress();
						}
					}
				} else {
					// sendBroadcast(int) carries no data
					screen.onReceiveBroadcast(intent.getIntExtra(EXTRA_ID, 0), null);
				}
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_BROADCAST);
		filter.addAction(ACTION_PROGRESS);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
		return receiver;
	}

	static void unregister(Context context, BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	/**
	 * A title bar's back arrow (id back_iv in the app's layouts) closes its screen.
	 */
	static void bindBack(final Activity activity) {
		View back = activity.findViewById(activity.getResources()
				.getIdentifier("back_iv", "id", activity.getPackageName()));
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}

	/**
	 * A plain loading dialog: a spinning ProgressBar, no title. Showing it while shown, or
	 * dismissing it while hidden, does nothing.
	 */
	static Dialog createLoadingDialog(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
