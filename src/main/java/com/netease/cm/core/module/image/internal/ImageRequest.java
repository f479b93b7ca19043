/*
 * Holds one image load. The Builder collects the source, executor, request context, listeners and
 * options. build copies them into an ImageRequest, and start hands that request to the executor.
 * into sets the target and runs build and start together, ending the fluent chain. Options the
 * builder leaves unset reach the executor as null, zero or false.
 */
package com.netease.cm.core.module.image.internal;

import com.netease.cm.core.call.Priority;
import com.netease.cm.core.module.image.internal.strategy.DiskCacheStrategy;
import com.netease.cm.core.module.image.internal.strategy.LoaderStrategy;

import java.util.ArrayList;
import java.util.List;

public class ImageRequest<Source> {

    private List<RequestListener<Source>> listeners;

    private Source source;

    private RequestContext context;

    private RequestExecutor executor;

    private LoaderStrategy loaderStrategy;

    private DiskCacheStrategy diskCacheStrategy;

    private DecodeFormat decodeFormat;

    private Priority priority;

    private boolean skipCache;

    private BitmapProcessor processor;

    private ResourceCallback target;

    private int[] dimensions;

    private int maxSize;

    private ImageRequest(Builder<Source> builder) {
        this.executor = builder.executor;
        this.context = builder.context;
        // The listener list and the dimensions array are shared with the builder, not copied, so
        // listeners added to the builder later also appear in requests already built from it.
        this.listeners = builder.listeners;
        this.target = builder.target;
        this.source = builder.source;
        this.maxSize = builder.maxSize;
        this.dimensions = builder.dimensions;
        this.processor = builder.processor;
        this.priority = builder.priority;
        this.decodeFormat = builder.decodeFormat;
        this.loaderStrategy = builder.loaderStrategy;
        this.diskCacheStrategy = builder.diskCacheStrategy;
        this.skipCache = builder.skipCache;
    }

    public RequestContext getContext() {
        return context;
    }

    public List<RequestListener<Source>> getListeners() {
        return listeners;
    }

    public int[] getDimensions() {
        return dimensions;
    }

    public BitmapProcessor getProcessor() {
        return processor;
    }

    public boolean isSkipCache() {
        return skipCache;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public ResourceCallback getTarget() {
        return target;
    }

    public Source getSource() {
        return source;
    }

    public Priority getPriority() {
        return priority;
    }

    public DecodeFormat getDecodeFormat() {
        return decodeFormat;
    }

    public LoaderStrategy getLoaderStrategy() {
        return loaderStrategy;
    }

    public DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    /**
     * Hands the request straight to the executor on the calling thread; any later threading or
     * callbacks depend on the RequestExecutor.
     */
    public void start() {
        executor.execute(this);
    }

    public static class Builder<Source> {

        private List<RequestListener<Source>> listeners = new ArrayList<>();

        private RequestExecutor executor;

        private RequestContext context;

        private Source source;

        private ResourceCallback target;

        private int[] dimensions;

        private int maxSize;

        private BitmapProcessor processor;

        private LoaderStrategy loaderStrategy;

        private DiskCacheStrategy diskCacheStrategy;

        private Priority priority;

        private boolean skipCache;

        private DecodeFormat decodeFormat;

        /**
         * Leaves executor, context and source null, so calling start on a request built from this
         * builder throws NullPointerException.
         */
        public Builder() {
        }

        /**
         * The image loader uses this constructor, passing its shared executor, its RequestContext
         * and the model key as the source.
         */
        public Builder(RequestExecutor executor, RequestContext context, Source source) {
            this.executor = executor;
            this.context = context;
            this.source = source;
        }

        /**
         * Appends in call order and keeps duplicates, so a listener added twice is stored twice.
         */
        public Builder<Source> addListener(RequestListener<Source> listener) {
            listeners.add(listener);
            return this;
        }

        public ImageRequest<Source> build() {
            return new ImageRequest<>(this);
        }

        /**
         * Builds and starts at once and returns nothing; calling into twice on one builder starts
         * two requests that share the same listener list.
         */
        public void into(ResourceCallback target) {
            this.target = target;

            build().start();
        }
    }
}
