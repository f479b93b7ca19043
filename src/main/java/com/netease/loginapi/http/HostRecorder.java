/*
 * One volatile static shared by all requests: the last writer wins, and every thread sees it.
 * HttpRetryHelper compares against it.
 */
package com.netease.loginapi.http;

/**
 * The host that last answered a request.
 */
public class HostRecorder {
    private static volatile String host;

    public static void record(String answeringHost) {
        host = answeringHost;
    }

    public static String getHost() {
        return host;
    }
}
