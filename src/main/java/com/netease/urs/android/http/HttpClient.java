/*
 * Runs one HTTP request. It merges the config's headers and this client's headers into the
 * request, opens the connection with the config, streams the body for POST, and wraps the
 * connection as a response. Reading the body and closing it are left to the returned object.
 */
package com.netease.urs.android.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import com.netease.urs.android.http.message.UrlConnectionResponse;

/**
 * 客户端
 */
public class HttpClient {
    private RequestConfig config;

    private List<NameValuePair> headers;

    public HttpClient() {
        this(null);
    }

    public HttpClient(RequestConfig config) {
        this.config = config == null ? new RequestConfig() : config;
    }

    public HttpClient addHeaders(List<NameValuePair> headers) {
        if (headers != null) {
            if (this.headers == null) {
                this.headers = new ArrayList<NameValuePair>(10);
            }
            this.headers.addAll(headers);
        }
        return this;
    }

    public HttpResponse execute(HttpRequest request) throws IOException {
        // Config headers go onto the request before the client's own list. A null client list is
        // ignored by addHeaders.
        if (this.config != null && this.config.getHeaders() != null) request.addHeaders(this.config.getHeaders());

        request.addHeaders(headers);

        HttpURLConnection conn = request.openConnection(getConfig());
        if (request.getMethod() == HttpMethod.POST) {
            try {
                // Getting the output stream and writing the body sends the request. On failure the
                // connection is dropped before the error is rethrown, because no response object
                // will own it.
                request.writeEntity(conn.getOutputStream());
            } catch (IOException e) {
                conn.disconnect();
                throw e;
            }
        }
        return new UrlConnectionResponse(conn);
    }

    public RequestConfig getConfig() {
        return config;
    }

    public void setConfig(RequestConfig config) {
        this.config = config;
    }
}
