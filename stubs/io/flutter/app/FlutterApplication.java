// Stand-in for the Flutter embedding (not served): the host's Application base class; it starts no engine.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
