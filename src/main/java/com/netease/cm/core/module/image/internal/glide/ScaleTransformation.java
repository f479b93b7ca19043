package com.netease.cm.core.module.image.internal.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.j;
import com.netease.cm.core.module.image.internal.BitmapProcessor;
import com.netease.cm.core.module.image.internal.Size;

public class ScaleTransformation implements com.bumptech.glide.load.f<Bitmap> {

    /**
     * 图片缩放器
     */
    private BitmapProcessor sizeCalculator;

    /**
     * BitmapPool
     */
    private com.bumptech.glide.load.engine.a.c bitmapPool;

    public ScaleTransformation(Context context, BitmapProcessor calculator) {
        this.sizeCalculator = calculator;
        this.bitmapPool = g_2.a(context).a();
    }

    /**
     * outWidth and outHeight are ignored. The output size comes only from the processor.
     */
    @Override
    public j<Bitmap> a(j<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap bitmap = resource.b();
        Size size = sizeCalculator.getTargetSize(bitmap);
        int width = size.getWidth();
        int height = size.getHeight();
        // The output is always ARGB_8888, whatever the source bitmap's format.
        Bitmap.Config config = Bitmap.Config.ARGB_8888;

        // 优先复用BitmapPool中的Bitmap
        Bitmap result = bitmapPool.a(width, height, config);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, config);
        }

        sizeCalculator.process(bitmap, result);
        // The result is wrapped with the same pool it came from.
        return com.bumptech.glide.load.resource.bitmap.c.a(result, bitmapPool);
    }

    /**
     * The id comes entirely from the processor.
     */
    @Override
    public String a() {
        return sizeCalculator.getId();
    }
}
