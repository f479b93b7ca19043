/*
 * Hostname check for HTTPS that receives the connection's default verifier so it can delegate to
 * it.
 */
package com.netease.urs.android.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public interface HostVerifier {
    boolean verify(HostnameVerifier defaultVerifier, String hostname, SSLSession session);
}
