// Plain stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK (the SDK is not served).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * sendRequest starts "the Weibo app": an Intent with action ACTION_SHARE (no real app handles
 * it) and extras "app_key", "transaction" and "text" (the message's text).
 */
public class WeiboShareSDK {
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.stand_in.SHARE";

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public void registerApp() {
            }

            @Override
            public void sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                Intent intent = new Intent(ACTION_SHARE);
                intent.putExtra("app_key", appKey);
                intent.putExtra("transaction", request.transaction);
                intent.putExtra("text", request.multiMessage.textObject.text);
                activity.startActivity(intent);
            }
        };
    }
}
