/*
 * Watches connectivity changes, soft-keyboard visibility and permission or activity results on the
 * native side, and reports each to Dart as a message through the shared MagicBoxChannel. register
 * creates that channel first, then builds the plugin. The plugin's constructor registers a
 * connectivity receiver, attaches a layout listener when an activity exists, and adds the two
 * result listeners. When the Flutter view is destroyed, dispose unregisters the receiver and
 * detaches the keyboard listener.
 */
package com.netease.cm.magicbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewTreeObserver;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterNativeView;

import java.util.HashMap;
import java.util.Map;

public class NetworkPlugin {

    Context context;
    NetworkReceiver networkReceiver;
    /**
     * Null when the registrar had no activity; dispose checks for that.
     */
    KeyboardListener keyboardListener;

    public NetworkPlugin(PluginRegistry.Registrar registrar) {
        context = registrar.context();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        // Registered on the registrar's context and paired with unregisterReceiver in dispose.
        context.registerReceiver(networkReceiver, filter);

        // An engine with no activity, such as a background one, has no window to watch.
        if (registrar.activity() != null) {
            keyboardListener = new KeyboardListener(registrar.activity());
        }

        registrar.addRequestPermissionsResultListener(new PluginRegistry.RequestPermissionsResultListener() {
            @Override
            public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                Map map = new HashMap();
                map.put("requestCode", requestCode);
                // True only if at least one result came back and the first is granted; an empty
                // array, as when the request is cancelled, yields false.
                map.put("hasPermission", grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                MagicBoxChannel.getInstance().sendMessage("onRequestPermissionsResult", map);
                // Returning false reports the result as not consumed, which leaves it for other
                // listeners.
                return false;
            }
        });
        registrar.addActivityResultListener(new PluginRegistry.ActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                Map map = new HashMap();
                map.put("requestCode", requestCode);
                // Sends the same message name as the permission callback but with no hasPermission
                // entry, so Dart gets no grant status from this path.
                MagicBoxChannel.getInstance().sendMessage("onRequestPermissionsResult", map);
                return false;
            }
        });
    }

    public static void register(PluginRegistry.Registrar registrar) {
        // Creates the channel before the plugin, so getInstance succeeds when the receiver and
        // listeners later fire.
        MagicBoxChannel.register(registrar);
        final NetworkPlugin plugin = new NetworkPlugin(registrar);
        registrar.addViewDestroyListener(new PluginRegistry.ViewDestroyListener() {
            @Override
            public boolean onViewDestroy(FlutterNativeView flutterNativeView) {
                // Returning false does not ask to keep the native view.
                plugin.dispose();
                return false;
            }
        });
    }

    void dispose() {
        context.unregisterReceiver(networkReceiver);
        if (keyboardListener != null) {
            keyboardListener.detach();
        }
    }

    class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the active network afresh on each broadcast instead of using the intent's
            // extras.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // 0 means no usable network or a type other than mobile or Wi-Fi, such as Ethernet; 1
            // is mobile and 2 is Wi-Fi.
            int state = 0;
            if (info != null && info.isAvailable()) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        state = 1;
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        state = 2;
                        break;
                }
            }
            Map map = new HashMap();
            map.put("networkStatus", state);
            MagicBoxChannel.getInstance().sendMessage("network", map);
        }
    }

    class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Holds the last reported state. It starts false, so the first layout with the keyboard
         * shown sends a message and a hidden keyboard sends nothing.
         */
        boolean keyboardVisible = false;

        KeyboardListener(Activity activity) {
            decorView = activity.getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        private View decorView;

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            //获取当前页面窗口的显示范围
            decorView.getWindowVisibleDisplayFrame(r);
            int screenHeight = decorView.getRootView().getHeight();
            // Everything below the visible frame's bottom edge counts as covered. For example, a
            // 2000 px root view with r.bottom at 1200 gives 800, above the 300 px threshold, so
            // the keyboard counts as visible.
            double keyboardHeight = screenHeight - r.bottom;
            boolean keyboardVisibleTemp = keyboardHeight > (screenHeight * 0.15);
            // Layout callbacks fire often, so only a change of state is sent to Dart.
            if (keyboardVisibleTemp != keyboardVisible) {
                keyboardVisible = keyboardVisibleTemp;
                Map map = new HashMap();
                map.put("keyboardStatus", keyboardVisible);
                MagicBoxChannel.getInstance().sendMessage("keyboard", map);
            }
        }

        void detach() {
            // Removes this listener from the decor view's observer and then drops the view
            // reference.
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            decorView = null;
        }
    }

}
