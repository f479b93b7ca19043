/*
 * Adapts an opened HttpURLConnection to HttpResponse. The constructor takes the status code and
 * every header from the connection, and later calls read the body from that same connection.
 * readString drains whichever stream getContent returns and closes it. close disconnects, so any
 * reading has to happen before close.
 */
package com.netease.urs.android.http.message;

import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.content.ContentInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Response read from an HttpURLConnection; creating it waits for the status line.
 */
public class UrlConnectionResponse extends AbstractHttpMessage implements HttpResponse {
    private final HttpURLConnection connection;
    private final ContentInfo contentInfo;

    public UrlConnectionResponse(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.contentInfo = new ContentInfo(connection.getResponseCode(), connection.getResponseMessage());
        // A header sent several times arrives as one key with many values, and each value becomes
        // its own header entry.
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // the status line comes under a null name
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    addHeader(field.getKey(), value);
                }
            }
        }
    }

    @Override
    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    @Override
    public String readString(String charset) throws IOException {
        InputStream in = getContent();
        // A missing stream, as with an error status that has no body, reads as the empty string.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding waits until the whole body is buffered, so a multi-byte character split
            // across two 4096-byte reads stays whole.
            return out.toString(charset);
        } finally {
            in.close();
        }
    }

    /**
     * The body, or the error body when the status is an error; null when there is none.
     */
    @Override
    public InputStream getContent() {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            return connection.getErrorStream();
        }
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
