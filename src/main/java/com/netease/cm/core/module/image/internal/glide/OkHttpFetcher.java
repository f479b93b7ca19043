package com.netease.cm.core.module.image.internal.glide;

import com.bumptech.glide.Priority;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.aa;
import okhttp3.v;
import okhttp3.x;
import okhttp3.z;

public class OkHttpFetcher implements com.bumptech.glide.load.a.c<InputStream> {

    /**
     * OkHttp client
     */
    private final v client;

    /**
     * 下载请求
     */
    private final com.bumptech.glide.load.b.d model;

    /**
     * okhttp call
     */
    private volatile okhttp3.e call;

    /**
     * okhttp response stream
     */
    private InputStream stream;
    private aa responseBody;


    /**
     * A null client means each fetcher makes its own new instance instead of sharing one.
     */
    public OkHttpFetcher(v client, com.bumptech.glide.load.b.d model) {
        this.client = client == null ? new v() : client;
        this.model = model;
    }

    @Override
    public InputStream a(Priority priority) throws Exception {
        x.a_2 requestBuilder = new x.a_2().a(model.b());
        // Every entry in the model's header map is copied onto the request.
        for (Map.Entry<String, String> headers : model.c().entrySet()) {
            String key = headers.getKey();
            requestBuilder.b(key, headers.getValue());
        }

        call = client.a(requestBuilder.a());
        z response = call.a();
        // The body is kept before the status check so that a() can still close it after a failed
        // request.
        this.responseBody = response.f();

        if (!response.c()) {
            throw new IOException("Request failed with code: " + response.b());
        }

        stream = com.bumptech.glide.h.b_2.a(responseBody.c(), responseBody.b());
        return stream;
    }

    @Override
    public void a() {
        // A failure to close the stream is ignored so that the body below is always closed too.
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
    public String b() {
        return model.d();
    }

    @Override
    public void c() {
        // The volatile field is read once into a local so that the null check and the call see the
        // same value.
        okhttp3.e local = call;
        if (local != null) {
            local.b();
        }
    }
}
