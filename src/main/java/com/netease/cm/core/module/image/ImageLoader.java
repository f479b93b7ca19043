/*
 * Entry point that turns a string model into an image request builder for further configuration.
 */
package com.netease.cm.core.module.image;

import com.netease.cm.core.module.image.internal.ImageRequest;

public interface ImageLoader {

    ImageRequest.Builder<String> load(String model);
}
