/*
 * Mutable settings for opening connections: timeouts, redirect, keep-alive and cache flags, debug
 * printing, TLS trust, hostname check, and headers that HttpClient adds to every request. Setters
 * return this for chaining. Several flags, including debug, have only getters, so they keep their
 * defaults.
 */
package com.netease.urs.android.http;

import com.netease.urs.android.http.message.BasicHttpHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;

public class RequestConfig {
    /**
     * 5000 ms: TimeUnit converts 5 seconds into the milliseconds HttpURLConnection expects.
     */
    private int readTimeout = (int) TimeUnit.SECONDS.toMillis(5);
    /**
     * 3000 ms connect timeout, in the same unit.
     */
    private int connectTimeout = (int) TimeUnit.SECONDS.toMillis(3);
    private boolean followRedirects = true;
    private boolean keepAlive = true;
    private boolean useCaches = false;
    private String charset = "utf-8";
    private boolean debug = false;

    /**
     * Null keeps the platform's TLS trust; when set, HttpRequest builds a TLS SSLContext around
     * it.
     */
    private TrustManager trustManager;
    /**
     * Takes effect only when trustManager is also set.
     */
    private HostVerifier verifier;
    /**
     * Created lazily by addHeader and null until the first header is added, a case HttpClient
     * checks for.
     */
    private List<NameValuePair> headers;

    public int getReadTimeout() {
        return readTimeout;
    }

    public RequestConfig setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public RequestConfig setVerifier(HostVerifier verifier) {
        this.verifier = verifier;
        return this;
    }

    public RequestConfig setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public RequestConfig addHeader(String name, String value) {
        // Duplicate names are kept, each as its own entry, in insertion order.
        if (headers == null) headers = new ArrayList<NameValuePair>(5);
        headers.add(new BasicHttpHeader(name, value));
        return this;
    }

    public RequestConfig setTrustManager(TrustManager trustManager) {
        this.trustManager = trustManager;
        return this;
    }

    public RequestConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public HostVerifier getVerifier() {
        return verifier;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getCharset() {
        return charset;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Returns the field itself, which is null when no header was added.
     */
    public List<NameValuePair> getHeaders() {
        return headers;
    }

    public TrustManager getTrustManager() {
        return trustManager;
    }
}
