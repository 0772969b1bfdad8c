package com.quanenix.lib.utils;

import java.util.UUID;

public class UUIDUtil {

	private UUIDUtil() {
	}

	/**
	 * A random UUID, e.g. 3f2c9a4e-8b1d-4c6f-9e0a-2d7b5c1e8f34.
	 */
	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}
}
