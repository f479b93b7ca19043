/*
 * Implements the logger interface by passing each level straight to the matching android.util.Log
 * call, with no filtering.
 */
package com.netease.cm.core.log;

import android.util.Log;

/**
 * Writes every level to android.util.Log.
 */
public class DefaultLogger implements Logger {

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void error(String tag, Throwable t) {
        // The throwable's string form becomes the message, and its stack trace is logged with it.
        Log.e(tag, String.valueOf(t), t);
    }

    @Override
    public void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
