/*
 * Builds form-urlencoded text from name-value pairs with URLEncoder.
 */
package com.netease.urs.android.http.utils;

import com.netease.urs.android.http.NamedValue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public final class UrlEncodedUtils {

    private UrlEncodedUtils() {
    }

    /**
     * Joins the pairs as name=value&amp;..., both parts URL-encoded in the charset; a null value
     * gives an empty one.
     */
    public static String format(List<? extends NamedValue> parameters, String charset) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // A null list gives the empty string rather than an error.
        if (parameters != null) {
            for (NamedValue pair : parameters) {
                // A separator goes before every pair except the first, so [a=1, b=2] gives
                // a=1&b=2.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder turns a space into + and & into %26, so a value cannot break the
                // pairing; an unknown charset throws UnsupportedEncodingException.
                sb.append(URLEncoder.encode(pair.getName(), charset)).append('=');
                if (pair.getValue() != null) {
                    sb.append(URLEncoder.encode(pair.getValue(), charset));
                }
            }
        }
        return sb.toString();
    }
}
