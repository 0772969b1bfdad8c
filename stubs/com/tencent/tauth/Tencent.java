// Plain stand-in for the QQ SDK's com.tencent.tauth.Tencent (the SDK is not served).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login and share start "the QQ app" for a result: an Intent with action ACTION_LOGIN (request
 * code REQUEST_LOGIN, 11101; extras "client_id" = app id, "scope") or ACTION_SHARE (request code
 * REQUEST_QQ_SHARE, 10103; extras "client_id" and the QQShare parameters). No real app handles
 * these actions; whoever plays QQ (a test) answers with a result Intent whose extras are
 * "key_error_code" (int, 0 or absent = success), "key_error_msg" and "key_response": the reply as a
 * JSON string, for a login e.g.
 * {"ret":0,"openid":"..","access_token":"..","expires_in":7776000,"nickname":"..","figureurl_qq_2":".."}.
 * The host activity hands that Intent to handleResultData from onActivityResult.
 */
public class Tencent {
    public static final String ACTION_LOGIN = "com.tencent.tauth.stand_in.LOGIN";
    public static final String ACTION_SHARE = "com.tencent.tauth.stand_in.SHARE_TO_QQ";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("client_id", mAppId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtras(params);
        intent.putExtra("client_id", mAppId);
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    /**
     * Reads QQ's result Intent: no Intent (the user backed out) is onCancel, a non-zero
     * "key_error_code" is onError, else onComplete with "key_response" as a JSONObject.
     */
    public static void handleResultData(Intent data, IUiListener listener) {
        if (data == null) {
            listener.onCancel();
        } else if (data.getIntExtra("key_error_code", 0) != 0) {
            listener.onError(new UiError(data.getStringExtra("key_error_msg")));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
            } catch (JSONException e) {
                listener.onError(new UiError(e.getMessage()));
            }
        }
    }
}
