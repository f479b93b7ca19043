/*
 * Unchecked, so the cause can escape through methods that declare only IOException.
 */
package com.netease.urs.android.http;

/**
 * TLS setup failure while configuring an https connection.
 */
public class SslException extends RuntimeException {

    public SslException(Exception cause) {
        super(cause);
    }
}
