/*
 * Funnels every overload into one NELog.e call under the class's simple name or the given tag,
 * with the code in brackets first, e.g. "[500]timeout"; a Throwable is first turned into text by
 * NELog.stackWriter.
 */
package com.netease.loginapi.util;

import com.netease.loginapi.NELog;
import com.netease.loginapi.expose.URSException;

/**
 * The SDK's error log; codes are the SDK's own log codes or an error's code.
 */
public class SdkLogger {

    public static void e(Class<?> source, int code, Throwable e) {
        e(source.getSimpleName(), code, NELog.stackWriter(e));
    }

    public static void e(Class<?> source, int code, String message) {
        e(source.getSimpleName(), code, message);
    }

    public static void e(String tag, URSException e) {
        e(tag, e.getCode(), e.toString());
    }

    public static void e(String tag, int code, String message) {
        NELog.e(tag, "[" + code + "]" + message);
    }
}
