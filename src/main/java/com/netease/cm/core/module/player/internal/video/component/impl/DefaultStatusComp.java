/*
 * Status overlay that maps player states to views: state 1 to the loading view and state 3 to the
 * end view, both found in the inflated layout. setStatus hides every mapped view and then shows
 * the one for the given state, if any. The restart button hides all status views and notifies each
 * StatusListener. It supplies its own options object and ignores player info.
 */
package com.netease.cm.core.module.player.internal.video.component.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.cm.core.ResourceIds;
import com.netease.cm.core.module.player.Player2.PlayerInfo;
import com.netease.cm.core.module.player.Player2.PlayerOptions;
import com.netease.cm.core.module.player.internal.video.component.StatusComponent;

import java.util.concurrent.CopyOnWriteArraySet;

public class DefaultStatusComp extends FrameLayout implements StatusComponent {
    private RestartClickListener restartClickListener;

    /**
     * Status views keyed by player state; only states 1 and 3 are mapped.
     */
    private SparseArray<View> statusViews;

    /**
     * Copy-on-write set of restart listeners; a duplicate add is ignored.
     */
    private CopyOnWriteArraySet<StatusListener> statusListeners;

    public DefaultStatusComp(Context context) {
        this(context, null);
    }

    public DefaultStatusComp(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultStatusComp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view before the lookups below.
        LayoutInflater.from(context).inflate(getLayoutRes(), this);
        restartClickListener = new RestartClickListener();
        statusListeners = new CopyOnWriteArraySet<>();
        statusViews = new SparseArray<>();
        // state 1: loading, state 3: ended
        statusViews.put(1, findViewById(ResourceIds.Id.video_status_loading));
        statusViews.put(3, findViewById(ResourceIds.Id.video_status_end));
        findViewById(ResourceIds.Id.video_status_restart_btn).setOnClickListener(restartClickListener);
    }

    protected int getLayoutRes() {
        return ResourceIds.Layout.core_video_status_view;
    }

    @Override
    public PlayerOptions getOptions() {
        return new StatusOptions();
    }

    @Override
    public void setupReport(PlayerInfo info) {

    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    /**
     * A state with no mapped view, such as 2, leaves every status view hidden.
     */
    public void setStatus(int state) {
        hideAllStatusViews();
        View statusView = statusViews.get(state);
        if (statusView != null) {
            statusView.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides every mapped view by walking the SparseArray by index.
     */
    public void hideAllStatusViews() {
        int size = statusViews.size();
        for (int i = 0; i < size; i++) {
            statusViews.valueAt(i).setVisibility(GONE);
        }
    }

    private class RestartClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the restart button triggers a restart, even though this listener checks the
            // view id.
            if (v.getId() == ResourceIds.Id.video_status_restart_btn) {
                hideAllStatusViews();
                // Views are hidden before listeners run, so the end screen is gone when playback
                // restarts.
                for (StatusListener listener : statusListeners) {
                    listener.onRestartClicked();
                }
            }
        }
    }

    private class StatusOptions implements PlayerOptions {

    }
}
