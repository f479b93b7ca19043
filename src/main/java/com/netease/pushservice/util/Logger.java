/*
 * Tags are "NTESPushService." plus a class's simple name; each method compares the shared static
 * level with its own Android level before writing.
 */
package com.netease.pushservice.util;

import android.util.Log;

/**
 * Log wrapper of the push service: a message is written when its level is at least the one set
 * by setLogLevel (android.util.Log levels, INFO by default).
 */
public class Logger {

	private static int logLevel = Log.INFO;

	public static String getTag(Class<?> clazz) {
		return "NTESPushService." + clazz.getSimpleName();
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void debug(String tag, String msg) {
		debug(tag, msg, null);
	}

	public static void debug(String tag, String msg, Throwable t) {
		// Android levels rise as DEBUG 3, INFO 4, ERROR 6, so the default INFO hides debug lines,
		// and setLogLevel(Log.ERROR) hides info lines too.
		if (logLevel <= Log.DEBUG) {
			Log.d(tag, msg, t);
		}
	}

	public static void info(String tag, String msg) {
		info(tag, msg, null);
	}

	public static void info(String tag, String msg, Throwable t) {
		if (logLevel <= Log.INFO) {
			Log.i(tag, msg, t);
		}
	}

	public static void error(String tag, String msg) {
		error(tag, msg, null);
	}

	public static void error(String tag, String msg, Throwable t) {
		if (logLevel <= Log.ERROR) {
			Log.e(tag, msg, t);
		}
	}
}
