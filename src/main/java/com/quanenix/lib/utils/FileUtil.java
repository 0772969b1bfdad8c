package com.quanenix.lib.utils;

import java.io.File;

public class FileUtil {

	private FileUtil() {
	}

	/**
	 * Deletes path with everything in it; true when nothing is left there.
	 */
	public static boolean deleteDir(String path) {
		return deleteFile(new File(path));
	}

	private static boolean deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
		return !file.exists();
	}
}
