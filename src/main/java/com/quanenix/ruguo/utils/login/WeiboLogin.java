/*
 * Runs Weibo single sign-on through the SDK's SsoHandler and maps its result onto BaseLogin's
 * callbacks. The handler is built once per WeiboLogin from the app key, redirect URL and scope.
 * The activity result must be handed to this same handler, which is why getSsoHandler exposes it;
 * without that the listener given in doLogin is never called.
 */
package com.quanenix.ruguo.utils.login;

import android.app.Activity;
import android.os.Bundle;

import com.quanenix.ruguo.R;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Weibo login: LoginActivity.onActivityResult hands Weibo's result to
 * getSsoHandler().authorizeCallBack.
 */
public class WeiboLogin extends BaseLogin {
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String WEIBO_SCOPE = "all";

    private SsoHandler mSsoHandler;

    public WeiboLogin(Activity act) {
        super(act, TYPE_WEIBO);
        mSsoHandler = new SsoHandler(act, new AuthInfo(act, WEIBO_APP_KEY, WEIBO_REDIRECT_URL, WEIBO_SCOPE));
    }

    @Override
    public void doLogin() {
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                // A token that fails isSessionValid is reported as an error with a local message
                // instead of logging in. A valid one passes the uid as the open id, and
                // Bundle.getString gives null for a nickname or avatar the bundle lacks.
                if (token.isSessionValid()) {
                    setCompleteCallBack(token.getUid(), values.getString("nickname"), values.getString("avatar"));
                } else {
                    setErrorCallBack(mActivity.getString(R.string.weibo_auth_fail));
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                setErrorCallBack(e.getMessage());
            }

            @Override
            public void onCancel() {
                setCancelCallBack();
            }
        });
    }

    public SsoHandler getSsoHandler() {
        return mSsoHandler;
    }
}
