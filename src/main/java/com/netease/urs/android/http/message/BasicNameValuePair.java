/*
 * Immutable name-value pair that works both as a NamedValue for UrlEncodedUtils.format and as a
 * NameValuePair.
 */
package com.netease.urs.android.http.message;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.NamedValue;

public class BasicNameValuePair implements NamedValue, NameValuePair {
    private final String name;
    private final String value;

    public BasicNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints the raw name=value with no URL encoding; format is where encoding happens.
        return name + "=" + value;
    }
}
