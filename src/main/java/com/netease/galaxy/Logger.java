/*
 * Forwards info messages as verbose logs and errors as debug logs under one tag, only while
 * setDebug has turned debug on.
 */
package com.netease.galaxy;

import com.netease.cm.core.log.LogUtil;

public class Logger {
	private static boolean debug;

	static void setDebug(boolean flag) {
		debug = flag;
	}

	public static void info(String info) {
		if (debug) {
			LogUtil.verbose("STATS TRACKER", info);
		}
	}

	public static void error(String error) {
		if (debug) {
			LogUtil.debug("STATS TRACKER", error);
		}
	}
}
