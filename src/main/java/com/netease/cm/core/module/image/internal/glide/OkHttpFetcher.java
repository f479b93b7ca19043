/*
 * Downloads a GlideUrl over OkHttp for Glide's loader thread. loadData builds the request with the
 * model's headers, runs it synchronously, and returns the body as a stream bounded by its content
 * length. Glide calls cleanup afterwards to close that stream and body. cancel may come from
 * another thread and aborts the call in flight.
 */
package com.netease.cm.core.module.image.internal.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpFetcher implements DataFetcher<InputStream> {

    /**
     * OkHttp client
     */
    private final OkHttpClient client;

    /**
     * 下载请求
     */
    private final GlideUrl model;

    /**
     * okhttp call
     */
    private volatile Call call;

    /**
     * okhttp response stream
     */
    private InputStream stream;
    private ResponseBody responseBody;


    public OkHttpFetcher(OkHttpClient client, GlideUrl model) {
        // A null client makes each fetcher build a new OkHttpClient, with its own connection pool.
        this.client = client == null ? new OkHttpClient() : client;
        this.model = model;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(model.toStringUrl());
        for (Map.Entry<String, String> headers : model.getHeaders().entrySet()) {
            String key = headers.getKey();
            requestBuilder.addHeader(key, headers.getValue());
        }

        call = client.newCall(requestBuilder.build());
        // Blocks until the response headers arrive; Glide calls loadData on a background thread.
        Response response = call.execute();
        // The body is kept before the status check so that cleanup() can still close it after a failed
        // request.
        this.responseBody = response.body();

        // Any non-2xx status becomes an IOException, so Glide reports a failure instead of
        // decoding an error page.
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        // The wrapped stream compares the bytes read with the declared content length, so a
        // cut-off download surfaces as an error.
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), responseBody.contentLength());
        return stream;
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignored) {
        }

        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public String getId() {
        // The model's cache key is what Glide uses to find cached data for this fetch.
        return model.getCacheKey();
    }

    @Override
    public void cancel() {
        // Reads the field once, so the null check and the cancel act on the same call.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }
}
