/*
 * Returns null for a null JSON object, otherwise a new GroupTag.
 */
package com.quanenix.ruguo.utils.share.weibo.models;

import org.json.JSONObject;

public class GroupTag {

	public String tag;

	public static GroupTag parse(JSONObject json) {
		if (null == json) {
			return null;
		}

		return new GroupTag();
	}

}
