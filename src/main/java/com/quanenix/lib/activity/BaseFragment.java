package com.quanenix.lib.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: onCreateView(..., String) gives the view, then findView() and initialize() run.
 * While its view lives it gets the app's broadcasts.
 */
public abstract class BaseFragment extends Fragment implements BaseUtils.Screen {

	private View mView;

	private BroadcastReceiver mReceiver;

	private Dialog mLoadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = onCreateView(inflater, container, savedInstanceState, getClass().getSimpleName());
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// registered first, so a request started in initialize() finds its loading dialog
		mReceiver = BaseUtils.register(getActivity(), this);
		findView();
		initialize();
	}

	/**
	 * Inflates the fragment's view; tag is the fragment's class name.
	 */
	public abstract View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, String tag);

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
		BaseUtils.sendBroadcast(getActivity(), id);
	}

	public View findViewById(int id) {
		return mView.findViewById(id);
	}

	public void startIntent(Class<?> cls) {
		startIntent(cls, null);
	}

	public void startIntent(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	@Override
	public void showLoadingProgress() {
		if (mLoadingDialog == null) {
			mLoadingDialog = BaseUtils.createLoadingDialog(getActivity());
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
	public void onDestroyView() {
		BaseUtils.unregister(getActivity(), mReceiver);
		dismissLoadingProgress();
		super.onDestroyView();
	}
}
