// Plain stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.IWeiboShareAPI (the SDK is not served).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

/**
 * Share to Weibo; see WeiboShareSDK for the Intent it starts.
 */
public interface IWeiboShareAPI {
    void registerApp();

    void sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
