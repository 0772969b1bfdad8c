package com.quanenix.lib.http.model;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Result of a request. responseCode is the HTTP status (200 is success) or one of the codes below;
 * targetData is data parsed into the class the caller asked for.
 */
public class Response {
	/** The request threw (no connection, timeout, unreadable reply) */
	public static final int CODE_EXCEPTION = 90000;
	/** The progress listener stopped the download */
	public static final int CODE_DOWNLOAD_STOPPED = 90002;
	/** The download folder could not be made */
	public static final int CODE_DOWNLOAD_DIR = 90003;

	public int responseCode;
	/** Body of a 200 reply */
	public String data;
	public String error;
	public String cookie;
	public String sessionId;
	public List<String> cookies;
	/** The downloaded file */
	public File file;
	public Object targetData;

	/**
	 * A successful response carrying targetData, e.g. to show cached data through onResponse.
	 */
	public static Response createInstance(Object targetData) {
		Response response = new Response();
		response.responseCode = HttpURLConnection.HTTP_OK;
		response.targetData = targetData;
		return response;
	}

	public boolean isResponseOK() {
		return responseCode == HttpURLConnection.HTTP_OK;
	}

	public boolean isResponseFail() {
		return !isResponseOK();
	}

	public <T> T cast(Class<T> cls) {
		return cls.cast(targetData);
	}
}
