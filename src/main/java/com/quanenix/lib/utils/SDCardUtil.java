package com.quanenix.lib.utils;

import android.os.Environment;

public class SDCardUtil {

	private SDCardUtil() {
	}

	/**
	 * True when external storage is mounted for reading and writing.
	 */
	public static boolean isSDCardAvaiable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
