/*
 * Overlay control bar: a play button, a seek bar scaled 0 to 1000 and position and duration
 * labels, inflated from a layout and shown or hidden by tapping the view. Shown controls hide
 * themselves after three seconds unless a drag is under way. Player state is read through the
 * PlayerInfo set by setupReport, and user actions go out only to the registered ControlListeners,
 * which decide what the player does. Reads of that info are guarded by the attached flag or a null
 * check in some paths, so setupReport must come before the controls are tapped or dragged.
 */
package com.netease.cm.core.module.player.internal.video.component.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.cm.core.ResourceIds;
import com.netease.cm.core.module.player.Player2.PlayerInfo;
import com.netease.cm.core.module.player.Player2.PlayerOptions;
import com.netease.cm.core.module.player.internal.video.component.ControlComponent;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;

public class DefaultControlComp extends FrameLayout implements ControlComponent {
    private PlayerInfo playerInfo;
    private View controlRoot;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;
    private ImageView playButton;

    private ControlTouchListener touchListener;
    /**
     * Copy-on-write set: dispatch loops iterate a snapshot, and adding the same listener twice has
     * no effect.
     */
    private CopyOnWriteArraySet<ControlListener> listeners;

    /**
     * Shared by formatTime, which clears the builder before each use so the formatter output holds
     * one time only.
     */
    private final StringBuilder formatBuilder;
    private final Formatter formatter;
    /**
     * Gates posting the hide task and reading player state in updatePlayButton.
     */
    private boolean attached;
    private boolean tracking;
    /**
     * Player position captured when a drag starts, sent as the start time of the seek and reset to
     * zero afterwards.
     */
    private long pendingSeekPosition;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisible(false);
        }
    };


    public DefaultControlComp(Context context) {
        this(context, null);
    }

    public DefaultControlComp(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultControlComp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view before any findViewById call below.
        LayoutInflater.from(context).inflate(getLayoutRes(), this);

        touchListener = new ControlTouchListener();
        listeners = new CopyOnWriteArraySet<>();

        controlRoot = findViewById(ResourceIds.Id.video_control_view_root);

        playButton = findViewById(ResourceIds.Id.video_control_btn);
        playButton.setOnClickListener(touchListener);
        seekBar = findViewById(ResourceIds.Id.video_control_progress_bar);
        seekBar.setOnSeekBarChangeListener(touchListener);
        // Progress runs from 0 to 1000; progressToPosition scales it against the duration.
        seekBar.setMax(1000);
        positionText = findViewById(ResourceIds.Id.video_control_position_text);
        durationText = findViewById(ResourceIds.Id.video_control_duration_text);

        // Starts hidden; at this point attached is false, so updatePlayButton returns early and
        // the still-unset player info is not read.
        setVisible(false);
        // Taps on the whole view, outside the play button, toggle the controls.
        setOnClickListener(touchListener);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    public void addListener(ControlListener listener) {
        listeners.add(listener);
    }

    /**
     * Showing restarts the three-second auto-hide; hiding cancels any pending hide.
     */
    public void setVisible(boolean visible) {
        controlRoot.setVisibility(visible ? VISIBLE : GONE);

        if (visible) {
            scheduleHide();
        } else {
            removeCallbacks(hideRunnable);
        }
        updatePlayButton();
        for (ControlListener listener : listeners) {
            listener.onVisibilityChanged(visible);
        }
    }

    public boolean isControlVisible() {
        return controlRoot.getVisibility() == VISIBLE;
    }

    protected int getLayoutRes() {
        return ResourceIds.Layout.core_video_control_view;
    }

    /**
     * Removing first keeps at most one hide pending; nothing is posted until the view is attached.
     */
    protected void scheduleHide() {
        removeCallbacks(hideRunnable);
        if (attached) {
            postDelayed(hideRunnable, 3000);
        }
    }

    @Override
    public void setupReport(PlayerInfo info) {
        playerInfo = info;
    }

    @Override
    public PlayerOptions getOptions() {
        return new ControlOptions();
    }

    /**
     * Shows the pause icon while playing and the start icon otherwise.
     */
    private void updatePlayButton() {
        if (!attached) {
            return;
        }
        boolean playing = playerInfo.isPlaying();
        playButton.setImageResource(playing ? ResourceIds.Drawable.core_video_control_view_btn_pause : ResourceIds.Drawable.core_video_control_view_btn_start);
    }

    /**
     * Example: duration 120000 ms and progress 250 give 120000 * 250 / 1000 = 30000 ms.
     */
    private long progressToPosition(int progress) {
        return playerInfo.getDuration() * progress / 1000;
    }

    /**
     * Rounds to the nearest second, then formats minutes and seconds: 65499 ms gives (65499 + 500)
     * / 1000 = 65 seconds, shown as 01:05.
     */
    private String formatTime(long time) {
        long totalSeconds = (time + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60;
        formatBuilder.setLength(0);
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private class ControlTouchListener implements OnClickListener, SeekBar.OnSeekBarChangeListener {

        @Override
        public void onClick(View v) {
            // Asks listeners for the opposite of the current playing state and refreshes the icon.
            if (v == playButton) {
                for (ControlListener listener : listeners) {
                    listener.onPlayingChanged(!playerInfo.isPlaying());
                    updatePlayButton();
                }
            } else {
                // state 3: playback ended
                if (playerInfo.getState() != 3) {
                    setVisible(!isControlVisible());
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress events before setupReport are ignored because there is no player info to
            // read.
            if (playerInfo == null) {
                return;
            }
            // Only user drags update the label, showing the time under the thumb before the seek
            // is applied.
            if (fromUser) {
                positionText.setText(formatTime(progressToPosition(progress)));
            }
            for (ControlListener listener : listeners) {
                listener.onProgressChanged(playerInfo.getPosition(), fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The controls stay visible while the thumb is held.
            removeCallbacks(hideRunnable);
            tracking = true;
            pendingSeekPosition = playerInfo.getPosition();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing the thumb re-arms the auto-hide, then the seek goes out with its start and
            // target positions.
            scheduleHide();

            tracking = false;
            for (ControlListener listener : listeners) {
                listener.onSeek(pendingSeekPosition, progressToPosition(seekBar.getProgress()));
            }
            pendingSeekPosition = 0;
        }
    }

    private class ControlOptions implements PlayerOptions {

    }
}
