/*
 * Glide module that sets global Glide options from the image module's ImageConfig and registers
 * the network and key loaders. applyOptions sets the view tag id and decode format, caps the
 * memory cache and bitmap pool, and sets the resize pool and disk cache. registerComponents routes
 * GlideUrl models through OkHttp and KeyGenerator models through ImageKeyLoader. A missing config,
 * or a missing sub-config, leaves Glide's defaults for the affected settings.
 */
package com.netease.cm.core.module.image.internal.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.engine.executor.FifoPriorityThreadPoolExecutor;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.netease.cm.core.ResourceIds;
import com.netease.cm.core.CoreManager;
import com.netease.cm.core.module.image.ImageConfig;
import com.netease.cm.core.module.image.internal.KeyGenerator;
import com.netease.cm.core.module.image.internal.config.CacheSize;
import com.netease.cm.core.module.image.internal.config.PoolConfig;
import com.netease.cm.core.module.image.internal.glide.keys.ImageKeyLoader;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class GlideHttpModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder glideBuilder) {
        // Glide keeps its request on the view under this tag id, so a view's own setTag stays
        // free. Glide requires the id to be set before any view target uses a tag.
        ViewTarget.setTagId(ResourceIds.Id.glide_view_target_tag);
        glideBuilder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        configureMemoryCache(context, glideBuilder);
        configureExecutors(glideBuilder);
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        OkHttpClient client = null;
        // With no config the client stays null, and each OkHttpFetcher then creates its own
        // OkHttpClient.
        if (CoreManager.getImageModule().getConfig() != null) {
            client = CoreManager.getImageModule().getConfig().getClient();
        }

        registry.register(GlideUrl.class, InputStream.class, new OkHttpModelLoader.OkHttpLoaderFactory(client));
        registry.register(KeyGenerator.class, InputStream.class, new ImageKeyLoader.ImageKeyLoaderFactory());
    }

    private void configureMemoryCache(Context context, GlideBuilder builder) {
        ImageConfig config = CoreManager.getImageModule().getConfig();
        if (config == null) {
            return;
        }

        CacheSize cache = config.getCache();
        if (cache == null) {
            return;
        }

        // The calculator gives Glide's device-based sizes; a configured size can only shrink them.
        // For example, with a calculated 24 MB and a configured 8 MB the cache gets 8 MB, and with
        // a configured 64 MB it stays at 24 MB.
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        if (cache.getMemorySize() > 0) {
            builder.setMemoryCache(new LruResourceCache(Math.min(calculator.getMemoryCacheSize(), cache.getMemorySize())));
        }

        if (cache.getDiskSize() > 0) {
            builder.setBitmapPool(new LruBitmapPool(Math.min(calculator.getBitmapPoolSize(), cache.getDiskSize())));
        }
    }

    private void configureExecutors(GlideBuilder builder) {
        ImageConfig config = CoreManager.getImageModule().getConfig();
        if (config == null) {
            return;
        }

        PoolConfig loaderConfig = config.getLoader();
        if (loaderConfig == null) {
            return;
        }

        // The pool gets the larger of the configured count and the core count, so 2 threads
        // configured on 8 cores gives 8.
        if (loaderConfig.getThreadCount() > 0) {
            int cores = Runtime.getRuntime().availableProcessors();
            int threadCount = Math.max(loaderConfig.getThreadCount(), cores);
            builder.setResizeService(new FifoPriorityThreadPoolExecutor(threadCount));
        }

        // Both a directory and a positive size are required; otherwise Glide keeps its default
        // disk cache.
        if (loaderConfig.getDiskCacheDir() != null && loaderConfig.getDiskCacheSize() > 0) {
            builder.setDiskCache(new DiskLruCacheFactory(loaderConfig.getDiskCacheDir(), loaderConfig.getDiskCacheSize()));
        }
    }
}
