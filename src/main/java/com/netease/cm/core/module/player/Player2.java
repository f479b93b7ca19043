/*
 * Playback contract used by the video view: setters return the player so calls can be chained, and
 * PlayerInfo exposes state, position and duration for reading.
 */
package com.netease.cm.core.module.player;

import android.view.Surface;

public interface Player2 {
    interface PlayerOptions {

    }

    Player2 setOptions(PlayerOptions options);

    Player2 setSurface(Surface surface);

    Player2 setPlayWhenReady(boolean play);

    Player2 prepare();

    Player2 seekTo(long position);

    void stop();

    PlayerInfo getInfo();

    interface PlayerInfo {
        int getState();

        boolean isPlaying();

        long getPosition();

        long getDuration();
    }
}
