/*
 * Signs a user in, either with an email account and password typed into the form or through the
 * WeiXinLogin, WeiboLogin and QQLogin helpers. When the login button is tapped, the fields are
 * checked in order and then passed to UserBiz. A social button instead creates a BaseLogin, whose
 * onComplete callback forwards the returned open id to UserBiz. mType records which path started
 * the request, so onResponse knows whether to save the account and password or the open id.
 * Authorization results that come back through onActivityResult are routed to whichever helper
 * mBaseLogin holds.
 */
package com.quanenix.ruguo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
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
import com.quanenix.ruguo.utils.login.BaseLogin;
import com.quanenix.ruguo.utils.login.QQLogin;
import com.quanenix.ruguo.utils.login.WeiXinLogin;
import com.quanenix.ruguo.utils.login.WeiboLogin;

public class LoginActivity extends BaseActivity implements View.OnClickListener, OnHttpListener, BaseLogin.OnLoginChangeListener {
    /**
     * Value of mType for a login from the form; it differs from the 0, 1 and 2 that onComplete
     * handles.
     */
    public static final int LOGIN_DEFAULT = -1;

    private ClearEditText mAccountEt, mPswEt;
    private BaseLogin mBaseLogin;
    private UserBiz mUserBiz;
    /**
     * mAccount and mPsw are set on each form attempt, and mOpenId only in onComplete; onResponse
     * reads whichever pair mType selects.
     */
    private String mAccount, mPsw, mOpenId = "";
    private int mType;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.login_activity);
    }

    @Override
    public void findView() {
        mAccountEt = (ClearEditText) findViewById(R.id.account_et);
        mPswEt = (ClearEditText) findViewById(R.id.psw_et);
        mPswEt.setOnEditorActionListener(mEditorActionListener);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.register_btn).setOnClickListener(this);
        findViewById(R.id.forget_btn).setOnClickListener(this);
        findViewById(R.id.weibo_btn).setOnClickListener(this);
        findViewById(R.id.qq_btn).setOnClickListener(this);
        findViewById(R.id.weixin_btn).setOnClickListener(this);
    }

    @Override
    public void initialize() {
        mUserBiz = new UserBiz();
        mUserBiz.setLoadingActivity(getClass());
        // Replies to both kinds of login request arrive in onResponse.
        mUserBiz.setListener(this);
    }

    /**
     * The keyboard's done action on the password field clicks the login button, so the same
     * validation runs. Other actions return false and keep their default handling.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    findViewById(R.id.login_btn).performClick();
                    return true;
                default:
                    return false;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // The keyboard is hidden before validation, so it is already down when a toast
                // ends the click early.
                AppUtil.hideSoftInput(mAccountEt);
                AppUtil.hideSoftInput(mPswEt);
                // The trimmed values are kept in fields because onResponse saves them only after
                // the server accepts them.
                mAccount = mAccountEt.getText().toString().trim();
                mPsw = mPswEt.getText().toString().trim();
                if (TextUtils.isEmpty(mAccount)) {
                    ToastUtil.show(LoginActivity.this, R.string.login_account_hint);
                    return;
                }
                // The account must be an email address, so "abc" is rejected here even with a
                // password filled in.
                if (!AppUtil.isEmail(mAccount)) {
                    ToastUtil.show(LoginActivity.this, R.string.login_account_right_hint);
                    return;
                }
                if (TextUtils.isEmpty(mPsw)) {
                    ToastUtil.show(LoginActivity.this, R.string.login_psw_hint);
                    return;
                }
                // Set before the request so that onResponse stores the account and password, not
                // an open id.
                mType = LOGIN_DEFAULT;
                mUserBiz.login(mAccount, mPsw);
                break;
            case R.id.weixin_btn:
                // Each tap replaces mBaseLogin with a new helper, and onActivityResult dispatches
                // to the one created last.
                mBaseLogin = new WeiXinLogin(this);
                mBaseLogin.setLoginListener(this);
                mBaseLogin.doLogin();
                break;
            case R.id.weibo_btn:
                mBaseLogin = new WeiboLogin(this);
                mBaseLogin.setLoginListener(this);
                mBaseLogin.doLogin();
                break;
            case R.id.qq_btn:
                mBaseLogin = new QQLogin(this);
                mBaseLogin.setLoginListener(this);
                mBaseLogin.doLogin();
                break;
            case R.id.register_btn:
                startIntent(RegisterActivity.class);
                break;
            case R.id.forget_btn:
                startIntent(ForgetActivity.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no helper created, as on the form path, results are not forwarded at all.
        if (mBaseLogin != null) {
            switch (mBaseLogin.getType()) {
                case BaseLogin.TYPE_QQ:
                    // A QQ result is forwarded only for request code 11101, and only when the
                    // helper holds a Tencent instance; other codes are dropped.
                    if (requestCode == 11101) {
                        Tencent tencent = ((QQLogin) mBaseLogin).getTencent();
                        if (tencent != null)
                            Tencent.handleResultData(data, ((QQLogin) mBaseLogin).getUIListener());
                    }
                    break;
                case BaseLogin.TYPE_WEIBO:
                    // A Weibo result is passed to the helper's SsoHandler whatever the request
                    // code, as long as the handler exists.
                    SsoHandler ssoHandler = ((WeiboLogin) mBaseLogin).getSsoHandler();
                    if (ssoHandler != null)
                        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onComplete(int type, String openid, String nickName, String avatar) {
        switch (type) {
            case 0:
                mType = 0;
                break;
            case 1:
                mType = 1;
                break;
            case 2:
                mType = 2;
                break;
        }
        // After this line mType always equals the reported type, including values outside 0 to 2,
        // and onResponse uses it as the key for the saved open id.
        mType = type;
        mOpenId = openid;
        mUserBiz.login(mType, openid, nickName, avatar);
    }

    @Override
    public void onError(int type, String msg) {
        // A helper's error message is shown as a toast; onCancel leaves the screen unchanged.
        ToastUtil.show(LoginActivity.this, msg);
    }

    @Override
    public void onCancel(int type) {

    }

    @Override
    public void onResponse(Request request, Response response) {
        // Any code other than 200 shows the server's error text. A 200 whose data is not a User
        // does nothing.
        if (response.responseCode != 200) {
            ToastUtil.show(LoginActivity.this, response.error);
        } else if (response.targetData instanceof User) {
            App.getInstance().clearUserCache();
            // For example, after a form login the account and password are saved, while after a
            // helper reports type 1 the open id is saved under type 1.
            switch (mType) {
                case LOGIN_DEFAULT:
                    DaoSharedPreferences.getInstance().setLoginName(mAccount);
                    DaoSharedPreferences.getInstance().setLoginPwd(mPsw);
                    break;
                default:
                    DaoSharedPreferences.getInstance().setLoginOpenId(mType, mOpenId);
                    break;
            }
            User user = (User) response.targetData;
            App.getInstance().setUser(user);
            sendBroadcast(1);
            // MainActivity is started only if it is not already open, so a login opened from
            // inside the app just returns to it when finish runs.
            if (!App.getInstance().containActivity(MainActivity.class))
                startIntent(MainActivity.class);
            finish();
        }
    }
}
