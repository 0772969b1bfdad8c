/*
 * Drawer menu showing the logged-in user's avatar and nickname above an expandable list of cities
 * grouped by country. The city list is taken from the local database when it holds any countries
 * and fetched from the server through RouteBiz otherwise; both routes end in onResponse, which
 * fills the adapter and expands every group. Broadcast 1 refreshes the user header, and broadcast
 * 4 loads the list only while none is held. Picking a city saves it, announces it with broadcast 4
 * and closes the host's drawer.
 */
package com.quanenix.ruguo.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quanenix.lib.activity.BaseFragment;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.CollectionUtil;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.lib.widget.CircleImageView;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.activity.FootprintsActivity;
import com.quanenix.ruguo.activity.LoginActivity;
import com.quanenix.ruguo.activity.MainActivity;
import com.quanenix.ruguo.activity.MessageActivity;
import com.quanenix.ruguo.activity.SettingActivity;
import com.quanenix.ruguo.activity.UserInfoActivity;
import com.quanenix.ruguo.adapter.MenuCityAdapter;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.City;
import com.quanenix.ruguo.bean.CityList;
import com.quanenix.ruguo.bean.User;
import com.quanenix.ruguo.biz.RouteBiz;

public class MenuFragment extends BaseFragment implements View.OnClickListener,
		OnHttpListener, ExpandableListView.OnChildClickListener {
	private ExpandableListView mCityLv;
	private TextView mNameTv;
	private MenuCityAdapter mAdapter;
	private RouteBiz mRouteBiz;
	private CircleImageView mAvatarIv;
	private DisplayImageOptions mDisplayImageOptions;
	/**
	 * Last list handed to the adapter; while it is null or has no countries, broadcast 4 triggers
	 * a new load.
	 */
	private CityList mCityList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, String tag) {
		return inflater.inflate(R.layout.main_menu, container, false);
	}

	@Override
	public void findView() {
		mCityLv = (ExpandableListView) findViewById(R.id.city_lv);
		mAdapter = new MenuCityAdapter(getActivity());
		mCityLv.setAdapter(mAdapter);
		mCityLv.setOnChildClickListener(this);
		mAvatarIv = (CircleImageView) findViewById(R.id.avatar_iv);
		mAvatarIv.setOnClickListener(this);
		mNameTv = (TextView) findViewById(R.id.name_tv);
		mNameTv.setOnClickListener(this);
		findViewById(R.id.message_btn).setOnClickListener(this);
		findViewById(R.id.setting_btn).setOnClickListener(this);
		findViewById(R.id.footprints_btn).setOnClickListener(this);
	}

	@Override
	public void initialize() {
		// Built before setUserInfo runs, since the avatar load passes these options; the default
		// avatar stands in while loading, on failure and for an empty portrait.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_avatar_ic)
				.showImageOnFail(R.mipmap.default_avatar_ic)
				.showImageForEmptyUri(R.mipmap.default_avatar_ic).build();

		// The biz must exist before the call to onReceiveBroadcast(4) below, which may ask it for
		// the city list.
		mRouteBiz = new RouteBiz();
		mRouteBiz.setLoadingActivity(getClass());
		mRouteBiz.setListener(this);
		onReceiveBroadcast(4, null);
		setUserInfo();
	}

	@Override
	public void onReceiveBroadcast(int id, Bundle data) {
		switch (id) {
		// user state changed
		case 1:
			setUserInfo();
			break;

		// city changed or city list needed
		case 4:
			// Once a non-empty list is held this case does nothing, so repeated city-change
			// broadcasts do not reload it.
			if (mCityList == null || CollectionUtil.isEmpty(mCityList.countrys)) {
				mCityList = App.getInstance().getDao().getCountry();
				if (mCityList == null
						|| CollectionUtil.isEmpty(mCityList.countrys)) {
					mRouteBiz.getCityList();
				} else {
					// The cached list is wrapped as a response and passed through onResponse with
					// no request, so the adapter is filled the same way as for a server reply; the
					// wrapper must carry a 200 code for the list to show.
					onResponse(null, Response.createInstance(mCityList));
				}
			}
			break;
		}
	}

	private void setUserInfo() {
		if (!App.getInstance().isLogined()) {
			mNameTv.setText(getString(R.string.please_login));
			mAvatarIv.setImageResource(R.mipmap.default_avatar_ic);
		} else {
			User user = App.getInstance().getLoginUser();
			mNameTv.setText(user.nickname);
			ImageLoader.getInstance().displayImage(user.portrait, mAvatarIv,
					mDisplayImageOptions);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar_iv:
		case R.id.name_tv:
			// Entries that need a login open the login screen and leave the drawer open; with a
			// login the drawer is closed first. Each cast assumes the fragment sits in
			// MainActivity.
			if (!App.getInstance().isLogined()) {
				startIntent(LoginActivity.class);
			} else {
				((MainActivity) getActivity()).closeDrawer();
				startIntent(UserInfoActivity.class);
			}
			break;

		case R.id.footprints_btn:
			if (!App.getInstance().isLogined()) {
				startIntent(LoginActivity.class);
			} else {
				((MainActivity) getActivity()).closeDrawer();
				startIntent(FootprintsActivity.class);
			}
			break;

		case R.id.message_btn:
			if (!App.getInstance().isLogined()) {
				startIntent(LoginActivity.class);
			} else {
				((MainActivity) getActivity()).closeDrawer();
				startIntent(MessageActivity.class);
			}
			
			break;

		case R.id.setting_btn:
			((MainActivity) getActivity()).closeDrawer();
			startIntent(SettingActivity.class);
			break;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		City city = mAdapter.getChild(groupPosition, childPosition);
		App.getInstance().saveCity(city);
		sendBroadcast(4);
		((MainActivity) getActivity()).closeDrawer();
		// Returning true marks the child click as handled.
		return true;
	}

	@Override
	public void onResponse(Request request, Response response) {
		if (response.responseCode != 200) {
			ToastUtil.show(getActivity(), response.error);
		} else if (response.targetData instanceof CityList) {
			mCityList = (CityList) response.targetData;
			mAdapter.setDataSource(mCityList.countrys);
			// Every group is expanded so all cities are visible without tapping a country.
			for (int i = 0; i < mAdapter.getGroupCount(); i++) {
				mCityLv.expandGroup(i);
			}
		}
	}

}
