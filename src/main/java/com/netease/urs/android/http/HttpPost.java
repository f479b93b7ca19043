/*
 * POST request that carries an optional entity. setEntity copies the entity's metadata into
 * headers. configureConnection enables output and picks chunked or fixed-length streaming from
 * that metadata, before HttpClient writes the body.
 */
package com.netease.urs.android.http;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;

/**
 * POST方式提交
 */
public class HttpPost extends HttpRequest {

    private HttpEntity entity;

    public HttpPost() {
    }

    public HttpPost(String url) throws MalformedURLException {
        super(url);
    }


    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    /**
     * 设置实体信息
     */
    public void setEntity(HttpEntity entity) {
        this.entity = entity;
        if (entity != null) {
            addHeader(entity.getContentEncoding());
            addHeader(entity.getContentType());
            // The length is sent as decimal text; for example, an entity reporting 12 gives the
            // value "12".
            addHeader("Content-Length", entity.getContentLength() + "");
            if (entity.isChunked()) {
                addHeader("Transfer-Encoding", "chunked");
            }
        }
    }

    @Override
    protected void configureConnection(HttpURLConnection conn, RequestConfig config) {
        super.configureConnection(conn, config);

        if (entity != null) {
            conn.setDoOutput(true);//发送post流
            // A chunk length of 0 lets HttpURLConnection choose its default chunk size. This
            // branch covers chunked entities and entities with an unknown, negative length.
            if (entity.isChunked() || entity.getContentLength() < 0) {
                conn.setChunkedStreamingMode(0);
            }
            // Fixed-length streaming is used only for repeatable, not chunked entities with a known
            // positive length.
            if (!entity.isChunked() && entity.isRepeatable() && entity.getContentLength() > 0) {
                // The long length is narrowed to int here, so a fixed-length body must fit in int.
                conn.setFixedLengthStreamingMode((int) entity.getContentLength());
            }
        }
    }

    @Override
    public HttpEntity getEntity() {
        return entity;
    }

}
