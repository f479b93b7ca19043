/*
 * Display component: an aspect-ratio frame holding a full-size TextureView whose SurfaceTexture is
 * wrapped in a Surface and passed to every SurfaceListener. When the texture is destroyed,
 * listeners first receive null and then the Surface is released. Ratio changes go through setRatio
 * to the parent layout. This component supplies no player options and ignores player info.
 */
package com.netease.cm.core.module.player.internal.video.component.impl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.netease.cm.core.module.player.Player2.PlayerInfo;
import com.netease.cm.core.module.player.Player2.PlayerOptions;
import com.netease.cm.core.module.player.internal.video.AspectRatioFrameLayout;
import com.netease.cm.core.module.player.internal.video.component.SurfaceComponent;

import java.util.concurrent.CopyOnWriteArraySet;

public class DefaultDisplayComp extends AspectRatioFrameLayout implements SurfaceComponent {
    private SurfaceTextureCallback textureListener;
    /**
     * Copy-on-write set, so listeners added while a surface event is being sent do not disturb
     * that dispatch.
     */
    private CopyOnWriteArraySet<SurfaceListener> surfaceListeners;

    public DefaultDisplayComp(Context context) {
        this(context, null);
    }

    public DefaultDisplayComp(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultDisplayComp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureListener = new SurfaceTextureCallback();
        surfaceListeners = new CopyOnWriteArraySet<>();
        setupTextureView();
    }

    @Override
    public PlayerOptions getOptions() {
        return null;
    }

    @Override
    public void setupReport(PlayerInfo info) {

    }

    public void addSurfaceListener(SurfaceListener listener) {
        surfaceListeners.add(listener);
    }

    /**
     * A ratio of zero or less turns off aspect correction.
     */
    public void setRatio(float ratio) {
        setAspectRatio(ratio);
    }

    private void setupTextureView() {
        // The texture fills this frame, so the frame's ratio-corrected size becomes the video
        // size.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextureView textureView = new TextureView(getContext());
        textureView.setLayoutParams(params);
        textureView.setSurfaceTextureListener(textureListener);
        addView(textureView);
    }

    private void notifySurfaceChanged(Surface surface) {
        for (SurfaceListener listener : surfaceListeners) {
            listener.onSurfaceChanged(surface);
        }
    }

    private class SurfaceTextureCallback implements TextureView.SurfaceTextureListener {
        /**
         * The Surface built from the current texture, kept so it can be released when the texture
         * goes away.
         */
        private Surface current;

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // A new Surface is made each time a texture becomes available, for example after the
            // view is attached again.
            current = new Surface(surface);
            notifySurfaceChanged(current);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Listeners get null to drop the old surface, which is then released. Returning true
            // lets the TextureView release the SurfaceTexture itself.
            notifySurfaceChanged(null);
            if (current != null) {
                current.release();
                current = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }
}
