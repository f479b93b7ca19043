/*
 * Runs one ImageRequest through Glide. It resolves a RequestManager for the request's scope, turns
 * the source into a Glide request builder, and has GlideRequestConfigurer apply the request's
 * options and post the load-started notice. It then attaches a target: view targets get a Glide
 * ImageView target, and any other ResourceCallback is wrapped in CallbackTarget. If the scope is
 * no longer active, or Glide returns no builder, the request is dropped with only a verbose log.
 */
package com.netease.cm.core.module.image.internal.glide;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.netease.cm.core.log.LogUtil;
import com.netease.cm.core.module.image.internal.ImageRequest;
import com.netease.cm.core.module.image.internal.ImageViewTarget;
import com.netease.cm.core.module.image.internal.RequestExecutor;
import com.netease.cm.core.module.image.internal.ResourceCallback;

public class GlideEngine implements RequestExecutor {

    /**
     * 请求分发器
     */
    private GlideRequestConfigurer dispatcher = new GlideRequestConfigurer();

    /**
     * Builds and starts the Glide load for the request. All steps run in one pass, so the request
     * must be complete before this is called.
     */
    @Override
    public <Source> void execute(final ImageRequest<Source> request) {
        RequestManager requestManager = RequestManagerRetriever.getRequestManager(request.getContext());
        // A null manager means the fragment or activity behind the request is detached or
        // destroyed, so no load is started.
        if (requestManager == null) {
            LogUtil.verbose("GlideEngine", "requestManager == null");
            return;
        }

        // The model loader is chosen by the source's type; GlideHttpModule registers loaders for
        // GlideUrl and KeyGenerator sources.
        DrawableTypeRequest<Source> builder = requestManager.load(request.getSource());
        if (builder == null) {
            LogUtil.verbose("GlideEngine", "request == null");
            return;
        }

        // Options are applied before the load-started notice is posted, and the target is attached
        // last.
        // Glide 3.7.0 has no max-size option; maxSize is never set, so nothing is lost.
        builder.dontAnimate();

        dispatcher.applyOptions(builder, request);
        // The notice is posted to the main looper, so when execute runs on the main thread,
        // listeners see onLoadStarted only after into() below has run.
        dispatcher.dispatchLoadStarted(request);

        ResourceCallback target = request.getTarget();
        if (request.isSkipCache()) {
            builder.into(((ImageViewTarget) target).getImageView());
        } else {
            // An ImageView target lets Glide size the load from the view and clear it when the
            // view is reused; any other callback only receives the finished drawable.
            if (target instanceof ImageViewTarget) {
                builder.into(new GlideDrawableImageViewTarget(((ImageViewTarget) target).getImageView()));
            } else {
                builder.into(new CallbackTarget(target));
            }
        }
    }

    /**
     * Adapts a plain ResourceCallback to a Glide target, forwarding each ready drawable until
     * Glide destroys the target.
     */
    private static class CallbackTarget extends SimpleTarget<GlideDrawable> {

        private ResourceCallback callback;

        public CallbackTarget(ResourceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
            if (callback != null) {
                callback.onResourceReady(resource);
            }
        }

        /**
         * The callback is cleared here so that a resource arriving later is dropped by the null
         * check in onResourceReady().
         */
        @Override
        public void onDestroy() {
            callback = null;
            super.onDestroy();
        }
    }

}
