/*
 * Bridges a Flutter app to Android device queries over one BasicMessageChannel named
 * ntes/message/magic_box. register builds the single shared instance from a plugin registrar,
 * taking its context, activity and messenger, and makes that instance the channel's handler.
 * getInstance hands the instance to other native code and fails until register has run. Incoming
 * messages are maps of messageName and params, dispatched by name in onMessage and answered with
 * one reply value. sendMessage pushes the same map shape from native code to Dart.
 */
package com.netease.cm.magicbox;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MagicBoxChannel implements BasicMessageChannel.MessageHandler<Object> {

    /**
     * Set by register and replaced on each later call, so getInstance reaches only the latest
     * registrar's channel.
     */
    private static MagicBoxChannel instance;
    /**
     * Shared zero-length array used to report empty ABI lists on devices below Lollipop.
     */
    private static final String[] EMPTY_ARRAY = new String[0];
    private Context context;
    /**
     * Captured once at construction; NetworkPlugin treats the registrar's activity as possibly
     * null, and this field keeps whatever value it got.
     */
    private Activity activity;
    BasicMessageChannel channel;

    public static void register(PluginRegistry.Registrar registrar) {
        instance = new MagicBoxChannel(registrar);
    }

    /**
     * Throws rather than returning null, so callers such as NetworkPlugin's listeners fail at once
     * if register was skipped.
     */
    public static MagicBoxChannel getInstance() {
        if (instance == null) {
            throw new RuntimeException("MagicBoxChannel not register yet");
        }
        return instance;
    }

    private MagicBoxChannel(PluginRegistry.Registrar registrar) {
        context = registrar.context();
        activity = registrar.activity();
        // StandardMessageCodec carries maps, lists, strings, booleans and numbers, which is why
        // every reply below is built only from those types.
        channel = new BasicMessageChannel(registrar.messenger(), "ntes/message/magic_box", StandardMessageCodec.INSTANCE);
        // From here on, every message Dart sends on this channel name is delivered to onMessage.
        channel.setMessageHandler(this);
    }

    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
        // Requests take the form of a map holding messageName and params; other message types fall
        // through this check.
        if (message instanceof Map) {
            Map reqMap = (Map) message;
            String messageName = (String) reqMap.get("messageName");
            Map params = (Map) reqMap.get("params");
            // Stays null for unknown names and for actions that return nothing, so Dart receives
            // null in those cases.
            Object retVal = null;
            if (!TextUtils.isEmpty(messageName)) {
                switch (messageName) {
                    case "getAndroidDeviceInfo":
                        // The map is assigned to retVal before it is filled, so the reply sends
                        // this same object with all entries added below.
                        Map deviceInfo = new HashMap<>();
                        retVal = deviceInfo;
                        deviceInfo.put("board", Build.BOARD);
                        deviceInfo.put("bootloader", Build.BOOTLOADER);
                        deviceInfo.put("brand", Build.BRAND);
                        deviceInfo.put("device", Build.DEVICE);
                        deviceInfo.put("display", Build.DISPLAY);
                        deviceInfo.put("fingerprint", Build.FINGERPRINT);
                        deviceInfo.put("hardware", Build.HARDWARE);
                        deviceInfo.put("host", Build.HOST);
                        deviceInfo.put("id", Build.ID);
                        deviceInfo.put("manufacturer", Build.MANUFACTURER);
                        deviceInfo.put("model", Build.MODEL);
                        deviceInfo.put("product", Build.PRODUCT);
                        // The ABI lists exist only from API 21; older devices get empty lists, so
                        // Dart can read all three keys without checking.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            deviceInfo.put("supported32BitAbis", Arrays.asList(Build.SUPPORTED_32_BIT_ABIS));
                            deviceInfo.put("supported64BitAbis", Arrays.asList(Build.SUPPORTED_64_BIT_ABIS));
                            deviceInfo.put("supportedAbis", Arrays.asList(Build.SUPPORTED_ABIS));
                        } else {
                            deviceInfo.put("supported32BitAbis", Arrays.asList(EMPTY_ARRAY));
                            deviceInfo.put("supported64BitAbis", Arrays.asList(EMPTY_ARRAY));
                            deviceInfo.put("supportedAbis", Arrays.asList(EMPTY_ARRAY));
                        }
                        deviceInfo.put("tags", Build.TAGS);
                        deviceInfo.put("type", Build.TYPE);
                        deviceInfo.put("isRealDevice", !DeviceUtils.isEmulator());
                        deviceInfo.put("androidId", DeviceUtils.getAndroidId(context));
                        // version
                        Map versionInfo = new HashMap();
                        // These three Build.VERSION fields exist only from API 23, so on older
                        // devices the version map simply lacks those keys.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            versionInfo.put("baseOS", Build.VERSION.BASE_OS);
                            versionInfo.put("previewSdkInt", Build.VERSION.PREVIEW_SDK_INT);
                            versionInfo.put("securityPatch", Build.VERSION.SECURITY_PATCH);
                        }
                        versionInfo.put("codename", Build.VERSION.CODENAME);
                        versionInfo.put("incremental", Build.VERSION.INCREMENTAL);
                        versionInfo.put("release", Build.VERSION.RELEASE);
                        versionInfo.put("sdkInt", Build.VERSION.SDK_INT);
                        // The nested map holds seven entries on API 23 and later, and four on
                        // earlier devices.
                        deviceInfo.put("version", versionInfo);

                        deviceInfo.put("hasNotch", DeviceUtils.hasNotch(activity));
                        break;
                    case "getAddressIp":
                        retVal = DeviceUtils.getIpAddress();
                        break;
                    case "checkAppInstalled":
                        // params is read without a null check, so Dart must send a params map for
                        // this call.
                        String packageName = (String) params.get("packageName");
                        retVal = DeviceUtils.isAppInstalled(context, packageName);
                        break;
                    case "checkNetwork":
                        retVal = DeviceUtils.checkNetwork(context);
                        break;
                    case "isWifi":
                        retVal = DeviceUtils.isWifi(context);
                        break;
                    case "checkPermission":
                        // An empty permission name yields no result, so the reply is null.
                        String permission1 = (String) params.get("permission");
                        if (!TextUtils.isEmpty(permission1)) {
                            retVal = DeviceUtils.checkPermission(context, permission1);
                        }
                        break;
                    case "requestPermission":
                        String permission2 = (String) params.get("permission");
                        // The cast unboxes the decoded integer, so requestCode must arrive as a
                        // Dart int. The outcome comes back later as an onRequestPermissionsResult
                        // message from NetworkPlugin, not in this reply, which is null.
                        int requestCode2 = (int) params.get("requestCode");
                        DeviceUtils.requestPermission(activity, permission2, requestCode2);
                        break;
                    case "hideSoftKeyBoard":
                        DeviceUtils.hideSoftKeyboard(activity);
                        break;
                    case "gotoSystemSetting":
                        String permission3 = (String) params.get("permission");
                        int requestCode3 = (int) params.get("requestCode");
                        // This also replies null; NetworkPlugin's activity-result listener later
                        // sends onRequestPermissionsResult carrying only this requestCode.
                        DeviceUtils.gotoSystemSetting(activity, permission3, requestCode3);
                        break;
                }
            }
            // Replies once for each map message, including ones with unknown or empty names.
            reply.reply(retVal);
        }

    }

    /**
     * A one-way push to Dart in the same shape as requests. Nothing is sent when the channel is
     * null or the name is empty, and params may be null. No reply callback is passed, so any
     * answer from Dart is ignored.
     */
    public void sendMessage(String messageName, Map<String, Object> params) {
        if (channel != null) {
            if (!TextUtils.isEmpty(messageName)) {
                Map reqMap = new HashMap<>();
                reqMap.put("messageName", messageName);
                reqMap.put("params", params);
                channel.send(reqMap);
            }
        }
    }
}
