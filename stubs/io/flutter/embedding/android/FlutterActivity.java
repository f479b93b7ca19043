// Stand-in for the Flutter embedding (not served): an Activity that creates and owns a FlutterEngine,
// reports the UI as displayed once resumed, and hands activity and permission results to plugins.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterShellArgs;

import java.util.ArrayList;

public class FlutterActivity extends Activity {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FlutterEngine flutterEngine;
    /** Stands for the first frame after the activity shows. */
    private final Runnable firstFrame = new Runnable() {
        @Override
        public void run() {
            flutterEngine.getRenderer().setDisplayingFlutterUi(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Flutter's, no FlutterView is created or set as content, so the activity shows
        // nothing.
        flutterEngine = new FlutterEngine(this, getFlutterShellArgs().toArray());
        configureFlutterEngine(flutterEngine);
    }

    protected FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** Registers nothing itself; subclasses register their plugins here. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The arguments the engine is created with; none by default. */
    public FlutterShellArgs getFlutterShellArgs() {
        // Flutter's FlutterActivity reads these arguments from the launching intent's extras
        // instead.
        return new FlutterShellArgs(new ArrayList<String>());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainHandler.post(firstFrame);
    }

    @Override
    protected void onStop() {
        mainHandler.removeCallbacks(firstFrame);
        flutterEngine.getRenderer().setDisplayingFlutterUi(false);
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        flutterEngine.getPlugins().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        flutterEngine.getPlugins().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The view goes with the activity: view-destroy listeners hear it, then the plugins are detached. */
    @Override
    protected void onDestroy() {
        mainHandler.removeCallbacks(firstFrame);
        flutterEngine.getPlugins().onViewDestroy();
        flutterEngine.destroy();
        super.onDestroy();
    }
}
