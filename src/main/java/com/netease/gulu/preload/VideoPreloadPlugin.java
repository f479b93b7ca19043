/*
 * Serves the Flutter method channel "ntes/video_preload", forwarding "init" and "preload" to one
 * VideoPreloadController per plugin instance and answering any other method as not implemented.
 */
package com.netease.gulu.preload;

import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.List;

public class VideoPreloadPlugin implements MethodChannel.MethodCallHandler {
    private VideoPreloadController controller = new VideoPreloadController();

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "ntes/video_preload");
        channel.setMethodCallHandler(new VideoPreloadPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "init":
                // maxSize and segmentCount must be sent as integers, since they are unboxed into
                // int.
                int maxSize = call.argument("maxSize");
                Log.i("VideoPreloadPlugin", "VideoPreloadPlugin.onMethodCall init maxSize:" + maxSize);
                // Replies with the cache folder path, or null when no folder is available.
                result.success(controller.initCache(maxSize));
                break;
            case "preload":
                List<String> urls = call.argument("urls");
                int segmentCount = call.argument("segmentCount");
                Log.i("VideoPreloadPlugin", "VideoPreloadPlugin.onMethodCall preload list:" + urls+ "; segmentCount:" + segmentCount);
                controller.preloadUrls(urls, segmentCount);
                // Replies at once; the downloads themselves run later on the controller's preload
                // thread.
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
