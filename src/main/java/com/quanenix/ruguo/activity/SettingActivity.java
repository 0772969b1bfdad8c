/*
 * Settings screen that lets the user clear the cache, log out, check for a newer app version,
 * change the password, open the about page and share the app. findView wires each row's click to
 * onClick and must run before initialize, which reads the views it stores. Login state decides
 * which rows are shown. The version check goes through a VersionBiz whose reply arrives in
 * onResponse, where an UpdateManager chooses between an update dialog and a toast.
 */
package com.quanenix.ruguo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.lib.utils.UpdateManager;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.biz.VersionBiz;
import com.quanenix.ruguo.common.ShareCommon;
import com.quanenix.ruguo.db.DaoSharedPreferences;

public class SettingActivity extends BaseActivity implements
		View.OnClickListener, OnHttpListener {
	/**
	 * Created on the first version tap and reused afterwards, so later taps only send a new
	 * request.
	 */
	private VersionBiz mVersionBiz;
	private TextView mLogoutbtn, mPasswordBtn;
	private ImageView mPasswordIv;

	@Override
	public void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.setting_activity);
	}

	@Override
	public void findView() {
		mPasswordBtn = (TextView) findViewById(R.id.password_btn);
		mPasswordBtn.setOnClickListener(this);
		mPasswordIv = (ImageView) findViewById(R.id.password_iv);
		findViewById(R.id.version_btn).setOnClickListener(this);
		findViewById(R.id.cache_btn).setOnClickListener(this);
		findViewById(R.id.about_btn).setOnClickListener(this);
		findViewById(R.id.share_btn).setOnClickListener(this);
		mLogoutbtn = (TextView) findViewById(R.id.logout_btn);
		mLogoutbtn.setOnClickListener(this);
	}

	@Override
	public void initialize() {
		// Logout is shown to any logged-in user, but the password row and its icon only when a
		// login name is stored; a logged-out user sees neither.
		if (!App.getInstance().isLogined()) {
			mLogoutbtn.setVisibility(View.GONE);
			mPasswordBtn.setVisibility(View.GONE);
			mPasswordIv.setVisibility(View.GONE);
		} else {
			mLogoutbtn.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(DaoSharedPreferences.getInstance()
					.getLoginName())) {
				mPasswordBtn.setVisibility(View.GONE);
				mPasswordIv.setVisibility(View.GONE);
			} else {
				mPasswordBtn.setVisibility(View.VISIBLE);
				mPasswordIv.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.cache_btn:
			new AlertDialog.Builder(this)
					.setMessage(R.string.user_cache_remind)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									App.getInstance().cleanCache();
									ToastUtil.show(SettingActivity.this,
											R.string.user_cache_succ);
								}
							}).setNegativeButton(R.string.cancel, null).show();
			break;

		case R.id.logout_btn:
			new AlertDialog.Builder(this)
					.setMessage(R.string.user_logout_remind)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Runs only after the user confirms. The stored user data is
									// cleared before broadcast 1, so code reacting to the
									// broadcast that rereads the login state finds it cleared.
									App.getInstance().clearUserCache();
									// broadcast 1: user state changed
									sendBroadcast(1);
									mLogoutbtn.setVisibility(View.GONE);
								}
							}).setNegativeButton(R.string.cancel, null).show();

			break;

		case R.id.version_btn:
			// The listener is this activity, so the version reply is handled in onResponse below.
			if (mVersionBiz == null) {
				mVersionBiz = new VersionBiz();
				mVersionBiz.setLoadingActivity(getClass());
				mVersionBiz.setListener(this);
			}
			mVersionBiz.getVersion();
			break;

		case R.id.password_btn:
			// Without a login the row leads to the login screen instead of the modify screen.
			if (!App.getInstance().isLogined()) {
				startIntent(LoginActivity.class);
			} else {
				startIntent(UserModifyActivity.class);
			}
			break;

		case R.id.about_btn:
			startIntent(AboutActivity.class);
			break;

		case R.id.share_btn:
			// Title and body come from string resources; the two literals are the link and the
			// image passed to the share dialog.
			new ShareCommon().showDialog(SettingActivity.this,
					getString(R.string.share_title),
					getString(R.string.share_content),
					"http://www.app-host.example",
					"http://www.app-host.example/tour_upload/share/share.jpg");
			break;
		}
	}

	@Override
	public void onResponse(Request request, Response response) {
		// Any non-200 code shows the server's error text; a 200 reply whose data is not a Version
		// is ignored.
		if (response.responseCode != 200) {
			ToastUtil.show(this, response.error);
		} else if (response.targetData instanceof UpdateManager.Version) {
			UpdateManager.Version version = (UpdateManager.Version) response.targetData;
			UpdateManager<UpdateManager.Version> update = new UpdateManager<UpdateManager.Version>(
					this, version);
			if (update.checkNeedUpdate()) {
				update.showRemindDialog(false);
			} else {
				ToastUtil.show(this, R.string.user_version_newest);
			}
		}
	}

}
