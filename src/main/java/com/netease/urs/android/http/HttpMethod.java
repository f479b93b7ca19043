/*
 * Lists the two request methods, GET and POST, each with its verb string.
 */
package com.netease.urs.android.http;

/**
 * 请求方法; name is the verb set on the connection.
 */
public enum HttpMethod {
    GET("GET"),
    POST("POST");

    public final String name;

    HttpMethod(String name) {
        this.name = name;
    }
}
