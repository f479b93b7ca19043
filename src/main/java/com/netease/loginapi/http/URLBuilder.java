/*
 * Two forms per path: getURL gives the plain one, and getHttpsURL the secure one.
 */
package com.netease.loginapi.http;

/**
 * Completes a path into a URL of a server.
 */
public interface URLBuilder {

    String getURL(String path);

    String getHttpsURL(String path);
}
