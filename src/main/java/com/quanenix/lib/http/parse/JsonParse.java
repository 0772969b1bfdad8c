package com.quanenix.lib.http.parse;

import com.google.gson.Gson;

/**
 * JSON to object and back, handed on to Gson.
 */
public class JsonParse {
	private static final Gson GSON = new Gson();

	private JsonParse() {
	}

	/**
	 * Parses json into cls; array classes (e.g. Route[].class) are parsed as JSON arrays.
	 */
	public static <T> T parse(String json, Class<T> cls) {
		return GSON.fromJson(json, cls);
	}

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}
}
