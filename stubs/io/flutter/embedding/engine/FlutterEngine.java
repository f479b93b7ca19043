// Stand-in for the Flutter embedding (not served): runs no Dart; it holds the messenger, the
// renderer's display state and the plugins, for the activity that owns it.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.renderer.FlutterRenderer;

public class FlutterEngine {
    private final Context applicationContext;
    private final Activity activity;
    private final String[] dartVmArgs;
    private final FlutterRenderer renderer = new FlutterRenderer();
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        this(context, new String[0]);
    }

    /** When context is an Activity, the engine belongs to it (see getActivity). */
    public FlutterEngine(Context context, String[] dartVmArgs) {
        Context app = context.getApplicationContext();
        this.applicationContext = app == null ? context : app;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.dartVmArgs = dartVmArgs;
        this.plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(applicationContext, dartExecutor));
    }

    public FlutterRenderer getRenderer() {
        return renderer;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** The activity that owns this engine, or null. */
    public Activity getActivity() {
        return activity;
    }

    /** The arguments the engine was started with. */
    public String[] getDartVmArgs() {
        return dartVmArgs.clone();
    }

    /**
     * Only the plugins are removed; Flutter's destroy also shuts down the native engine and its
     * Dart isolate.
     */
    public void destroy() {
        plugins.removeAll();
    }
}
