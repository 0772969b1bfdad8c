package com.quanenix.ruguo.wxapi;

import com.quanenix.lib.http.HttpManager;
import com.quanenix.lib.http.model.Response;

import org.json.JSONException;

/**
 * WeChat's OAuth calls for WXEntryActivity: the access token for a code, then the user's info.
 * The replies are handed on raw in response.data, as MapBiz does.
 */
public class HttpBiz extends com.quanenix.ruguo.biz.base.HttpBiz {

	public void doGet(String appId, String secret, String code) {
		doGet("https://api.weixin.qq.com/sns/oauth2/access_token", String.class, "appid", appId,
				"secret", secret, "code", code, "grant_type", "authorization_code");
	}

	public void doGet(String accessToken, String openId) {
		doGet("https://api.weixin.qq.com/sns/userinfo", String.class, "access_token", accessToken,
				"openid", openId);
	}

	@Override
	protected HttpManager getHttpManager() {
		if (mHttpManager == null) {
			mHttpManager = new HttpManager() {
				@Override
				public Response parseResponse(Response response) throws JSONException {
					response.responseCode = 200;
					return response;
				}
			};
		}
		return super.getHttpManager();
	}
}
