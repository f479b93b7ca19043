/*
 * Turns an ImageRequest's settings into calls on a Glide request builder and delivers load events
 * to the request's listeners. applyOptions runs each setting in a fixed sequence, and each step
 * leaves the builder unchanged when its field is null or has no match. Listener callbacks from
 * Glide go through LoadListenerAdapter. Load-started notices are posted to the main thread through
 * the one Handler this configurer holds.
 */
package com.netease.cm.core.module.image.internal.glide;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.netease.cm.core.call.Priority;
import com.netease.cm.core.failure.FailureFactory;
import com.netease.cm.core.module.image.internal.BitmapProcessor;
import com.netease.cm.core.module.image.internal.DecodeFormat;
import com.netease.cm.core.module.image.internal.ImageRequest;
import com.netease.cm.core.module.image.internal.RequestListener;
import com.netease.cm.core.module.image.internal.ResourceCallback;
import com.netease.cm.core.module.image.internal.strategy.DiskCacheStrategy;
import com.netease.cm.core.module.image.internal.strategy.LoaderStrategy;
import com.netease.cm.core.utils.CheckUtils;

import java.util.List;

/**
 * 请求参数分发器
 */
class GlideRequestConfigurer {

    /**
     * Bound to the main looper in the constructor, so load-started callbacks always run on the
     * main thread, whichever thread posts them.
     */
    private Handler handler;

    public GlideRequestConfigurer() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Posts rather than calls, so listeners run on the main thread after the current main-thread
     * task ends.
     */
    public <T> void dispatchLoadStarted(final ImageRequest<T> request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyLoadStarted(request);
            }
        });
    }

    /**
     * A null or empty listener list is skipped; otherwise the listeners are called in list order.
     */
    private <T> void notifyLoadStarted(ImageRequest<T> request) {
        List<RequestListener<T>> listeners = request.getListeners();
        if (CheckUtils.isListNotEmpty(listeners)) {
            for (RequestListener<T> listener : listeners) {
                listener.onLoadStarted();
            }
        }
    }

    /**
     * Each step below reads one field of the request and changes the builder only when that field
     * is set.
     */
    public <T> void applyOptions(DrawableTypeRequest<T> builder, ImageRequest<T> request) {
        applyListeners(builder, request);
        applySize(builder, request);
        applyTransformation(builder, request);
        applyPriority(builder, request);
        applyDecodeFormat(builder, request);
        applyLoaderStrategy(builder, request);
        applyDiskCacheStrategy(builder, request);
    }

    /**
     * The adapter keeps the request's callback so that listeners receive it rather than Glide's
     * internal target.
     */
    private <T> void applyListeners(DrawableTypeRequest<T> builder, ImageRequest<T> request) {
        List<RequestListener<T>> listeners = request.getListeners();
        if (CheckUtils.isListNotEmpty(listeners)) {
            builder.listener(new LoadListenerAdapter<T>(listeners, request.getTarget()));
        }
    }

    /**
     * Expects at least two entries, width then height. The request's own array is rewritten in
     * place.
     */
    private <T> void applySize(DrawableTypeRequest<T> builder, ImageRequest<T> request) {
        int[] dimensions = request.getDimensions();
        if (dimensions == null) {
            return;
        }

        // If either side is MATCH_PARENT no override is set, and Glide takes the size from the
        // target, such as the measured view.
        if (dimensions[0] == ViewGroup.LayoutParams.MATCH_PARENT || dimensions[1] == ViewGroup.LayoutParams.MATCH_PARENT) {
            return;
        }

        // WRAP_CONTENT becomes SIZE_ORIGINAL; for example {WRAP_CONTENT, 200} is sent to Glide as
        // {SIZE_ORIGINAL, 200}.
        dimensions[0] = dimensions[0] == ViewGroup.LayoutParams.WRAP_CONTENT ? Target.SIZE_ORIGINAL : dimensions[0];
        dimensions[1] = dimensions[1] == ViewGroup.LayoutParams.WRAP_CONTENT ? Target.SIZE_ORIGINAL : dimensions[1];
        builder.override(dimensions[0], dimensions[1]);
    }

    /**
     * A processor becomes a ScaleTransformation, and its name becomes the transformation id used
     * in Glide's cache key.
     */
    private <T> void applyTransformation(DrawableTypeRequest<T> builder, ImageRequest<T> request) {
        BitmapProcessor processor = request.getProcessor();
        if (processor == null) {
            return;
        }

        builder.bitmapTransform(new Transformation[]{new ScaleTransformation(request.getContext().getContext(), processor)});
    }

    /**
     * Maps the module's priority one-to-one onto Glide's; a value with no match leaves Glide's
     * default priority.
     */
    private <T> void applyPriority(DrawableTypeRequest<T> builder, ImageRequest<T> request) {
        Priority priority = request.getPriority();
        if (priority == null) {
            return;
        }

        if (priority == Priority.IMMEDIATE) {
            builder.priority(com.bumptech.glide.Priority.IMMEDIATE);
        } else if (priority == Priority.HIGH) {
            builder.priority(com.bumptech.glide.Priority.HIGH);
        } else if (priority == Priority.NORMAL) {
            builder.priority(com.bumptech.glide.Priority.NORMAL);
        } else if (priority == Priority.LOW) {
            builder.priority(com.bumptech.glide.Priority.LOW);
        }
    }

    private <T> void applyDecodeFormat(DrawableTypeRequest<T> builder, ImageRequest<T> request) {
        DecodeFormat decodeFormat = request.getDecodeFormat();
        if (decodeFormat == null) {
            return;
        }

        if (decodeFormat == DecodeFormat.PREFER_ARGB_8888) {
            builder.asBitmap().format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
        } else if (decodeFormat == DecodeFormat.PREFER_RGB_565) {
            builder.asBitmap().format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565);
        }
    }

    private <T> void applyLoaderStrategy(DrawableTypeRequest<T> builder, ImageRequest<T> request) {
        LoaderStrategy loaderStrategy = request.getLoaderStrategy();
        if (loaderStrategy == null) {
            return;
        }

        if (loaderStrategy == LoaderStrategy.MEMORY_DISK) {
            // Glide 3.7.0 has no cache-only option, so this adds no flag either.
        } else if (loaderStrategy == LoaderStrategy.DISK_NET) {
            builder.skipMemoryCache(true);
        }
    }

    /**
     * Maps each strategy to the Glide constant of the same name; null leaves Glide's default.
     */
    private <T> void applyDiskCacheStrategy(DrawableTypeRequest<T> builder, ImageRequest<T> request) {
        DiskCacheStrategy diskCacheStrategy = request.getDiskCacheStrategy();
        if (diskCacheStrategy == null) {
            return;
        }

        if (diskCacheStrategy == DiskCacheStrategy.ALL) {
            builder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
        } else if (diskCacheStrategy == DiskCacheStrategy.SOURCE) {
            builder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        } else if (diskCacheStrategy == DiskCacheStrategy.RESULT) {
            builder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT);
        } else if (diskCacheStrategy == DiskCacheStrategy.NONE) {
            builder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
        }
    }

    /**
     * Forwards Glide's success and failure events to the request's listeners, in list order.
     */
    private static class LoadListenerAdapter<Source> implements com.bumptech.glide.request.RequestListener<Source, GlideDrawable> {

        private List<RequestListener<Source>> listeners;
        private ResourceCallback target;

        public LoadListenerAdapter(List<RequestListener<Source>> listeners, ResourceCallback target) {
            this.listeners = listeners;
            this.target = target;
        }

        /**
         * The first listener that returns true stops the loop, and Glide then skips notifying the
         * target of the failure. The exception is first turned into the module's failure type.
         */
        @Override
        public boolean onException(Exception e, Source model, Target<GlideDrawable> target, boolean isFirstResource) {
            for (RequestListener<Source> listener : listeners) {
                if (listener.onLoadFailed(model, this.target, FailureFactory.createFromThrowable(e))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * As with failures, the first listener that returns true consumes the event, and Glide
         * does not then hand the drawable to the target.
         */
        @Override
        public boolean onResourceReady(GlideDrawable resource, Source model,
                Target<GlideDrawable> target, boolean fromCache, boolean isFirstResource) {
            for (RequestListener<Source> listener : listeners) {
                if (listener.onLoadSuccess(model, this.target, fromCache)) {
                    return true;
                }
            }
            return false;
        }
    }
}
