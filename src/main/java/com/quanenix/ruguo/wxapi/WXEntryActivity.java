/*
 * Handles WeChat SDK callbacks for both login and sharing. onCreate hands the launching intent to
 * the WeChat API, which calls back onResp. A successful authorization starts two chained HttpBiz
 * requests, token exchange and then user profile, whose replies reach onResponse and end in
 * WeiXinLogin callbacks. Share results go straight to ShareUtil.
 */
package com.quanenix.ruguo.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.ToastUtil;
import com.quanenix.ruguo.utils.login.WeiXinLogin;
import com.quanenix.ruguo.utils.share.ShareUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, OnHttpListener {

	private IWXAPI api;
	/**
	 * These codes tag the two chained requests, and onResponse switches on them to choose which
	 * fields to read.
	 */
	public static final int CODE_AUTH = 1;
	public static final int CODE_USER_INFO = 2;

	/**
	 * Created on the first successful authorization and reused for the follow-up profile request.
	 */
	private HttpBiz mHttpBiz;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {

		// SendAuth responses belong to login, and any other type counts as a share result. Error
		// codes not listed in either switch send no callback.
		if (resp instanceof SendAuth.Resp) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				if (mHttpBiz == null) {
					mHttpBiz = new HttpBiz();
					mHttpBiz.setListener(this);
				}
				mHttpBiz.addRequestCode(CODE_AUTH);
				// Exchanges the authorization code using the app id and secret, and the reply
				// arrives in onResponse as CODE_AUTH.
				mHttpBiz.doGet("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", ((SendAuth.Resp) resp).code);
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				WeiXinLogin.setErrorCallBack(resp.errStr);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				WeiXinLogin.setCancelCallBack();
				break;
			}

		} else {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				ShareUtil.callbackShareOk();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				ShareUtil.callbackShareFail(resp.errStr);
				break;
			}
		}
		// Runs after every branch, whatever the error code.
		finish();
	}

	@Override
	public void onResponse(Request request, Response response) {
		// A non-200 status shows the error as a toast and closes the activity without any login
		// callback.
		if (response.responseCode != 200) {
			ToastUtil.show(WXEntryActivity.this, response.error);
			finish();
		} else {
			try {
				// Both replies carry openid, so it is read before the switch. A missing key throws,
				// is reported to the login as an error and finishes the activity.
				JSONObject jsonObject = new JSONObject(response.data);
				String openId = jsonObject.getString("openid");
				switch (request.requestCode) {
				case CODE_AUTH:
					// getString throws when a key is absent, so a reply missing unionid or
					// refresh_token also ends in the error callback.
					String unionid = jsonObject.getString("unionid");
					String access_token = jsonObject.getString("access_token");
					String refreshToken = jsonObject.getString("refresh_token");
					mHttpBiz.addRequestCode(CODE_USER_INFO);
					mHttpBiz.doGet(access_token, openId);
					break;
				// The profile reply gives the nickname and avatar URL, which together with the
				// openid complete the login.
				case CODE_USER_INFO:
					String username = jsonObject.getString("nickname");
					String imageUrl = jsonObject.getString("headimgurl");
					WeiXinLogin.setCompleteCallBack(openId, username, imageUrl);

					break;
				}
			} catch (JSONException e) {
				WeiXinLogin.setErrorCallBack(e.getMessage());
				finish();
			}
		}
	}
}
