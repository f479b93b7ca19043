/*
 * Runs an ImageRequest of any source type; ImageRequest.start calls this method.
 */
package com.netease.cm.core.module.image.internal;

public interface RequestExecutor {

    <Source> void execute(ImageRequest<Source> request);
}
