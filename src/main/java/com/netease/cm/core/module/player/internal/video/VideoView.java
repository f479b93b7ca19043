/*
 * Video container that joins a Player2 to view components: bind() stores the player and adds
 * default display, control and status components, keyed by type in a SparseArray. Each added
 * component receives the player's info for reading state, and its options are handed to the
 * player. One inner listener receives surface, seek, play and restart events from the components
 * and forwards them to the player. Detaching drops every component and child view; reattaching
 * rebuilds the defaults when a player is still bound.
 */
package com.netease.cm.core.module.player.internal.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.cm.core.module.player.Player2;
import com.netease.cm.core.module.player.internal.video.component.ControlComponent;
import com.netease.cm.core.module.player.internal.video.component.StatusComponent;
import com.netease.cm.core.module.player.internal.video.component.SurfaceComponent;
import com.netease.cm.core.module.player.internal.video.component.VideoComponent;
import com.netease.cm.core.module.player.internal.video.component.impl.DefaultControlComp;
import com.netease.cm.core.module.player.internal.video.component.impl.DefaultDisplayComp;
import com.netease.cm.core.module.player.internal.video.component.impl.DefaultStatusComp;
import com.netease.cm.core.utils.CheckUtils;

public class VideoView extends FrameLayout {
    private Player2 player;

    /**
     * Components keyed by type; the defaults use 1 for display, 2 for control and 3 for status.
     */
    private SparseArray<VideoComponent> components;
    private ComponentListener listener;

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(android.R.color.black);
        listener = new ComponentListener();
        components = new SparseArray<>();
    }

    /**
     * Binds the player, then adds the default components, which need it.
     */
    public void bind(Player2 player) {
        this.player = player;
        initComponents();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Components cleared at detach are built again on reattach for the bound player.
        if (player != null && components.size() == 0) {
            initComponents();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Emptying the map is what lets onAttachedToWindow detect that the defaults must be built
        // again.
        components.clear();
        removeAllViews();
        super.onDetachedFromWindow();
    }

    public void addComponent(int type, VideoComponent component) {
        // Fails fast when no player is bound, since the lines below need it.
        CheckUtils.requireNonNull(player, "在设置组件前请先调用bind()方法绑定播放器");
        // Only components that are views are added to the layout, each filling the whole
        // container.
        if (component instanceof View) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView((View) component, params);
        }
        components.put(type, component);
        component.setupReport(player.getInfo());
        // The display component returns null options, so the player can receive null here.
        player.setOptions(component.getOptions());
    }

    /**
     * FrameLayout draws children in the order added, so the display sits at the bottom, controls
     * above it and status views on top.
     */
    protected void initComponents() {
        initDisplayComponent();
        initControlComponent();
        initStatusComponent();
    }

    protected void initDisplayComponent() {
        DefaultDisplayComp component = new DefaultDisplayComp(getContext());
        component.addSurfaceListener(listener);
        addComponent(1, component);
    }

    protected void initControlComponent() {
        DefaultControlComp component = new DefaultControlComp(getContext());
        component.addListener(listener);
        addComponent(2, component);
    }

    protected void initStatusComponent() {
        DefaultStatusComp component = new DefaultStatusComp(getContext());
        component.addStatusListener(listener);
        addComponent(3, component);
    }

    /**
     * Single bridge from component callbacks to the player; each call is skipped while no player
     * is bound.
     */
    private class ComponentListener implements ControlComponent.ControlListener, SurfaceComponent.SurfaceListener, StatusComponent.StatusListener {
        @Override
        public void onVisibilityChanged(boolean visible) {

        }

        @Override
        public void onSeek(long startTime, long seekTime) {
            if (player != null) {
                player.seekTo(seekTime);
            }
        }

        @Override
        public void onProgressChanged(long currentTime, boolean requested) {

        }

        @Override
        public void onPlayingChanged(boolean start) {
            if (player != null) {
                player.setPlayWhenReady(start);
            }
        }

        @Override
        public void onSurfaceChanged(Surface surface) {
            if (player != null) {
                player.setSurface(surface);
            }
        }

        @Override
        public void onRestartClicked() {
            // Restart stops, prepares again, then seeks to the start, in that order, so the seek
            // applies to the freshly prepared playback.
            if (player != null) {
                player.stop();
                player.prepare();
                player.seekTo(0);
            }
        }
    }
}
