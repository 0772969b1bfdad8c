// Plain stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (the SDK is not served).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The link to WeChat; see WXAPIFactory for how requests go out and replies come back.
 */
public interface IWXAPI {
    void registerApp(String appId);

    void sendReq(BaseReq req);

    /**
     * Turns a reply Intent (WXAPIFactory.createReplyIntent) into a BaseResp and calls
     * handler.onResp; an Intent that carries no reply is left alone.
     */
    void handleIntent(Intent intent, IWXAPIEventHandler handler);
}
