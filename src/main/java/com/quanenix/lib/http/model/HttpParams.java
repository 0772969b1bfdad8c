/*
 * Builds and writes the body of a POST in one of two forms fixed at construction: the JSONObject
 * constructor makes a raw JSON body, while the no-argument constructor collects named values and
 * files for multipart/form-data. getRequestType and writeParams must be called on the same
 * instance so that the boundary in the Content-Type matches the one written into the body.
 */
package com.quanenix.lib.http.model;

import com.quanenix.lib.utils.LogUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of a POST: a JSON body (application/json), or the named values and files as
 * multipart/form-data.
 */
public class HttpParams {
	private JSONObject mJsonParams;
	private boolean mIsJsonBody;
	private List<String> mFileNames = new ArrayList<>();
	private List<File> mFiles = new ArrayList<>();
	/**
	 * Fixed per instance from the clock at creation; the Content-Type and every part separator use
	 * this same value.
	 */
	private String mBoundary = "----HttpParams" + System.currentTimeMillis();

	public HttpParams() {
		mJsonParams = new JSONObject();
	}

	/**
	 * Sends json as it is, as the body of an application/json request.
	 */
	public HttpParams(JSONObject json) {
		// Kept by reference, so later addJsonParam calls change the caller's object; files added
		// to such an instance are never written.
		mJsonParams = json;
		mIsJsonBody = true;
	}

	/**
	 * Adds a named value (String, number, JSONArray...); a null value adds nothing.
	 */
	public void addJsonParam(String name, Object value) {
		try {
			mJsonParams.put(name, value);
		} catch (JSONException e) {
			LogUtil.error(HttpParams.class, e.getMessage());
		}
	}

	public JSONObject getJsonParams() {
		return mJsonParams;
	}

	/**
	 * Adds a file part under name; several files may share a name.
	 */
	public void addFileParam(String name, File file) {
		mFileNames.add(name);
		mFiles.add(file);
	}

	public String getRequestType() {
		return mIsJsonBody ? "application/json" : "multipart/form-data; boundary=" + mBoundary;
	}

	public DataOutputStream writeParams(DataOutputStream ds, String charset) throws IOException {
		if (mIsJsonBody) {
			ds.write(mJsonParams.toString().getBytes(charset));
		} else {
			// Each value becomes one part: for example, name "a" with value 1 writes --B (B being
			// the boundary), then the disposition line with name="a", then a blank line, then 1.
			Iterator<String> keys = mJsonParams.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				ds.write(("--" + mBoundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
						+ mJsonParams.opt(key) + "\r\n").getBytes(charset));
			}
			// mFileNames and mFiles are filled together, so index i pairs a file with its part
			// name; file content is streamed in 8 KB chunks.
			for (int i = 0; i < mFiles.size(); i++) {
				File file = mFiles.get(i);
				String type = URLConnection.guessContentTypeFromName(file.getName());
				ds.write(("--" + mBoundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + mFileNames.get(i)
						+ "\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n")
						.getBytes(charset));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						ds.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				ds.write("\r\n".getBytes(charset));
			}
			// The closing delimiter adds -- after the boundary and is written even when there are
			// no values or files.
			ds.write(("--" + mBoundary + "--\r\n").getBytes(charset));
		}
		return ds;
	}
}
