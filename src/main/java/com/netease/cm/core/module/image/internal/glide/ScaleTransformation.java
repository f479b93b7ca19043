/*
 * Glide bitmap transformation that hands the pixel work to a BitmapProcessor. The processor first
 * gives the output size; an ARGB_8888 bitmap of that size is taken from Glide's pool or allocated,
 * the processor copies the source into it, and the result goes back as a pool-backed resource. The
 * processor's name is the transformation id, so it decides which cached results Glide reuses.
 */
package com.netease.cm.core.module.image.internal.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.netease.cm.core.module.image.internal.BitmapProcessor;
import com.netease.cm.core.module.image.internal.Size;

public class ScaleTransformation implements Transformation<Bitmap> {

    /**
     * 图片缩放器
     */
    private BitmapProcessor processor;

    /**
     * BitmapPool
     */
    private BitmapPool bitmapPool;

    public ScaleTransformation(Context context, BitmapProcessor processor) {
        this.processor = processor;
        // Reads the pool from the Glide singleton, so building this transformation initializes
        // Glide if it has not been initialized yet.
        this.bitmapPool = Glide.get(context).getBitmapPool();
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap bitmap = resource.get();
        Size size = processor.measure(bitmap);
        int width = size.getWidth();
        int height = size.getHeight();
        Bitmap.Config config = Bitmap.Config.ARGB_8888;

        // 优先复用BitmapPool中的Bitmap
        Bitmap result = bitmapPool.get(width, height, config);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, config);
        }

        processor.copyInto(bitmap, result);
        // Wrapping with the pool lets the bitmap go back to the pool when Glide releases the
        // resource.
        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public String getId() {
        // Two processors with the same name share cached transformed images, so a name must change
        // whenever the output would change.
        return processor.getName();
    }
}
