/*
 * Shows the city screen layout and makes its back button visible. It loads no data, so initialize
 * does nothing.
 */
package com.quanenix.ruguo.activity;

import android.os.Bundle;
import android.view.View;

import com.quanenix.lib.activity.BaseFragmentActivity;
import com.quanenix.ruguo.R;

/**
 * 城市
 *
 */
public class City1Activity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.city_activity);
	}

	@Override
	public void findView() {
		findViewById(R.id.back_iv).setVisibility(View.VISIBLE);
	}

	@Override
	public void initialize() {}


	
}
