// Plain stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.WeiboAuthListener (the SDK is not served).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Result of SsoHandler.authorize; onComplete gets the extras of Weibo's reply.
 */
public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
