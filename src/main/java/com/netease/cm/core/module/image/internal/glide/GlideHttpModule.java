package com.netease.cm.core.module.image.internal.glide;

import android.content.Context;

import com.bumptech.glide.f.b.k;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.b.g;
import com.bumptech.glide.load.engine.b.i;
import com.bumptech.glide.load.engine.executor.FifoPriorityThreadPoolExecutor;
import com.netease.cm.core.ResourceIds;
import com.netease.cm.core.CoreManager;
import com.netease.cm.core.module.image.ImageConfig;
import com.netease.cm.core.module.image.internal.KeyGenerator;
import com.netease.cm.core.module.image.internal.config.CacheSize;
import com.netease.cm.core.module.image.internal.config.PoolConfig;
import com.netease.cm.core.module.image.internal.glide.keys.ImageKeyLoader;

import java.io.InputStream;

import okhttp3.v;

public class GlideHttpModule implements com.bumptech.glide.d.a_2 {

    /**
     * This runs before any request is built, so the decode format set here is the default for
     * every request that does not set its own.
     */
    @Override
    public void a(Context context, h_2 glideBuilder) {
        k.a(ResourceIds.Id.glide_view_target_tag);
        glideBuilder.a(DecodeFormat.PREFER_ARGB_8888);
        // Both helpers return early when no config exists, leaving the library's default caches
        // and executors.
        configureMemoryCache(context, glideBuilder);
        configureExecutors(glideBuilder);
    }

    @Override
    public void a(Context context, g_2 registry) {
        // The client may stay null here; each fetcher then creates its own instance.
        v client = null;
        if (CoreManager.getImageModule().getConfig() != null) {
            client = CoreManager.getImageModule().getConfig().getClient();
        }

        registry.a(com.bumptech.glide.load.b.d.class, InputStream.class, new OkHttpModelLoader.OkHttpLoaderFactory(client));
        registry.a(KeyGenerator.class, InputStream.class, new ImageKeyLoader.ImageKeyLoaderFactory());
    }

    private void configureMemoryCache(Context context, h_2 builder) {
        ImageConfig config = CoreManager.getImageModule().getConfig();
        if (config == null) {
            return;
        }

        CacheSize cache = config.getCache();
        if (cache == null) {
            return;
        }

        i calculator = new i(context);
        // The smaller value wins: a configured 50 against a calculated 30 gives 30.
        if (cache.getMemorySize() > 0) {
            builder.a(new g(Math.min(calculator.a(), cache.getMemorySize())));
        }

        if (cache.getDiskSize() > 0) {
            builder.a(new com.bumptech.glide.load.engine.a.f(Math.min(calculator.b(), cache.getDiskSize())));
        }
    }

    private void configureExecutors(h_2 builder) {
        ImageConfig config = CoreManager.getImageModule().getConfig();
        if (config == null) {
            return;
        }

        PoolConfig loaderConfig = config.getLoader();
        if (loaderConfig == null) {
            return;
        }

        // The pool never has fewer threads than there are CPU cores: a configured 2 on an 8-core
        // device gives 8.
        if (loaderConfig.getThreadCount() > 0) {
            int cores = Runtime.getRuntime().availableProcessors();
            int threadCount = Math.max(loaderConfig.getThreadCount(), cores);
            builder.a(new FifoPriorityThreadPoolExecutor(threadCount));
        }

        // A directory and a positive size are both required; either one alone is ignored.
        if (loaderConfig.getDiskCacheDir() != null && loaderConfig.getDiskCacheSize() > 0) {
            builder.a(new com.bumptech.glide.load.engine.b.d(loaderConfig.getDiskCacheDir(), loaderConfig.getDiskCacheSize()));
        }
    }
}
