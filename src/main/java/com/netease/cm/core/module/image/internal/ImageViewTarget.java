/*
 * ResourceCallback that shows a ready drawable in its ImageView through setImageDrawable.
 */
package com.netease.cm.core.module.image.internal;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewTarget implements ResourceCallback {

    private ImageView imageView;

    @Override
    public void onResourceReady(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
