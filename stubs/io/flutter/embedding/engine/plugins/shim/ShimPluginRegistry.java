// Stand-in for the Flutter embedding (not served): gives v1 plugins a Registrar bound to an engine.
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

public class ShimPluginRegistry implements PluginRegistry {
    private final FlutterEngine engine;

    public ShimPluginRegistry(FlutterEngine engine) {
        this.engine = engine;
    }

    /** A Registrar with the engine's messenger, application context and owning activity. */
    @Override
    public Registrar registrarFor(String pluginKey) {
        // pluginKey is ignored, so a key may be used twice; Flutter's ShimPluginRegistry throws
        // IllegalStateException for a key already in use.
        return new Registrar() {
            @Override
            public Activity activity() {
                return engine.getActivity();
            }

            @Override
            public Context context() {
                return engine.getApplicationContext();
            }

            @Override
            public BinaryMessenger messenger() {
                return engine.getDartExecutor();
            }

            @Override
            public Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
                engine.getPlugins().addRequestPermissionsResultListener(listener);
                return this;
            }

            @Override
            public Registrar addActivityResultListener(ActivityResultListener listener) {
                engine.getPlugins().addActivityResultListener(listener);
                return this;
            }

            @Override
            public Registrar addViewDestroyListener(ViewDestroyListener listener) {
                engine.getPlugins().addViewDestroyListener(listener);
                return this;
            }
        };
    }
}
