/*
 * Keeps the retry state of one request. hosts holds the main host followed by the backups, and
 * next points at the next host to try. After a failed send, canRetry rewrites the request's URL in
 * place; sending again is left to the caller. toString gives the log of hops, and getRetryResult
 * tells whether the last host tried answered.
 */
package com.netease.loginapi.http;

import com.netease.urs.android.http.HttpRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Sends a request that could not reach the main host to the backup hosts, one by one. Requests to
 * other hosts are not retried.
 */
public class HttpRetryHelper {
    private final String[] hosts;
    /**
     * Starts at 1 because hosts[0] is the main host, where the request went first.
     */
    private int next = 1;
    /**
     * Null until a retry happens, which makes getRetryResult false.
     */
    private String lastHost;
    private final StringBuilder log = new StringBuilder();

    public HttpRetryHelper(String mainHost, String[] backupHosts) {
        hosts = new String[backupHosts.length + 1];
        hosts[0] = mainHost;
        System.arraycopy(backupHosts, 0, hosts, 1, backupHosts.length);
    }

    /**
     * True when the failure is one of connecting and a backup host is left; the request then
     * points at it.
     */
    public boolean canRetry(HttpRequest request, Exception e) {
        URL url = request.getUrl();
        // Example with main host a and backups b and c: a failure on a moves the request to b, a
        // failure on b moves it to c, and a third failure returns false because next is 3. A host
        // outside the list, or a failure that is not an IOException, ends retrying at once.
        if (!(e instanceof IOException) || url == null || next >= hosts.length || !isKnown(url.getHost())) {
            return false;
        }
        try {
            // Only the host changes; protocol, port, and the path with its query are kept. A port
            // of -1 keeps the default port.
            URL retryUrl = new URL(url.getProtocol(), hosts[next++], url.getPort(), url.getFile());
            // Each hop appends an entry such as a->b:java.net.ConnectException...; to the log.
            log.append(url.getHost()).append("->").append(retryUrl.getHost()).append(':').append(e).append(';');
            lastHost = retryUrl.getHost();
            request.setUrl(retryUrl);
            return true;
        } catch (MalformedURLException ex) {
            return false;
        }
    }

    private boolean isKnown(String host) {
        for (String known : hosts) {
            // Matches without case, since host names may differ in case.
            if (known.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a retried request has reached its host.
     */
    public boolean getRetryResult() {
        // Compares against the host recorded as having answered last.
        return lastHost != null && lastHost.equals(HostRecorder.getHost());
    }

    @Override
    public String toString() {
        return log.toString();
    }
}
