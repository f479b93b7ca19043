/*
 * FrameLayout that, once given a positive aspect ratio, shrinks one measured side so width divided
 * by height matches that ratio. A ratio of zero or less, the default, leaves normal FrameLayout
 * measuring untouched.
 */
package com.netease.cm.core.module.player.internal.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
    private float aspectRatio;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(float aspectRatio) {
        // Only a real change triggers a new layout pass.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (aspectRatio <= 0) {
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float viewRatio = width / (float) height;
        // Positive means the target is wider than the measured box, so height must shrink;
        // negative means width must shrink.
        float aspectDiff = aspectRatio / viewRatio - 1;

        // Within one percent the measured size is kept, which avoids a second measure pass.
        if (Math.abs(aspectDiff) <= 0.01f) {
            return;
        }

        // Example: ratio 16/9 in a 1080 by 1080 box gives viewRatio 1 and aspectDiff about 0.78,
        // so height becomes (int) (1080 / 1.778) = 607.
        if (aspectDiff > 0) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height * aspectRatio);
        }
        // Measures again with both sides fixed so children are laid out at the corrected size.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
