/*
 * Failure subtype for image loading, which same-package code builds from a cause or a message.
 */
package com.netease.cm.core.failure;

import com.netease.cm.core.module.image.internal.ResourceCallback;

public class ImageFailure extends Failure {

    ImageFailure(Throwable cause) {
        super(cause);
    }

    ImageFailure(String message) {
        super(message);
    }

    ImageFailure(ResourceCallback cb, Object model) {
        super("");
    }
}
