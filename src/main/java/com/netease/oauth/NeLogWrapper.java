/*
 * Gives the NELog calls readable static names: each method hands its tag and message, or its
 * throwable, straight to one NELog method and adds no logic of its own.
 */
package com.netease.oauth;

import com.netease.loginapi.NELog;

public class NeLogWrapper {

    public static void debug(String tag, String message) {
        NELog.d(tag, message);
    }

    public static void info(String tag, String message) {
        NELog.i(tag, message);
    }

    public static void error(String tag, String message) {
        NELog.e(tag, message);
    }

    public static String toStackString(Throwable throwable) {
        return NELog.stackWriter(throwable);
    }
}
