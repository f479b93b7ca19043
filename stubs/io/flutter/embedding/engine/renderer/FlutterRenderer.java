// Stand-in for the Flutter embedding (not served): draws nothing; its owner says when the UI shows, and listeners hear it.
package io.flutter.embedding.engine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no surface and draws nothing; only setDisplayingFlutterUi changes the state, where Flutter's
 * renderer follows the engine's frames.
 */
public class FlutterRenderer {
    private final List<FlutterUiDisplayListener> listeners = new ArrayList<>();
    private boolean displaying;

    /** A listener added while the UI shows hears onFlutterUiDisplayed at once. */
    public void addIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
        listeners.add(listener);
        if (displaying) {
            listener.onFlutterUiDisplayed();
        }
    }

    public void removeIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
        listeners.remove(listener);
    }

    /** Called by FlutterActivity; listeners hear only a change, and may remove themselves meanwhile. */
    public void setDisplayingFlutterUi(boolean displaying) {
        if (this.displaying == displaying) {
            return;
        }
        this.displaying = displaying;
        for (FlutterUiDisplayListener listener : new ArrayList<>(listeners)) {
            if (displaying) {
                listener.onFlutterUiDisplayed();
            } else {
                listener.onFlutterUiNoLongerDisplayed();
            }
        }
    }
}
