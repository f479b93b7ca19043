/*
 * Named bitmap transformation that reports an output Size for an input bitmap and writes from an
 * input into an output bitmap.
 */
package com.netease.cm.core.module.image.internal;

import android.graphics.Bitmap;

public interface BitmapProcessor {

    String getName();

    Size measure(Bitmap input);

    void copyInto(Bitmap input, Bitmap output);
}
