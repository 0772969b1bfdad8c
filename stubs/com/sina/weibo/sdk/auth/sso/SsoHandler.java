// Plain stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler (the SDK is not served).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * authorize starts "the Weibo app" for a result: an Intent with action ACTION_SSO (no real app
 * handles it), request code REQUEST_CODE_SSO_AUTH, extras "app_key", "redirect_url", "scope".
 * Whoever plays Weibo (a test) answers RESULT_OK with extras "uid", "token" and the user's
 * "nickname" and "avatar" (strings), or with "error" on failure, or RESULT_CANCELED. The host
 * activity passes that result to authorizeCallBack.
 */
public class SsoHandler {
    public static final String ACTION_SSO = "com.sina.weibo.sdk.stand_in.SSO";
    public static final int REQUEST_CODE_SSO_AUTH = 11103;

    private final Activity mActivity;
    private final AuthInfo mAuthInfo;
    private WeiboAuthListener mAuthListener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
        mAuthInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        mAuthListener = listener;
        Intent intent = new Intent(ACTION_SSO);
        intent.putExtra("app_key", mAuthInfo.getAppKey());
        intent.putExtra("redirect_url", mAuthInfo.getRedirectUrl());
        intent.putExtra("scope", mAuthInfo.getScope());
        mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    /**
     * Results of other request codes are ignored.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH)
            return;
        if (resultCode != Activity.RESULT_OK || data == null) {
            mAuthListener.onCancel();
        } else if (data.getStringExtra("error") != null) {
            mAuthListener.onWeiboException(new WeiboException(data.getStringExtra("error")));
        } else {
            mAuthListener.onComplete(data.getExtras());
        }
    }
}
