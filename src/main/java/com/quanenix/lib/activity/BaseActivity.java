package com.quanenix.lib.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.quanenix.lib.app.BaseApplication;

/**
 * Base screen: onCreate(Bundle, String) sets the layout, then findView() and initialize() run.
 * While alive it is on the application's stack and gets the app's broadcasts.
 */
public abstract class BaseActivity extends Activity implements BaseUtils.Screen {

	private BroadcastReceiver mReceiver;

	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication app = (BaseApplication) getApplication();
		app.pushActivity(this);
		if (app.isTranslucentStatus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// registered first, so a request started in initialize() finds its loading dialog
		mReceiver = BaseUtils.register(this, this);
		onCreate(savedInstanceState, getClass().getSimpleName());
		BaseUtils.bindBack(this);
		findView();
		initialize();
	}

	/**
	 * Sets the content view; tag is the screen's class name.
	 */
	public abstract void onCreate(Bundle savedInstanceState, String tag);

	public abstract void findView();

	public abstract void initialize();

	/**
	 * Gets every sendBroadcast(int) of the app (1 login state, 3 profile, 4 city).
	 */
	@Override
	public void onReceiveBroadcast(int id, Bundle data) {
	}

	/**
	 * Sends id to onReceiveBroadcast of every live screen and fragment.
	 */
	public void sendBroadcast(int id) {
		BaseUtils.sendBroadcast(this, id);
	}

	public void startIntent(Class<?> cls) {
		startIntent(cls, null);
	}

	public void startIntent(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void showLoadingProgress() {
		if (mLoadingDialog == null) {
			mLoadingDialog = BaseUtils.createLoadingDialog(this);
		}
		mLoadingDialog.show();
	}

	@Override
	public void dismissLoadingProgress() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		BaseUtils.unregister(this, mReceiver);
		dismissLoadingProgress();
		((BaseApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}
}
