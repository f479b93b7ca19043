/*
 * Marker interface that adds no methods; any LogSink is a Logger.
 */
package com.netease.cm.core.log;

public interface LogSink extends Logger {
}
