/*
 * Base contract: each component supplies player options and receives read access to player info.
 */
package com.netease.cm.core.module.player.internal.video.component;

import com.netease.cm.core.module.player.Player2;

public interface VideoComponent {
    Player2.PlayerOptions getOptions();

    void setupReport(Player2.PlayerInfo info);
}
