/*
 * Base entity that stores the content type, content encoding and chunked flag, with the first two
 * held as header pairs. Subclasses supply the body, length and repeatability. The String setters
 * wrap a value in a header of the right name, and null clears it.
 */
package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicHttpHeader;

public abstract class AbstractHttpEntity implements HttpEntity {
    protected NameValuePair contentType;
    protected NameValuePair contentEncoding;
    /**
     * False by default; HttpPost reads it to add Transfer-Encoding and to choose chunked
     * streaming.
     */
    protected boolean chunked;

    protected AbstractHttpEntity() {
    }

    public void setContentType(NameValuePair contentType) {
        this.contentType = contentType;
    }

    public void setContentType(String ct) {
        // For example, "text/plain" becomes the pair Content-Type: text/plain.
        setContentType(ct != null ? new BasicHttpHeader("Content-Type", ct) : null);
    }

    public void setChunked(boolean chunked) {
        this.chunked = chunked;
    }

    @Override
    public boolean isChunked() {
        return this.chunked;
    }

    public void setContentEncoding(NameValuePair ce) {
        this.contentEncoding = ce;
    }

    public void setContentEncoding(String ce) {
        setContentEncoding(ce != null ? new BasicHttpHeader("Content-Encoding", ce) : null);
    }

    @Override
    public NameValuePair getContentType() {
        return this.contentType;
    }

    @Override
    public NameValuePair getContentEncoding() {
        return this.contentEncoding;
    }
}
