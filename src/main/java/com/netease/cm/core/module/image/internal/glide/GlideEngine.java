package com.netease.cm.core.module.image.internal.glide;

import com.bumptech.glide.d_2;
import com.bumptech.glide.f.b.g;
import com.bumptech.glide.i;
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

    @Override
    public <Source> void execute(final ImageRequest<Source> request) {
        // This is null when the fragment or activity is no longer active, and then the load is
        // dropped.
        i requestManager = RequestManagerRetriever.getRequestManager(request.getContext());
        if (requestManager == null) {
            LogUtil.verbose("GlideEngine", "requestManager == null");
            return;
        }

        d_2<Source> builder = requestManager.a(request.getSource());
        if (builder == null) {
            LogUtil.verbose("GlideEngine", "request == null");
            return;
        }

        // Options are applied before the load-started notice is posted, and the target is attached
        // last.
        builder.a(request.getMaxSize());
        builder.d();

        dispatcher.applyOptions(builder, request);
        // The notice is posted to the main thread, so listeners see it after execute has returned.
        dispatcher.dispatchLoadStarted(request);

        ResourceCallback target = request.getTarget();
        // A skip-cache request always takes the image-view path, whatever kind of target it has.
        if (request.isSkipCache()) {
            builder.a(((ImageViewTarget) target).getImageView());
        } else {
            if (target instanceof ImageViewTarget) {
                builder.a(new com.bumptech.glide.f.b.d(((ImageViewTarget) target).getImageView()));
            } else {
                builder.a(new CallbackTarget(target));
            }
        }
    }

    private static class CallbackTarget extends g<com.bumptech.glide.load.resource.a.b_2> {

        private ResourceCallback callback;

        public CallbackTarget(ResourceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void a(com.bumptech.glide.load.resource.a.b_2 resource,
                com.bumptech.glide.f.a.d<? super com.bumptech.glide.load.resource.a.b_2> animation) {
            if (callback != null) {
                callback.onResourceReady(resource);
            }
        }

        /**
         * The callback is cleared here so that a resource arriving later is dropped by the null
         * check in a().
         */
        @Override
        public void f() {
            callback = null;
            super.f();
        }
    }

}
