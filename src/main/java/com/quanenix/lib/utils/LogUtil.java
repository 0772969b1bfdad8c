/*
 * Static logging gate: nothing is written until init sets debug to true, and each line puts the
 * caller class's simple name before the message.
 */
package com.quanenix.lib.utils;

import android.util.Log;

/**
 * Log output under one tag, written only in debug mode.
 */
public class LogUtil {
	private static boolean sDebug;
	private static String sTag = "LogUtil";

	private LogUtil() {
	}

	public static void init(boolean debug, String tag) {
		sDebug = debug;
		sTag = tag;
	}

	public static void info(Class<?> cls, String msg) {
		if (sDebug) {
			Log.i(sTag, cls.getSimpleName() + ": " + msg);
		}
	}

	public static void error(Class<?> cls, String msg) {
		if (sDebug) {
			Log.e(sTag, cls.getSimpleName() + ": " + msg);
		}
	}
}
