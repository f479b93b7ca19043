/*
 * Receives the loaded image as a Drawable once the resource is ready.
 */
package com.netease.cm.core.module.image.internal;

import android.graphics.drawable.Drawable;

public interface ResourceCallback {

    void onResourceReady(Drawable drawable);
}
