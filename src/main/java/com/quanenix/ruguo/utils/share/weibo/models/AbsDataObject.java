/*
 * Default IParseable: the string overload builds a JSONObject and passes it to parse(JSONObject),
 * which returns null here unless a subclass overrides it.
 */
package com.quanenix.ruguo.utils.share.weibo.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>提供IParseable接口的默认实现.</p>
 */
public class AbsDataObject implements IParseable {

	@Override
	public Object parse(String jsonString) {
		Object obj = null;

		// Null, empty or malformed input yields null, and parse errors are only printed.
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject json = new JSONObject(jsonString);
				obj = parse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return obj;
	}

	@Override
	public Object parse(JSONObject jsonObject) {
		return null;
	}

}
