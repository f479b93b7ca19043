/*
 * Request whose method is always GET; it sends no body because the inherited getEntity returns
 * null.
 */
package com.netease.urs.android.http;

import java.net.MalformedURLException;

public class HttpGet extends HttpRequest {
    public HttpGet() {
    }

    public HttpGet(String url) throws MalformedURLException {
        super(url);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
