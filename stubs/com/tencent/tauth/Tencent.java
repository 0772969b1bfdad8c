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
 * code REQUEST_LOGIN, the 11101 that LoginActivity checks; extras "app_id", "scope") or
 * ACTION_SHARE (request code REQUEST_QQ_SHARE; extras "app_id" and the QQShare parameters). No
 * real app handles these actions; whoever plays QQ (a test) answers with a result Intent whose
 * extras are "error_code" (int, 0 or absent = success), "error_message" and "response": the reply
 * as a JSON string, for a login {"openid":"..","nickname":"..","avatar":".."} (what QQLogin reads).
 * The host activity hands that Intent to handleResultData from onActivityResult.
 */
public class Tencent {
    public static final String ACTION_LOGIN = "com.tencent.tauth.stand_in.LOGIN";
    public static final String ACTION_SHARE = "com.tencent.tauth.stand_in.SHARE_TO_QQ";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 11102;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("app_id", mAppId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtras(params);
        intent.putExtra("app_id", mAppId);
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    /**
     * Reads QQ's result Intent: no Intent (the user backed out) is onCancel, a non-zero
     * "error_code" is onError, else onComplete with "response" as a JSONObject.
     */
    public static void handleResultData(Intent data, IUiListener listener) {
        if (data == null) {
            listener.onCancel();
        } else if (data.getIntExtra("error_code", 0) != 0) {
            listener.onError(new UiError(data.getStringExtra("error_message")));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra("response")));
            } catch (JSONException e) {
                listener.onError(new UiError(e.getMessage()));
            }
        }
    }
}
