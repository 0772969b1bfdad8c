/*
 * Drives the user profile and settings screen: avatar, nickname, two counters, and buttons for
 * account, messages, version, cache, about, share and logout. The login state from App decides
 * what is shown and where taps go. Logged-out taps on the profile, messages and password controls
 * open LoginActivity instead. UserBiz fetches user info and VersionBiz fetches version data, and
 * both report to onResponse, which branches on the type of targetData. Logout clears the user
 * cache and broadcasts action 1, which this class handles by re-rendering through
 * setUserInfo(null).
 */
package com.quanenix.ruguo.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanenix.lib.activity.BaseFragment;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.lib.utils.UpdateManager;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.activity.AboutActivity;
import com.quanenix.ruguo.activity.LoginActivity;
import com.quanenix.ruguo.activity.MainActivity;
import com.quanenix.ruguo.activity.MessageActivity;
import com.quanenix.ruguo.activity.UserInfoActivity;
import com.quanenix.ruguo.activity.UserModifyActivity;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.User;
import com.quanenix.ruguo.biz.UserBiz;
import com.quanenix.ruguo.biz.VersionBiz;
import com.quanenix.ruguo.common.ShareCommon;

public class UserFragment extends BaseFragment implements View.OnClickListener,
		OnHttpListener {
	private ImageView mAvatarIv;
	private TextView mNameTv;
	private TextView mLightTv;
	private TextView mUnreadTv;
	private TextView mLogoutbtn;
	private TextView mPasswordBtn;
	private VersionBiz mVersionBiz;
	private UserBiz mUserBiz;
	private DisplayImageOptions mDisplayImageOptions;
	private View mPasswordIv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, String tag) {
		return inflater.inflate(R.layout.user, container, false);
	}

	@Override
	public void findView() {
		mAvatarIv = (ImageView) findViewById(R.id.avatar_iv);
		mAvatarIv.setOnClickListener(this);
		mNameTv = (TextView) findViewById(R.id.name_tv);
		mLightTv = (TextView) findViewById(R.id.light_tv);
		// Both counters start at 0 and are only filled in when a User response arrives.
		mLightTv.setText(getString(R.string.user_light_num, 0));
		mUnreadTv = (TextView) findViewById(R.id.unread_tv);
		mUnreadTv.setText(getString(R.string.user_unread_num, 0));
		mPasswordBtn = (TextView) findViewById(R.id.password_btn);
		mPasswordBtn.setOnClickListener(this);
		mPasswordIv = findViewById(R.id.password_iv);
		findViewById(R.id.user_info_tv).setOnClickListener(this);
		findViewById(R.id.message_btn).setOnClickListener(this);
		findViewById(R.id.version_btn).setOnClickListener(this);
		findViewById(R.id.cache_btn).setOnClickListener(this);
		findViewById(R.id.about_btn).setOnClickListener(this);
		findViewById(R.id.share_btn).setOnClickListener(this);
		mLogoutbtn = (TextView) findViewById(R.id.logout_btn);
		mLogoutbtn.setOnClickListener(this);
	}

	@Override
	public void initialize() {
		mUserBiz = new UserBiz();
		mUserBiz.setListener(this);
		mUserBiz.setLoadingActivity(MainActivity.class);
		// The user-info fetch runs without a loading indicator.
		mUserBiz.isShowLoading(false);
		if (App.getInstance().isLogined()) {
			mUserBiz.getUserInfo();
			mLogoutbtn.setVisibility(View.VISIBLE);
		} else {
			mLogoutbtn.setVisibility(View.GONE);
		}
		// Renders right away from the cached login user, or the logged-out view, before
		// getUserInfo answers.
		setUserInfo(null);
	}

	/**
	 * Re-fetches user info when the screen is shown again. It does nothing before initialize has
	 * created mUserBiz, and it does nothing while logged out.
	 */
	public void reShow() {
		if (null != mUserBiz) {
			if (App.getInstance().isLogined()) {
				mUserBiz.isShowLoading(false);
				mUserBiz.getUserInfo();
			}
		}
	}

	@Override
	public void onReceiveBroadcast(int action, Bundle bundle) {
		switch (action) {
		case 1:
			// A null user makes setUserInfo use the cached login user or the logged-out view,
			// depending on the current login state.
			setUserInfo(null);
			break;
		}
	}

	/**
	 * Builds the image options once and reuses them on later calls. The logged-out branch also
	 * resets both counters to 0 and hides the logout and password controls. The logged-in branch
	 * never touches the counters; onResponse sets them.
	 */
	private void setUserInfo(User user) {
		if (null == mDisplayImageOptions) {
			// The same default avatar is used while loading, on failure and for an empty address.
			mDisplayImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.default_avatar_ic)
					.showImageOnFail(R.mipmap.default_avatar_ic)
					.showImageForEmptyUri(R.mipmap.default_avatar_ic)
					.build();
		}
		if (!App.getInstance().isLogined()) {
			ImageLoader.getInstance()
					.displayImage("", mAvatarIv, mDisplayImageOptions);
			mNameTv.setText(getString(R.string.login_remind));
			mLightTv.setText(getString(R.string.user_light_num, 0));
			mUnreadTv.setText(getString(R.string.user_unread_num, 0));
			mLogoutbtn.setVisibility(View.GONE);
			mPasswordBtn.setVisibility(View.GONE);
			mPasswordIv.setVisibility(View.GONE);
		} else {
			if (null == user) {
				// A null user falls back to the login user held by App.
				user = App.getInstance().getLoginUser();
			}
			ImageLoader.getInstance().displayImage(user.portrait, mAvatarIv,
					mDisplayImageOptions);
			mNameTv.setText(user.nickname);
			mLogoutbtn.setVisibility(View.VISIBLE);
			mPasswordBtn.setVisibility(View.VISIBLE);
			mPasswordIv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar_iv:
		case R.id.user_info_tv:
			if (!App.getInstance().isLogined()) {
				startIntent(LoginActivity.class);
			} else {
				startIntent(UserInfoActivity.class);
			}
			break;
		case R.id.share_btn:
			new ShareCommon().showDialog(getActivity(),
					getString(R.string.share_title),
					getString(R.string.share_content),
					"http://www.app.example",
					"http://www.app.example/tour_upload/share/share.jpg");
			break;
		case R.id.message_btn:
			if (!App.getInstance().isLogined()) {
				startIntent(LoginActivity.class);
			} else {
				startIntent(MessageActivity.class);
			}
			break;
		case R.id.version_btn:
			// The VersionBiz is created on the first tap and reused afterwards. Unlike mUserBiz,
			// it keeps its default loading setting.
			if (mVersionBiz == null) {
				mVersionBiz = new VersionBiz();
				mVersionBiz.setLoadingActivity(MainActivity.class);
				mVersionBiz.setListener(this);
			}
			mVersionBiz.getVersion();
			break;
		case R.id.cache_btn:
			new AlertDialog.Builder(getActivity())
					.setMessage(R.string.user_cache_remind)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The cache is only cleared after the user confirms in the
									// dialog.
									App.getInstance().cleanCache();
									ToastUtil.show(getActivity(),
											R.string.user_cache_succ);
								}
							}).setNegativeButton(R.string.cancel, null).show();
			break;
		case R.id.password_btn:
			if (!App.getInstance().isLogined()) {
				startIntent(LoginActivity.class);
			} else {
				startIntent(UserModifyActivity.class);
			}
			break;
		case R.id.about_btn:
			startIntent(AboutActivity.class);
			break;
		case R.id.logout_btn:
			new AlertDialog.Builder(getActivity())
					.setMessage(R.string.user_logout_remind)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Clears the stored user first, then sends action 1, the
									// action this class and TicketFragment handle to re-render for
									// the current login state.
									App.getInstance().clearUserCache();
									sendBroadcast(1);
									mLogoutbtn.setVisibility(View.GONE);
								}
							}).setNegativeButton(R.string.cancel, null).show();
			break;
		}
	}

	@Override
	public void onResponse(Request request, Response response) {
		// A non-200 response from either biz only shows its error text, and the view is left
		// unchanged.
		if (response.responseCode != 200) {
			ToastUtil.show(getActivity(), response.error);
		} else if (response.targetData instanceof UpdateManager.Version) {
			UpdateManager.Version version = (UpdateManager.Version) response.targetData;
			UpdateManager<UpdateManager.Version> manager = new UpdateManager<UpdateManager.Version>(
					getActivity(), version);
			// checkNeedUpdate compares the fetched version. If an update is needed, a remind
			// dialog opens; otherwise a toast reports that the version is current.
			if (manager.checkNeedUpdate()) {
				manager.showRemindDialog(false);
			} else {
				ToastUtil.show(getActivity(), R.string.user_version_newest);
			}
		} else if (response.targetData instanceof User) {
			// The fresh user replaces the cached one on screen, and only this path updates the two
			// counters.
			User user = response.cast(User.class);
			setUserInfo(user);
			mLightTv.setText(getString(R.string.user_light_num, user.citynum));
			mUnreadTv.setText(getString(R.string.user_unread_num,
					user.msgnum));
		}
	}

}
