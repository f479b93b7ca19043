/*
 * Image module that answers load calls by creating a DefaultImageLoader around one GlideEngine
 * executor, which every loader it makes shares. Each load call builds a new loader from
 * CoreManager.getContext(). That inner loader wraps the context in a RequestContext and starts an
 * ImageRequest builder for the key.
 */
package com.netease.cm.core.module.image;

import android.content.Context;

import com.netease.cm.core.CoreManager;
import com.netease.cm.core.module.ConfiguredModule;
import com.netease.cm.core.module.image.internal.ImageRequest;
import com.netease.cm.core.module.image.internal.RequestContext;
import com.netease.cm.core.module.image.internal.RequestExecutor;
import com.netease.cm.core.module.image.internal.glide.GlideEngine;

public class ImageModule extends ConfiguredModule<ImageLoader, ImageConfig> implements ImageLoader {

    private RequestExecutor executor;

    public ImageModule(String name) {
        // The configuration always comes from Builder defaults, so the client is a new
        // OkHttpClient and the loader and cache settings stay null.
        super(name, new ImageConfig.Builder().build());

        executor = new GlideEngine();
    }

    /**
     * Each call wraps the given context in a new loader that reuses the module's executor.
     */
    public ImageLoader createLoader(Context context) {
        return new DefaultImageLoader(executor, context);
    }

    @Override
    public ImageRequest.Builder<String> load(String model) {
        return createLoader(CoreManager.getContext()).load(model);
    }

    @Override
    protected ImageLoader createWorker(ImageConfig config) {
        return null;
    }

    /**
     * Loader bound to one RequestContext; every load returns a new builder carrying the shared
     * executor, that context and the key as its source.
     */
    private static class DefaultImageLoader implements ImageLoader {

        private RequestExecutor executor;

        private RequestContext requestContext;

        public DefaultImageLoader(RequestExecutor executor, Context context) {
            this.executor = executor;
            this.requestContext = new RequestContext(context);
        }

        @Override
        public ImageRequest.Builder<String> load(String key) {
            return new ImageRequest.Builder<>(executor, requestContext, key);
        }
    }
}
