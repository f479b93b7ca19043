/*
 * Component that shows playback controls and reports visibility, play toggles, progress and seeks
 * to its listeners.
 */
package com.netease.cm.core.module.player.internal.video.component;

public interface ControlComponent extends VideoComponent {
    interface ControlListener {
        void onVisibilityChanged(boolean visible);

        void onPlayingChanged(boolean start);

        void onProgressChanged(long currentTime, boolean seeking);

        void onSeek(long startTime, long seekTime);
    }
}
