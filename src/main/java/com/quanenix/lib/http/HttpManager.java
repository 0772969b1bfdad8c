package com.quanenix.lib.http;

import android.os.Handler;
import android.os.Looper;

import com.quanenix.lib.http.config.HttpConnectionConfig;
import com.quanenix.lib.http.listener.OnHttpListener;
import com.quanenix.lib.http.listener.OnHttpProgressUpdateListener;
import com.quanenix.lib.http.model.HttpParams;
import com.quanenix.lib.http.model.Request;
import com.quanenix.lib.http.model.RequestParams;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.http.parse.JsonParse;
import com.quanenix.lib.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs requests through Server on a background thread and hands the result to the listener on
 * the main thread. The hooks run in this order: onPreExecute (caller's thread), parseResponse
 * (background, 200 replies only), onPostExecute and the listener (main thread).
 */
public class HttpManager {
	/** setParseCls type: the reply's data is JSON (or, for String.class, the raw text) */
	private static final int PARSE_TYPE_JSON = 1;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final HttpConnectionConfig mHttpConnectionConfig = new HttpConnectionConfig();
	private OnHttpListener mOnHttpListener;
	private OnHttpProgressUpdateListener mOnHttpProgressUpdateListener;
	private int mParseType;
	private Class<?> mParseCls;
	private int mRequestCode;
	private Object mTag;

	/**
	 * Called before the request is sent, on the caller's thread.
	 */
	public void onPreExecute(Request request) {
	}

	/**
	 * Called on the background thread with a 200 reply before its data is parsed; may change the
	 * response (e.g. unwrap an envelope, or set a failure code and error).
	 */
	public Response parseResponse(Response response) throws JSONException {
		return response;
	}

	/**
	 * Called on the main thread before the listener gets the response.
	 */
	public void onPostExecute(Request request, Response response) {
	}

	public void setListener(OnHttpListener l) {
		mOnHttpListener = l;
	}

	public void setHttpProgressUpdateListener(OnHttpProgressUpdateListener l) {
		mOnHttpProgressUpdateListener = l;
	}

	/**
	 * Sets into which class the data of the following replies is parsed: Gson for beans and
	 * arrays, the raw data for String.class.
	 */
	public void setParseCls(int parseType, Class<?> cls) {
		mParseType = parseType;
		mParseCls = cls;
	}

	/**
	 * Sets the request code that the next request carries back in Request.requestCode.
	 */
	public void addRequestCode(int requestCode) {
		mRequestCode = requestCode;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public HttpConnectionConfig getHttpConnectionConfig() {
		return mHttpConnectionConfig;
	}

	/**
	 * GET of url with a query made of values, given as name, value, name, value...
	 */
	public void request(String url, Object... values) {
		StringBuilder sb = new StringBuilder(url);
		try {
			for (int i = 0; i + 1 < values.length; i += 2) {
				sb.append(sb.indexOf("?") < 0 ? '?' : '&');
				sb.append(URLEncoder.encode(String.valueOf(values[i]), mHttpConnectionConfig.getCharset()));
				sb.append('=');
				sb.append(URLEncoder.encode(String.valueOf(values[i + 1]), mHttpConnectionConfig.getCharset()));
			}
		} catch (UnsupportedEncodingException e) {
			LogUtil.error(HttpManager.class, e.getMessage());
		}
		execute(newRequest("GET", sb.toString(), null));
	}

	/**
	 * A request whose body is json (application/json).
	 */
	public void request(String method, String url, JSONObject json) {
		execute(newRequest(method, url, new HttpParams(json)));
	}

	/**
	 * A request whose body is params as multipart/form-data (values and files).
	 */
	public void request(String method, String url, HttpParams params) {
		execute(newRequest(method, url, params));
	}

	/**
	 * Downloads url into dir/name (name null: taken from the URL). Progress goes to the
	 * OnHttpProgressUpdateListener on the main thread, the download waiting for each answer; true
	 * stops it, and the response then has responseCode CODE_DOWNLOAD_STOPPED. A finished download
	 * has response.file.
	 */
	public void downloadFile(String url, String dir, String name) {
		final Request request = newRequest("GET", url, null);
		request.requestParams.fileDir = dir;
		request.requestParams.fileName = name;
		final OnHttpProgressUpdateListener progressListener = mOnHttpProgressUpdateListener;
		final AtomicBoolean stop = new AtomicBoolean();
		final HttpConnectionConfig config = new HttpConnectionConfig(mHttpConnectionConfig);
		final OnHttpListener listener = mOnHttpListener;
		onPreExecute(request);
		startThread(new Runnable() {
			@Override
			public void run() {
				Response response;
				try {
					response = Server.loadFile(request.requestParams, config, new Server.OnDownLoadFileListener() {
						@Override
						public boolean onProgressUpdate(final long copyedSize, final long total) {
							if (progressListener != null) {
								// The download waits for the listener's answer on the main thread, so
								// true stops it at this chunk.
								FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
									@Override
									public Boolean call() {
										return progressListener.onProgressUpdate(request, copyedSize, total);
									}
								});
								if (mHandler.post(task)) {
									try {
										stop.set(task.get());
									} catch (InterruptedException | ExecutionException e) {
										throw new RuntimeException(e);
									}
								}
							}
							return stop.get();
						}
					});
					// Server gives a download that did not finish its own code; the error names it.
					if (response.responseCode == Response.CODE_DOWNLOAD_STOPPED) {
						response.error = "download stopped";
					} else if (response.responseCode == Response.CODE_DOWNLOAD_DIR) {
						response.error = "cannot create " + request.requestParams.fileDir;
					}
				} catch (Exception e) {
					response = failure(e);
				}
				deliver(request, response, listener);
			}
		});
	}

	private Request newRequest(String method, String url, HttpParams params) {
		Request request = new Request();
		request.requestCode = mRequestCode;
		request.tag = mTag;
		request.parseType = mParseType;
		request.parseCls = mParseCls;
		request.requestParams = new RequestParams();
		request.requestParams.requestUrl = url;
		request.requestParams.httpMethod = method;
		request.requestParams.httpParams = params;
		// A request code is for one request only.
		mRequestCode = 0;
		return request;
	}

	private void execute(final Request request) {
		final HttpConnectionConfig config = new HttpConnectionConfig(mHttpConnectionConfig);
		final OnHttpListener listener = mOnHttpListener;
		onPreExecute(request);
		startThread(new Runnable() {
			@Override
			public void run() {
				Response response;
				try {
					response = Server.request(request.requestParams, config);
					if (response.isResponseOK()) {
						response = parseResponse(response);
						if (response.isResponseOK() && request.parseType == PARSE_TYPE_JSON) {
							response.targetData = request.parseCls == String.class ? response.data
									: JsonParse.parse(response.data, request.parseCls);
						}
					}
				} catch (Exception e) {
					response = failure(e);
				}
				deliver(request, response, listener);
			}
		});
	}

	private Response failure(Exception e) {
		LogUtil.error(HttpManager.class, e.toString());
		Response response = new Response();
		response.responseCode = Response.CODE_EXCEPTION;
		response.error = e.toString();
		return response;
	}

	private void deliver(final Request request, final Response response, final OnHttpListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onPostExecute(request, response);
				if (listener != null) {
					listener.onResponse(request, response);
				}
			}
		});
	}

	private static void startThread(Runnable runnable) {
		Thread thread = new Thread(runnable, "HttpManager");
		// Daemon, so a pending request does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}
}
