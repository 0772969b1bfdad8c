package com.quanenix.ruguo.utils.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.app.App;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Shares a link to WeChat, Weibo or QQ and tells the user the result.
 */
public class ShareUtil {
    // The same app id as wxapi.WXEntryActivity.
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

    /**
     * Shares to a WeChat chat, or to the moments when timeline is true. WeChat's reply reaches
     * wxapi.WXEntryActivity, which calls callbackShareOk or callbackShareFail.
     */
    public static void shareToWeixin(Activity activity, String title, String content, String url, boolean timeline) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Posts title, content and link as one Weibo text.
     */
    public static void shareToWeibo(Activity activity, String title, String content, String url) {
        IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(activity, WEIBO_APP_KEY);
        api.registerApp();
        TextObject textObject = new TextObject();
        textObject.text = title + " " + content + " " + url;
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = textObject;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        api.sendRequest(activity, request);
    }

    /**
     * Shares to QQ. QQ's result comes back to the activity's onActivityResult and reaches the share
     * listener only through Tencent.handleResultData, which no sharing screen of the app calls.
     */
    public static void shareToQQ(Activity activity, String title, String content, String url, String imageUrl) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext()).shareToQQ(activity, params, sQQShareListener);
    }

    private static final IUiListener sQQShareListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            callbackShareOk();
        }

        @Override
        public void onError(UiError error) {
            callbackShareFail(error.errorMessage);
        }

        @Override
        public void onCancel() {
            callbackShareFail(null);
        }
    };

    public static void callbackShareOk() {
        ToastUtil.show(App.getInstance(), R.string.share_succ);
    }

    /**
     * Shows the failure with the reason when there is one.
     */
    public static void callbackShareFail(String msg) {
        App app = App.getInstance();
        ToastUtil.show(app, TextUtils.isEmpty(msg) ? app.getString(R.string.share_fail) : app.getString(R.string.share_fail_reason, msg));
    }
}
