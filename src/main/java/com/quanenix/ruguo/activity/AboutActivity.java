/*
 * Shows an about screen whose version label is filled from a formatted string resource with the
 * app's version name. initialize relies on findView having already looked up mVersionTv.
 */
package com.quanenix.ruguo.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.utils.AppUtil;
import com.quanenix.ruguo.R;

/**
 * 关于
 *
 */
public class AboutActivity extends BaseActivity {

	private TextView mVersionTv;
	
	@Override
	public void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.about_activity);
	}

	@Override
	public void findView() {
		mVersionTv = (TextView)findViewById(R.id.version_tv);
	}

	@Override
	public void initialize() {
		mVersionTv.setText(getString(R.string.about_version_info, AppUtil.getVersionName(this)));
	}

	
}
