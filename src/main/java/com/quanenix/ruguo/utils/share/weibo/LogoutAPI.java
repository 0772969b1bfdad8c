/*
 * Revokes the Weibo OAuth2 authorization by sending an asynchronous POST to the revoke endpoint
 * through the inherited requestAsync, and reports the outcome to the caller's RequestListener.
 */
package com.quanenix.ruguo.utils.share.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 注销 API
 */
public class LogoutAPI extends AbsOpenAPI {

	/**
	 * 退出登录
	 */
	private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";

	public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}

	/**
	 * 注销<br>
	 * 
	 * @param listener
	 *            异步请求回调接口
	 */
	public void logout(RequestListener listener) {
		// Parameters start from the app key that the superclass constructor keeps.
		WeiboParameters requestParams = new WeiboParameters(mAppKey);

		requestAsync(REVOKE_OAUTH_URL, requestParams, "POST", listener);
	}
}
