/*
 * Starts QQ login through the Tencent SDK and turns its outcome into BaseLogin's complete, error
 * or cancel callback. The listener is kept in a field and exposed with the Tencent instance, so
 * the activity can pass QQ's returned result to handleResultData with this same listener.
 */
package com.quanenix.ruguo.utils.login;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ login: LoginActivity.onActivityResult (request code 11101) hands QQ's result to
 * Tencent.handleResultData with getUIListener.
 */
public class QQLogin extends BaseLogin {
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private Tencent mTencent;

    private IUiListener mUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // The reply carries the open id with the user's nickname and avatar.
            JSONObject json = (JSONObject) response;
            // optString returns an empty string for a missing key, so absent fields arrive as
            // empty strings rather than null.
            setCompleteCallBack(json.optString("openid"), json.optString("nickname"), json.optString("avatar"));
        }

        @Override
        public void onError(UiError error) {
            setErrorCallBack(error.errorMessage);
        }

        @Override
        public void onCancel() {
            setCancelCallBack();
        }
    };

    public QQLogin(Activity act) {
        super(act, TYPE_QQ);
        // One Tencent instance per QQLogin, made with the application context.
        mTencent = Tencent.createInstance(QQ_APP_ID, act.getApplicationContext());
    }

    @Override
    public void doLogin() {
        mTencent.login(mActivity, "all", mUiListener);
    }

    public Tencent getTencent() {
        return mTencent;
    }

    public IUiListener getUIListener() {
        return mUiListener;
    }
}
