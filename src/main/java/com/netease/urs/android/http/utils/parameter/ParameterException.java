/*
 * Checked, so callers of the serializer must handle the wrapped cause.
 */
package com.netease.urs.android.http.utils.parameter;

/**
 * Wraps any failure met while serializing parameters.
 */
public class ParameterException extends Exception {

    public ParameterException(Exception cause) {
        super(cause);
    }
}
