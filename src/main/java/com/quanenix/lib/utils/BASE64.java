/*
 * Static wrappers over android.util.Base64 that use NO_WRAP in both directions, so encoded strings
 * round-trip.
 */
package com.quanenix.lib.utils;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public class BASE64 {

	private BASE64() {
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.NO_WRAP);
	}
}
