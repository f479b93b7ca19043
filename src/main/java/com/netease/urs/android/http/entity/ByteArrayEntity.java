/*
 * Request body held as a byte array, encoded once at construction with the content type's charset
 * or the default charset. writeTo sends the bytes unchanged, or passes them through a
 * StreamCompressor when one is set. Setting a compressor also marks the entity chunked and
 * gzip-encoded, so HttpPost streams it without a fixed length.
 */
package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.StreamCompressor;
import com.netease.urs.android.http.content.Charsets;
import com.netease.urs.android.http.utils.Asserts;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

/**
 * 字节数组实体
 */
public class ByteArrayEntity extends AbstractHttpEntity implements Cloneable {

    private StreamCompressor compressor;
    /**
     * Fixed at construction; getContent wraps it in a fresh stream on each call.
     */
    protected final byte[] content;

    public ByteArrayEntity(String content, ContentType contentType) throws UnsupportedCharsetException {
        Asserts.notNull(content, "Source string");
        Charset charset = contentType != null ? contentType.getCharset() : null;
        if (charset == null) {
            charset = Charsets.DEFAULT;
        }
        try {
            // Encoding by charset name turns an unsupported name into UnsupportedCharsetException.
            this.content = content.getBytes(charset.name());
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedCharsetException(charset.name());
        }
        if (contentType != null) {
            // The header text comes from ContentType's toString.
            setContentType(contentType.toString());
        }
    }

    /**
     * 设置压缩器,压缩上传数据
     */
    public ByteArrayEntity setCompressor(StreamCompressor compressor) {
        this.compressor = compressor;
        if (compressor != null) {
            // The compressed size is unknown in advance, so chunked makes getContentLength report
            // 0 and HttpPost use chunked streaming. Call this before HttpPost.setEntity, which
            // copies these headers only at that moment.
            setChunked(true);
            setContentEncoding("gzip");
        }
        return this;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        Asserts.notNull(outputStream, "Output stream");
        if (compressor != null) {
            compressor.copy(getContent(), outputStream);
        } else {
            outputStream.write(this.content);
            outputStream.flush();
        }
    }

    @Override
    public long getContentLength() {
        // For example, 12 content bytes report 12 when not chunked and 0 once chunked.
        return isChunked() ? 0L : this.content.length;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares the content array and the
        // compressor.
        return super.clone();
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    public InputStream getContent() throws IOException {
        return new ByteArrayInputStream(this.content);
    }

}
