/*
 * Listener for one image load: told when it starts, then on success with a memory-cache flag, or
 * on failure with a Failure, each time receiving the model and the target.
 */
package com.netease.cm.core.module.image.internal;

import com.netease.cm.core.failure.Failure;

public interface RequestListener<Source> {

    void onLoadStarted();

    boolean onLoadSuccess(Source model, ResourceCallback cb, boolean isFromMemoryCache);

    boolean onLoadFailed(Source model, ResourceCallback cb, Failure reason);
}
