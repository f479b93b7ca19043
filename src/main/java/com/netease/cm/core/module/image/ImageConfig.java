/*
 * Image-loading settings (HTTP client, loader pool and cache size) copied from a Builder; build
 * guarantees a non-null client, while loader and cache stay as the builder held them.
 */
package com.netease.cm.core.module.image;

import com.netease.cm.core.module.image.internal.config.CacheSize;
import com.netease.cm.core.module.image.internal.config.PoolConfig;

import okhttp3.OkHttpClient;

public class ImageConfig {

    private OkHttpClient client;

    private PoolConfig loader;

    private CacheSize cache;

    private ImageConfig(Builder builder){
        this.client = builder.client;
        this.loader = builder.loader;
        this.cache = builder.cache;
    }

    public PoolConfig getLoader() {
        return loader;
    }

    public CacheSize getCache() {
        return cache;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * The client that build creates is stored back in the builder, so every config built later
     * from the same builder shares that one OkHttpClient.
     */
    public static class Builder{

        private OkHttpClient client;

        private PoolConfig loader;

        private CacheSize cache;

        public Builder(){
        }

        public ImageConfig build(){
            // A client left unset is replaced with a new OkHttpClient from its no-argument constructor.
            if (client == null){
                client = new OkHttpClient();
            }

            return new ImageConfig(this);
        }

    }
}
