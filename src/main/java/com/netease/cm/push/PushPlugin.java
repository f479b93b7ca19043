/*
 * Flutter plugin on the "push" channel that carries push SDK events and launch data to Dart and
 * answers Dart queries for push IDs and vendor support. The static instance field decides routing:
 * while no plugin is constructed, dispatchOrCache keeps requests in cachedMessages. Once a plugin
 * is attached, it registers with the dispatcher and replays the cache after a delay. Every
 * outgoing message is a map with a type string and a data map, sent as the on_data method on the
 * main thread. initPush is separate static SDK setup that can run before any engine exists.
 */
package com.netease.cm.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.netease.push.newpush.PushCenter;
import com.netease.push.newpush.util.PushEnvUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushPlugin implements PushCallback, FlutterPlugin, MethodChannel.MethodCallHandler {
    //缓存消息，flutter 如果没有实时获取的化，就缓存
    private static final List<Map<String, Object>> cachedMessages = new ArrayList<>(1);
    /**
     * Set by the constructor and cleared on detach; when it is null, dispatchOrCache caches
     * instead of sending.
     */
    public static PushPlugin instance;
    private MethodChannel methodChannel;
    private Handler mainHandler;
    private Context context;

    public static void initPush(final Context context, String appkey, PushFlagsBuilder flags) {
        long versionCode = PushUtils.getVersionCode(context);
        if (!PushUtils.isVersionChanged(versionCode, context)) {
            PushCenter.getInstance().init(context, appkey, PushReceiverAdapter.class, flags.getFlags());
        }
        // Saved after the check, so the next launch compares against this run's version code.
        PushUtils.saveVersion(versionCode, context);
        Log.d("[Push][Android]", "PushPlugin#PushPlugin: init sdk");
        // resumePush runs 5000 ms later on the main looper, whatever thread called initPush.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("[Push][Android]", "PushPlugin#PushPlugin: start push");
                PushCenter.getInstance().resumePush(context);
            }
        }, 5000);
    }

    public void dispatchSchemeLaunch(String scheme) {
        // Null or empty schemes are dropped; otherwise the request has the same shape
        // AbsPushActivity builds for a launch URI.
        if (TextUtils.isEmpty(scheme)) {
            return;
        }
        Map<String, Object> request = new HashMap<>();
        request.put("type", "on_launch_scheme");
        Map<String, Object> data = new HashMap<>();
        data.put("scheme", scheme);
        request.put("data", data);
        dispatchOrCache(request);
    }

    public static void addCallback(PushCallback callback) {
        PushCallbackDispatcher.getInstance().addCallback(callback);
    }

    public static void removeCallback(PushCallback callback) {
        PushCallbackDispatcher.getInstance().removeCallback(callback);
    }

    /**
     * @return 如果没有实时分发就返回true 表示自己需要处理，否则false 表示数据已经无需处理
     */
    static boolean dispatchOrCache(Map<String, Object> request) {
        // Caching skips null or empty requests and any request equal to one already cached, so
        // repeated identical launches are kept once.
        if (instance == null) {
            if (request != null && !request.isEmpty() && !cachedMessages.contains(request)) {
                cachedMessages.add(request);
            }
        } else {
            instance.sendToFlutter(request);
        }
        // True exactly when no plugin exists, even if the request was skipped; for example, an
        // empty request with no plugin still returns true.
        return instance == null;
    }

    public PushPlugin() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Construction alone turns off caching, even before onAttachedToEngine sets the channel.
        instance = this;
    }

    private void sendToFlutter(final Map<String, Object> data) {
        // While the channel is null, or the data is null or empty, the message is discarded rather
        // than cached.
        if (methodChannel == null || data == null || data.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                methodChannel.invokeMethod("on_data", data);
            }
        });
    }

    private void flushCachedMessages() {
        Log.d("[Push][Android]", "PushPlugin#PushPlugin: cached message count" + cachedMessages.size());
        // The cache is replayed 2000 ms after attach: each entry is posted again through
        // sendToFlutter, then the list is cleared.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!cachedMessages.isEmpty()) {
                    for (int i = 0; i < cachedMessages.size(); i++) {
                        sendToFlutter(cachedMessages.get(i));
                    }
                    cachedMessages.clear();
                }
            }
        }, 2000);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Log.d("[Push][Android]", "PushPlugin#PushPlugin: onMethodCall -> " + call.method + "," + call.arguments);
        // For a method name not listed below, value stays null and no reply is sent; missing or
        // empty push IDs are answered with an empty string.
        Object value = null;
        switch (call.method) {
            case "push_id_ge_tui":
                value = PushCenter.getInstance().getGetuiId();
                if (TextUtils.isEmpty((String) value)) {
                    value = "";
                }
                break;
            case "push_id_jpush":
                value = PushCenter.getInstance().getJPushId();
                if (TextUtils.isEmpty((String) value)) {
                    value = "";
                }
                break;
            case "push_id_xiao_mi":
                value = PushCenter.getInstance().getXiaomiId();
                if (TextUtils.isEmpty((String) value)) {
                    value = "";
                }
                break;
            case "push_id_mei_zu":
                value = PushCenter.getInstance().getMeizuId();
                if (TextUtils.isEmpty((String) value)) {
                    value = "";
                }
                break;
            case "push_id_vivo":
                value = PushCenter.getInstance().getVivoId();
                if (TextUtils.isEmpty((String) value)) {
                    value = "";
                }
                break;
            case "push_support_hua_wei":
                value = PushEnvUtils.isHuawei(context);
                break;
            case "push_support_xiao_mi":
                value = PushEnvUtils.isXiaomi(context);
                break;
            case "push_support_oppo":
                value = PushEnvUtils.isOppo(context);
                break;
            case "push_support_mei_zu":
                value = PushEnvUtils.isMeizu(context);
                break;
            case "push_support_vivo":
                value = PushEnvUtils.isVivo(context);
                break;
        }
        if (value != null) {
            result.success(value);
        }
    }

    /**
     * Wraps the SDK payload as type on_receive_push with channel, parsed message and pass-through
     * flag; returning false lets the dispatcher continue to later listeners.
     */
    @Override
    public boolean onPushReceive(String type, Map<String, Object> data, boolean isThrough, Context context) {
        Map<String, Object> request = new HashMap<>();
        request.put("type", "on_receive_push");
        Map<String, Object> sdkPushData = new HashMap<>();
        sdkPushData.put("push_channel", type);
        sdkPushData.put("push_message", data);
        sdkPushData.put("push_is_through", isThrough);
        request.put("data", sdkPushData);
        sendToFlutter(request);
        return false;
    }

    @Override
    public boolean onPushClick(String type, Map<String, Object> data, Context context) {
        // Clicks are not forwarded to Flutter, and the returned false leaves them to other
        // listeners.
        return false;
    }

    @Override
    public boolean onReceivePushId(String type, String data, Context context) {
        // Known SDK channel constants are renamed to short lowercase names, for example CHANNEL_XM
        // becomes xiaomi; any other value is sent unchanged.
        switch (type) {
            case "CHANNEL_XM":
                type = "xiaomi";
                break;
            case "CHANNEL_HW":
                type = "huawei";
                break;
            case "CHANNEL_OPPO":
                type = "oppo";
                break;
            case "CHANNEL_MZ":
                type = "meizu";
                break;
            case "CHANNEL_VIVO":
                type = "vivo";
                break;
            case "CHANNEL_JPUSH":
                type = "jpush";
                break;
            case "CHANNEL_GT":
                type = "getui";
                break;
        }
        Map<String, Object> request = new HashMap<>();
        request.put("type", "on_push_id");
        Map<String, Object> sdkPushData = new HashMap<>();
        sdkPushData.put("push_channel", type);
        sdkPushData.put("push_id", data);
        request.put("data", sdkPushData);
        sendToFlutter(request);
        return false;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), "push");
        methodChannel.setMethodCallHandler(this);
        context = binding.getApplicationContext();
        // Registering with the dispatcher here means SDK events reach this plugin only while it is
        // attached.
        addCallback(this);
        flushCachedMessages();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing instance sends later launch data back into the cache until a new plugin is
        // constructed.
        instance = null;
        removeCallback(this);
    }
}
