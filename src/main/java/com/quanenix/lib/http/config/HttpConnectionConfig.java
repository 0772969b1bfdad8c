package com.quanenix.lib.http.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Headers, charset and timeouts of the connections an HttpManager opens.
 */
public class HttpConnectionConfig {
	private Map<String, String> mHeader = new LinkedHashMap<>();
	private String mCharset = "UTF-8";
	private int mConnectionTimeout = 15000;
	private int mSoTimeout = 30000;

	public HttpConnectionConfig() {
	}

	/**
	 * A copy taken for one request, so later header changes do not reach a request under way.
	 */
	public HttpConnectionConfig(HttpConnectionConfig config) {
		mHeader.putAll(config.mHeader);
		mCharset = config.mCharset;
		mConnectionTimeout = config.mConnectionTimeout;
		mSoTimeout = config.mSoTimeout;
	}

	/**
	 * Sets a request header; a header of the same name is replaced.
	 */
	public void addHeader(String name, String value) {
		mHeader.put(name, value);
	}

	public Map<String, String> getHeader() {
		return mHeader;
	}

	public String getCharset() {
		return mCharset;
	}

	public int getConnectionTimeout() {
		return mConnectionTimeout;
	}

	public int getSoTimeout() {
		return mSoTimeout;
	}
}
