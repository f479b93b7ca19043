/*
 * Logging contract: four levels take a tag and text, error takes a Throwable.
 */
package com.netease.cm.core.log;

/**
 * 日志流
 *
 */
public interface Logger {
    void info(String tag, String msg);

    void error(String tag, Throwable t);

    void verbose(String tag, String msg);

    void warn(String tag, String msg);

    void debug(String tag, String msg);
}
