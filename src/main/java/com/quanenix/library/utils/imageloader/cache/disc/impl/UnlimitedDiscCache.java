package com.quanenix.library.utils.imageloader.cache.disc.impl;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

/**
 * Disk cache in one directory with no size limit (Universal Image Loader's).
 */
public class UnlimitedDiscCache extends UnlimitedDiskCache {

	public UnlimitedDiscCache(File cacheDir) {
		super(cacheDir);
	}
}
