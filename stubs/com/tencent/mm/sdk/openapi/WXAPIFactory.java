// Plain stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (the SDK is not served).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * sendReq starts "the WeChat app": an Intent with action ACTION_SEND_REQ (no real app handles it)
 * carrying the request's extras (BaseReq.toBundle) plus "appid" and "package" (the app's).
 * Whoever plays WeChat (a test) replies by starting the Intent that createReplyIntent makes: the
 * app's &lt;package&gt;.wxapi.WXEntryActivity with the reply's extras, which IWXAPI.handleIntent
 * turns back into a SendAuth.Resp or SendMessageToWX.Resp.
 */
public class WXAPIFactory {
    public static final String ACTION_SEND_REQ = "com.tencent.mm.sdk.stand_in.SEND_REQ";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }

    /**
     * The reply WeChat sends to the app of this context: its .wxapi.WXEntryActivity with resp's extras.
     */
    public static Intent createReplyIntent(Context context, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        return intent;
    }

    private static class WXApi implements IWXAPI {
        private final Context mContext;
        private String mAppId;

        WXApi(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public void registerApp(String appId) {
            mAppId = appId;
        }

        @Override
        public void sendReq(BaseReq req) {
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            Intent intent = new Intent(ACTION_SEND_REQ);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            intent.putExtra("appid", mAppId);
            intent.putExtra("package", mContext.getPackageName());
            mContext.startActivity(intent);
        }

        @Override
        public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle bundle = intent.getExtras();
            if (bundle == null)
                return;
            BaseResp resp;
            switch (bundle.getInt("command")) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    resp = new SendAuth.Resp();
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    resp = new SendMessageToWX.Resp();
                    break;
                default:
                    return;
            }
            resp.fromBundle(bundle);
            handler.onResp(resp);
        }
    }
}
