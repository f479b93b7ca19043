// Stand-in for the Flutter embedding (not served): the registry that v1 plugins register through.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.view.FlutterNativeView;

public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    /**
     * Flutter's Registrar also has activeContext, textures, view, asset lookup, publish and more
     * listener kinds.
     */
    interface Registrar {
        Activity activity();

        /** The application context. */
        Context context();

        BinaryMessenger messenger();

        Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener);

        Registrar addActivityResultListener(ActivityResultListener listener);

        Registrar addViewDestroyListener(ViewDestroyListener listener);
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface ViewDestroyListener {
        boolean onViewDestroy(FlutterNativeView view);
    }
}
