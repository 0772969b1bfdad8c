// Plain stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.AuthInfo (the SDK is not served).
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * The app key, redirect address and scope an authorization asks for.
 */
public class AuthInfo {
    private final String mAppKey;
    private final String mRedirectUrl;
    private final String mScope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
        mRedirectUrl = redirectUrl;
        mScope = scope;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    public String getScope() {
        return mScope;
    }
}
