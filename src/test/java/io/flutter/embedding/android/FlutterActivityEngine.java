/*
 * Sits in FlutterActivity's package because protected members are reachable from the same package,
 * which is what lets of call getFlutterEngine.
 */
package io.flutter.embedding.android;

import io.flutter.embedding.engine.FlutterEngine;

/** Test helper: the engine of a FlutterActivity, whose getter is protected. */
public class FlutterActivityEngine {
    public static FlutterEngine of(FlutterActivity activity) {
        return activity.getFlutterEngine();
    }
}
