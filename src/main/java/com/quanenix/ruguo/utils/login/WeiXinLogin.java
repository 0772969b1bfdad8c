package com.quanenix.ruguo.utils.login;

import android.app.Activity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat login: sends the auth request; WeChat's reply reaches wxapi.WXEntryActivity, which
 * fetches the token and user info and calls setCompleteCallBack.
 */
public class WeiXinLogin extends BaseLogin {
    // The same app id as wxapi.WXEntryActivity.
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI mApi;

    public WeiXinLogin(Activity act) {
        super(act, TYPE_WEIXIN);
        mApi = WXAPIFactory.createWXAPI(act, WX_APP_ID, false);
        mApi.registerApp(WX_APP_ID);
    }

    @Override
    public void doLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        mApi.sendReq(req);
    }
}
