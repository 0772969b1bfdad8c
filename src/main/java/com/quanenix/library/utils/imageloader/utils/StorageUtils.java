package com.quanenix.library.utils.imageloader.utils;

import android.content.Context;

import java.io.File;

/**
 * Cache directory lookup.
 */
public final class StorageUtils {

	private StorageUtils() {
	}

	/** The external cache dir when usable, otherwise the internal one (Universal Image Loader's). */
	public static File getCacheDirectory(Context context) {
		return com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context);
	}
}
