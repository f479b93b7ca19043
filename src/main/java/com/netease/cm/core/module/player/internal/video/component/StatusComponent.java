/*
 * Component that reports restart requests to its listeners.
 */
package com.netease.cm.core.module.player.internal.video.component;

public interface StatusComponent extends VideoComponent {
    interface StatusListener {
        void onRestartClicked();
    }
}
