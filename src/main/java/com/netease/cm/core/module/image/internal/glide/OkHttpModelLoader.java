package com.netease.cm.core.module.image.internal.glide;

import android.content.Context;

import com.bumptech.glide.load.b.l;
import com.bumptech.glide.load.b.m;

import java.io.InputStream;

import okhttp3.v;

public class OkHttpModelLoader implements l<com.bumptech.glide.load.b.d, InputStream> {

    private final v client;

    /**
     * The client may be null; OkHttpFetcher then makes its own.
     */
    public OkHttpModelLoader(v client) {
        this.client = client;
    }

    @Override
    public com.bumptech.glide.load.a.c<InputStream> a(com.bumptech.glide.load.b.d glideUrl, int width, int height) {
        return new OkHttpFetcher(client, glideUrl);
    }

    public static class OkHttpLoaderFactory implements m<com.bumptech.glide.load.b.d, InputStream> {

        private v client;

        public OkHttpLoaderFactory(v client) {
            this.client = client;
        }

        /**
         * The same client is passed to every loader this factory makes.
         */
        @Override
        public l<com.bumptech.glide.load.b.d, InputStream> a(Context context, com.bumptech.glide.load.b.c multiFactory) {
            return new OkHttpModelLoader(client);
        }

        /**
         * Nothing is held that needs releasing.
         */
        @Override
        public void a() {

        }

    }
}
