/*
 * Gives request and response messages one header store. Both lookups scan the whole list, so every
 * header under a repeated name is kept and getFirstHeader returns the earliest one added.
 */
package com.netease.urs.android.http.message;

import com.netease.urs.android.http.HttpMessage;
import com.netease.urs.android.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps headers in the order they were added; names match case-insensitively.
 */
public abstract class AbstractHttpMessage implements HttpMessage {
    private final List<NameValuePair> headers = new ArrayList<NameValuePair>();

    @Override
    public void addHeader(String name, String value) {
        addHeader(new BasicHttpHeader(name, value));
    }

    /**
     * A null header is ignored.
     */
    public void addHeader(NameValuePair header) {
        if (header != null) {
            headers.add(header);
        }
    }

    @Override
    public List<NameValuePair> getAllHeaders() {
        // Returns the live list, not a copy, so changes the caller makes show up in this message.
        return headers;
    }

    @Override
    public NameValuePair getFirstHeader(String name) {
        for (NameValuePair header : headers) {
            // equalsIgnoreCase lets "content-type" find a header added as "Content-Type"; a null
            // name never matches.
            if (header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    @Override
    public List<NameValuePair> getHeaders(String name) {
        // Returns an empty list, never null, when no header matches.
        List<NameValuePair> found = new ArrayList<NameValuePair>();
        for (NameValuePair header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                found.add(header);
            }
        }
        return found;
    }
}
