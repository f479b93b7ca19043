/*
 * Component that supplies the rendering Surface to its listeners.
 */
package com.netease.cm.core.module.player.internal.video.component;

import android.view.Surface;

public interface SurfaceComponent extends VideoComponent {
    interface SurfaceListener {
        void onSurfaceChanged(Surface surface);
    }
}
