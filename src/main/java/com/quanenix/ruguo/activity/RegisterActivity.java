/*
 * Checks an email account and a password, sends the registration through UserBiz, and when a User
 * comes back saves the credentials, sets the app's current user and opens the extra-profile
 * screen. Any other success payload is ignored.
 */
package com.quanenix.ruguo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quanenix.lib.activity.BaseActivity;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.AppUtil;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.lib.widget.ClearEditText;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.User;
import com.quanenix.ruguo.biz.UserBiz;
import com.quanenix.ruguo.db.DaoSharedPreferences;

/**
 * @Description: 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, OnHttpListener {

    private ClearEditText mAccountEt, mPswEt;
    /**
     * Kept as fields because onResponse stores them in preferences once the request has returned.
     */
    private String mAccount, mPsw;
    private UserBiz mUserBiz;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.register_activity);
    }

    @Override
    public void findView() {
        mAccountEt = (ClearEditText) findViewById(R.id.account_et);
        mPswEt = (ClearEditText) findViewById(R.id.psw_et);
        findViewById(R.id.register_btn).setOnClickListener(this);
    }

    @Override
    public void initialize() {
        mUserBiz = new UserBiz();
        mUserBiz.setLoadingActivity(getClass());
        mUserBiz.setListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn:
                // Both inputs are trimmed, so surrounding spaces count neither as content nor
                // toward the password length.
                mAccount = mAccountEt.getText().toString().trim();
                mPsw = mPswEt.getText().toString().trim();
                // The checks run in this order; the first one that fails shows its toast and no
                // request is sent.
                if (TextUtils.isEmpty(mAccount)) {
                    ToastUtil.show(this, R.string.login_account_hint);
                } else if (!AppUtil.isEmail(mAccount)) {
                    ToastUtil.show(this, R.string.login_account_right_hint);
                } else if (TextUtils.isEmpty(mPsw)) {
                    ToastUtil.show(this, R.string.login_psw_hint);
                } else if (mPsw.length() < 6 || mPsw.length() > 20) {
                    ToastUtil.show(this, getString(R.string.pwd_length_limit));
                } else {
                    mUserBiz.register(mAccount, mPsw);
                }
                break;
        }
    }

    @Override
    public void onResponse(Request request, Response response) {
        // A failed registration only shows the error, so the user stays on this screen and can
        // retry.
        if (response.responseCode != 200) {
            ToastUtil.show(this, response.error);
        } else {
            if (response.targetData instanceof User) {
                DaoSharedPreferences.getInstance().setLoginName(mAccount);
                DaoSharedPreferences.getInstance().setLoginPwd(mPsw);
                User user = (User) response.targetData;
                App.getInstance().setUser(user);
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra:user", user);
                // The user goes under "extra:user", which RegisterExtraAcitivity reads in
                // initialize; finish removes the registration screen from the back stack.
                startIntent(RegisterExtraAcitivity.class, bundle);
                finish();
            }
        }
    }

}
