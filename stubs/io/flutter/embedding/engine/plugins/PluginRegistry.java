// Stand-in for the Flutter embedding (not served): an engine's plugins, and the activity-result,
// permission-result and view-destroy listeners that v1 plugins add through their Registrar.
package io.flutter.embedding.engine.plugins;

import android.content.Intent;

import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;
import io.flutter.plugin.common.PluginRegistry.ViewDestroyListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A class here holding listeners too; Flutter's is an interface keyed by plugin class, with
 * listeners on the activity binding.
 */
public class PluginRegistry {
    private final FlutterPlugin.FlutterPluginBinding binding;
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final List<ActivityResultListener> activityResultListeners = new ArrayList<>();
    private final List<RequestPermissionsResultListener> permissionsResultListeners = new ArrayList<>();
    private final List<ViewDestroyListener> viewDestroyListeners = new ArrayList<>();

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
    }

    /**
     * A plugin of a class already added is added and attached again; Flutter's engine registry
     * skips it with a warning.
     */
    public void add(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    /** Detaches every plugin, as when the engine is destroyed. */
    public void removeAll() {
        for (FlutterPlugin plugin : new ArrayList<>(plugins)) {
            plugins.remove(plugin);
            plugin.onDetachedFromEngine(binding);
        }
    }

    public void addActivityResultListener(ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    public void addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
        permissionsResultListeners.add(listener);
    }

    public void addViewDestroyListener(ViewDestroyListener listener) {
        viewDestroyListeners.add(listener);
    }

    /** Every listener hears it; true when one of them handled it. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (ActivityResultListener listener : new ArrayList<>(activityResultListeners)) {
            handled |= listener.onActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = false;
        for (RequestPermissionsResultListener listener : new ArrayList<>(permissionsResultListeners)) {
            handled |= listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        return handled;
    }

    public void onViewDestroy() {
        for (ViewDestroyListener listener : new ArrayList<>(viewDestroyListeners)) {
            listener.onViewDestroy(null);
        }
    }
}
