/*
 * Static facade that passes each log call, tag unchanged, to one shared Logger, initially a
 * DefaultLogger.
 */
package com.netease.cm.core.log;

public class LogUtil {
    /**
     * Set once at class load; nothing here replaces it.
     */
    private static Logger logger = new DefaultLogger();

    public static void info(String tag, String msg) {
        logger.info(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        logger.verbose(tag, msg);
    }

    public static void warn(String tag, String msg) {
        logger.warn(tag, msg);
    }

    public static void debug(String tag, String msg) {
        logger.debug(tag, msg);
    }

    public static void error(String tag, Throwable t) {
        logger.error(tag, t);
    }
}
