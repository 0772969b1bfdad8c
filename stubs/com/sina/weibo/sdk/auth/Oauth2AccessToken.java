// Plain stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.Oauth2AccessToken (the SDK is not served).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * The token of an authorization, read from the reply's "uid" and "token" extras.
 */
public class Oauth2AccessToken {
    private String mUid;
    private String mToken;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.mUid = bundle.getString("uid");
        token.mToken = bundle.getString("token");
        return token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken);
    }

    public String getUid() {
        return mUid;
    }
}
