/*
 * Base for the app's server calls: each call sets the shared HttpManager's listener and parse
 * class, then sends a GET, a JSON POST, a multipart upload or a file download. One HttpManager is
 * created lazily and reused, so a tag, request codes and headers set on it stay for later calls.
 * Its parseResponse unwraps the server's envelope of status, result and error into the Response.
 * Its pre and post hooks broadcast a loading show and hide while mIsShowLoading is set. Replies
 * reach the listener given to setListener through the fixed httpListener field.
 */
package com.quanenix.ruguo.biz.base;

import com.quanenix.lib.activity.BaseUtils;
import com.quanenix.lib.http.HttpManager;
import com.quanenix.lib.http.config.HttpConnectionConfig;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.listener.OnHttpProgressUpdateListener;
import com.quanenix.lib.http.model.HttpParams;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.UpdateManager;
import com.quanenix.ruguo.app.App;
import com.quanenix.ruguo.bean.User;
import com.quanenix.ruguo.biz.BaseBiz;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBiz extends BaseBiz {
	/**
	 * Envelope status meaning success; any other status becomes responseCode 90001.
	 */
	private static final int SUCC = 100;
	protected HttpManager mHttpManager;
	protected boolean mIsShowLoading = true;
	protected Class<?> mLoadingCls;
	private OnHttpListener mOnHttpListener;

	/**
	 * This field is what is registered on the manager, not mOnHttpListener itself, so setListener
	 * can change or clear the receiver after a request has started; with no receiver the reply is
	 * dropped.
	 */
	private OnHttpListener httpListener = new OnHttpListener() {

		@Override
		public void onResponse(Request request, Response response) {
			if (mOnHttpListener != null) {
				mOnHttpListener.onResponse(request, response);
			}
		}
	};

	/**
	 * values go to the manager as request arguments; the wxapi subclass passes them as alternating
	 * name and value.
	 */
	protected final void doGet(String rawPath, Class<?> cls, Object... values) {
		getHttpManager().setListener(httpListener);
		getHttpManager().setParseCls(1, cls);
		getHttpManager().request(rawPath, values);
	}

	protected final void doPost(String rawPath, JSONObject jsonObject, Class<?> cls) {
		// A null body is sent as an empty JSON object.
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		}
		getHttpManager().setListener(httpListener);
		HttpConnectionConfig httpConnectionConfig = getHttpManager()
				.getHttpConnectionConfig();
		httpConnectionConfig.addHeader("Content-Type",
				"text/xml; charset=UTF-8");
		httpConnectionConfig.addHeader("Accept","application/json");
		httpConnectionConfig.addHeader("Content-Type","application/json");
		// The app's version code is sent with each JSON POST.
		httpConnectionConfig.addHeader("version", String
				.valueOf(UpdateManager.getVersionCode(App.getInstance()
						.getApplicationContext())));
		// Token headers come from the stored login user and are added only while logged in.
		if (App.getInstance().isLogined()) {
			User user = App.getInstance().getLoginUser();
			httpConnectionConfig.addHeader("TokenCode", user.tokenCode);
			httpConnectionConfig.addHeader("TokenInfo", user.tokenInfo);
		}
		getHttpManager().setParseCls(1, cls);
		getHttpManager().request("POST", rawPath, jsonObject);
	}

	protected final void doPost(String rawPath, HttpParams params, Class<?> cls) {
		doPost(rawPath, params.getJsonParams(), cls);
	}

	/**
	 * Unlike the JSON doPost, sends the params as they are and adds no version or token headers
	 * here.
	 */
	protected final void doUpload(String rawPath, HttpParams params,
			Class<?> cls) {
		getHttpManager().setListener(httpListener);
		getHttpManager().setParseCls(1, cls);
		getHttpManager().request("POST", rawPath, params);
	}

	public final void doLoadFile(OnHttpProgressUpdateListener l,
			String rawPath, String fileDir) {
		doLoadFile(l, rawPath, fileDir, null);
	}

	/**
	 * Download progress goes to l, while completion still comes through httpListener.
	 */
	public final void doLoadFile(OnHttpProgressUpdateListener l,
			String rawPath, String fileDir, String fileName) {
		getHttpManager().setListener(httpListener);
		getHttpManager().setHttpProgressUpdateListener(l);
		getHttpManager().downloadFile(rawPath, fileDir, fileName);
	}

	protected HttpManager getHttpManager() {
		if (mHttpManager == null) {
			mHttpManager = new HttpManager() {

				@Override
				public void onPreExecute(Request request) {
					if (mIsShowLoading) {
						BaseUtils.sendProgressBroadcast(App.getInstance(),
								true, mLoadingCls);
					}
				}

				@Override
				public Response parseResponse(Response response)
						throws JSONException {
					// Example: {"status":100,"result":"[1,2]"} leaves responseCode 200 and data
					// "[1,2]"; {"status":3,"error":"x"} gives 90001 and error "x". Text that is
					// not JSON, or has no status, throws JSONException.
					JSONObject json = new JSONObject(response.data);
					if (json.isNull("status")) {
						throw new JSONException("error to parse!");
					}
					int status = json.getInt("status");
					String data = json.isNull("result") ? null : json.getString("result");
					response.responseCode = 200;
					if (SUCC == status) {
						// Status 100 with no result gives empty data, never null.
						response.data = data != null ? data : "";
					} else {
						// The 200 set above is replaced, so only status 100 leaves a success code.
						response.responseCode = 90001;
						if (!json.isNull("error")) {
							response.error = json.getString("error");
						} else {
							response.error = "";
						}
					}
					return response;
				}

				@Override
				public void onPostExecute(Request request, Response response) {
					if (mIsShowLoading) {
						BaseUtils.sendProgressBroadcast(App.getInstance(),
								false, mLoadingCls);
					}
				}

			};
		}
		return mHttpManager;
	}

	/**
	 * Activity class named in the loading broadcasts.
	 */
	public void setLoadingActivity(Class<?> cls) {
		mLoadingCls = cls;
	}

	/**
	 * 设置是否显示加载动画
	 */
	public void isShowLoading(boolean b) {
		mIsShowLoading = b;
	}

	/**
	 * 添加请求码
	 */
	public void addRequestCode(int requestCode) {
		getHttpManager().addRequestCode(requestCode);
	}

	/**
	 * 设置标签
	 */
	public void setTag(Object tag) {
		getHttpManager().setTag(tag);
	}

	/**
	 * 设置监听
	 */
	public void setListener(OnHttpListener l) {
		mOnHttpListener = l;
	}

}
