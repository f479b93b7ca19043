// Stand-in for the Flutter embedding (not served): told when the Flutter UI starts and stops showing.
package io.flutter.embedding.engine.renderer;

public interface FlutterUiDisplayListener {
    void onFlutterUiDisplayed();

    void onFlutterUiNoLongerDisplayed();
}
