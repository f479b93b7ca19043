/*
 * Forms URLs by plain concatenation of a base and the path, so a path must start with its own
 * slash. The system property is read on every call, so a change to it takes effect on the next
 * URL.
 */
package com.netease.loginapi.http.impl;

import com.netease.loginapi.http.URLBuilder;

/**
 * URLs of the account server. The system property urs.server (such as http://127.0.0.1:8080)
 * replaces its scheme and host, for a server on this machine.
 */
public class DefaultUrlBuilder implements URLBuilder {
    public static final String HOST = "api2.login.example";
    public static final String SERVER_PROPERTY = "urs.server";

    @Override
    public String getURL(String path) {
        return base("http://") + path;
    }

    @Override
    public String getHttpsURL(String path) {
        return base("https://") + path;
    }

    private static String base(String scheme) {
        String server = System.getProperty(SERVER_PROPERTY);
        // An empty property counts as unset. A set property keeps its own scheme, so getHttpsURL
        // then returns whatever scheme the property names, such as http for a plain local server.
        return server != null && server.length() > 0 ? server : scheme + HOST;
    }
}
