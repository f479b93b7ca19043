/*
 * Hosts the Flutter UI and bridges it to native code over the interact_message channel. onCreate
 * builds the channel, registers two first-frame listeners and the push callback, then handles the
 * launch intent. When Flutter first draws, one listener fetches user info from Dart before
 * starting analytics and applying dynamic content. The other listener launches any gulu link found
 * on the clipboard. Incoming messages go to a fresh MessageRouter with an install-permission
 * handler. The install helper created for an install intent is shared by onActivityResult and that
 * handler. Gulu links left on the clipboard are cleared on pause, finish and destroy.
 */
package com.netease.gulu;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.netease.cm.core.CoreManager;
import com.netease.cm.push.PushPlugin;
import com.netease.galaxy.Analytics;
import com.netease.gulu.analytics.GalaxyHelper;
import com.netease.gulu.dynamic.DynamicManager;
import com.netease.gulu.preload.VideoPreloadController;
import com.netease.gulu.push.PushExtensionImpl;
import com.netease.gulu.upgrade.UpgradeManager;
import com.netease.gulu.util.ClipboardHelper;
import com.netease.gulu.util.InstallApkHelper;
import com.netease.gulu.util.SystemUtils;
import com.netease.gulu.video.ExoVideoPlayer;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterShellArgs;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FlutterActivity implements BasicMessageChannel.MessageHandler<Object> {
    /**
     * The same instance must be passed to removeCallback in onDestroy, so it is kept in a field.
     */
    private PushExtensionImpl pushExtension = new PushExtensionImpl();

    /**
     * Set only by startInstall, so it stays null until an install intent arrives; its users check
     * for null.
     */
    private InstallApkHelper installHelper;

    /**
     * Assigned in onCreate. requestUserInfo uses it without a null check, so that code relies on
     * onCreate running before the first frame.
     */
    BasicMessageChannel<Object> messageChannel;

    /**
     * Removes itself after the first frame, so user info, analytics start and dynamic apply run
     * once per registration.
     */
    private FlutterUiDisplayListener displayListener = new FlutterUiDisplayListener() {
        @Override
        public void onFlutterUiDisplayed() {
            Log.i("MainActivity", "mInitGalaxyListener onFlutterUiDisplayed");
            // Analytics setup waits for Dart's reply so that account and user agent are already in
            // UserSession.
            requestUserInfo(new Runnable() {
                @Override
                public void run() {
                    GalaxyHelper.init(BaseApplication.getInstance(), GalaxyHelper.appKey);
                    Analytics.startSession();
                    //首屏绘制完之后应用动态包
                    DynamicManager.getInstance().applyDynamicInfo();
                }
            });
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(MainActivity.this, R.color.app_tab_host_color)));
            }
            //首屏绘制完成后移除listener
            getFlutterEngine().getRenderer().removeIsDisplayingFlutterUiListener(displayListener);
        }

        @Override
        public void onFlutterUiNoLongerDisplayed() {

        }
    };

    /**
     * Stays registered until onDestroy, so the clipboard is checked each time the Flutter UI is
     * displayed again.
     */
    private FlutterUiDisplayListener schemaListener = new FlutterUiDisplayListener() {
        @Override
        public void onFlutterUiDisplayed() {
            Log.i("MainActivity", "mCheckSchemaListener onFlutterUiDisplayed");
            //处理scheme
            handleClipboard();
        }

        @Override
        public void onFlutterUiNoLongerDisplayed() {

        }
    };

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        GeneratedPluginRegistrant.registerWith(flutterEngine);

    }

    @Override
    public FlutterShellArgs getFlutterShellArgs() {
        // Lets DynamicManager adjust the shell arguments the engine starts with.
        return DynamicManager.getInstance()
                .wrapAotArgs(super.getFlutterShellArgs());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DynamicManager.getInstance().addAssets(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // layoutInDisplayCutoutMode exists only from API 28, hence the version check.
        if (Build.VERSION.SDK_INT >= 28) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);
        // The preloader reports its cache later; this hands it to the shared player once it
        // exists.
        VideoPreloadController.setCacheCreatedListener(new VideoPreloadController.CacheCreatedListener() {
            @Override
            public void onCacheCreated(Cache cache) {
                ExoVideoPlayer.getInstance(CoreManager.getContext()).setCache(cache);
            }
        });
        messageChannel = new BasicMessageChannel<>(getFlutterEngine().getDartExecutor(),
                "interact_message", StandardMessageCodec.INSTANCE);
        messageChannel.setMessageHandler(this);
        // 开始收集埋点
        Analytics.destroy();
        getFlutterEngine().getRenderer().addIsDisplayingFlutterUiListener(displayListener);
        getFlutterEngine().getRenderer().addIsDisplayingFlutterUiListener(schemaListener);
        PushPlugin.addCallback(pushExtension);
        // Only the launch intent is handled here; later intents arrive through onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    public void finish() {
        super.finish();
        clearClipboardScheme();
    }

    @Override
    protected void onDestroy() {
        clearClipboardScheme();
        PushPlugin.removeCallback(pushExtension);
        // displayListener normally removed itself after the first frame, so only schemaListener is
        // removed here.
        getFlutterEngine().getRenderer().removeIsDisplayingFlutterUiListener(schemaListener);
        super.onDestroy();
        UpgradeManager.getInstance().release();
        Analytics.pauseSession();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("MainActivity", "onNewIntent");
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        clearClipboardScheme();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (installHelper != null) {
            // Results from before any install intent are ignored because the helper is still null.
            installHelper.onActivityResult(requestCode, resultCode);
        }
    }

    /**
     * 接收外部app请求
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // A null action becomes "", because switching on a null String throws
        // NullPointerException.
        action = TextUtils.isEmpty(action) ? "" : action;
        switch (action) {
            case "action_install_apk":
                startInstall(intent);
                break;
            default:
                break;
        }
    }

    private void startInstall(Intent intent) {
        installHelper = new InstallApkHelper(this, intent);
        // When permission is needed, Dart is asked to show a dialog; its answer comes back as
        // upgrade_request_install_permission in createInteractHandler.
        if (installHelper.needsInstallPermission()) {
            sendMessage("InstallPermissionDialog", new HashMap<String, Object>());
        } else {
            installHelper.installApk();
        }
    }

    private void requestUserInfo(final Runnable callback) {
        Map<String, Object> message = new HashMap<>();
        message.put("messageName", "userinfo");
        message.put("params", new HashMap<String, Object>());
        // The reply callback runs the continuation whatever Dart returns, so analytics still
        // starts if the reply is not a Map.
        messageChannel.send(message, new BasicMessageChannel.Reply<Object>() {
            @Override
            public void reply(Object reply) {
                if (reply instanceof Map) {
                    Log.i("MainActivity", "GetUserInfo reply:" + reply);
                    Map data = (Map) reply;
                    // Each key is checked with instanceof, so a missing or non-string value leaves
                    // the stored value unchanged.
                    if (data.get("account") instanceof String) {
                        String account = (String) data.get("account");
                        UserSession.getInstance().setAccount(account);
                    }
                    if (data.get("useragent") instanceof String) {
                        String useragent = (String) data.get("useragent");
                        UserSession.getInstance().setUserAgent(useragent);
                        // The player preloader receives the user agent as stored in UserSession.
                        VideoPreloadController.setUserAgent(UserSession.getInstance().getUserAgent());
                    }
                }
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    private void clearClipboardScheme() {
        // Without the storage permission the clipboard is not read or cleared.
        if (SystemUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            String text = ClipboardHelper.getInstance().getText();
            if (isGuluScheme(text)) {
                ClipboardHelper.getInstance().clearClip();
            }
        }
    }

    private boolean isGuluScheme(String input) {
        return input != null && input.startsWith("gulu");
    }

    /**
     * Returns true only when a link was dispatched. The finally block runs on every path,
     * including the early return and exceptions, and clears a matching clip.
     */
    private boolean handleClipboard() {
        boolean isValid = false;
        try {
            if (!SystemUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.i("MainActivity", "handleClipboard has no permission!");
                return false;
            }
            String text = ClipboardHelper.getInstance().getText();
            Log.i("MainActivity", "handleClipboard text:" + text);
            if (isGuluScheme(text)) {
                PushPlugin.instance.dispatchSchemeLaunch(text);
                isValid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            clearClipboardScheme();
        }
        return isValid;
    }

    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
        // Messages that are not Maps, or that have an empty name, get no reply at all.
        if (message instanceof Map) {
            String messageName = (String) ((Map<String, Object>) message).get("messageName");
            Map<String, Object> params = (Map<String, Object>) ((Map<String, Object>) message).get("params");
            if (!TextUtils.isEmpty(messageName)) {
                // A new router is built for each message, so no routing state survives between
                // messages.
                MessageRouter router = new MessageRouter(MainActivity.this, createInteractHandler());
                router.handleMessage(messageName, params, reply);
            }
        }
    }

    public void sendMessage(String messageName, Map<String, Object> params) {
        // Messages sent before the channel exists, or without a name, are dropped silently.
        if (messageChannel != null && !TextUtils.isEmpty(messageName)) {
            Map<String, Object> message = new HashMap<>();
            message.put("messageName", messageName);
            message.put("params", params);
            // Sent without a reply handler, so Dart's answer is not observed.
            messageChannel.send(message);
        }
    }

    protected InteractListener createInteractHandler() {
        return new InteractListener() {
            @Override
            public void handleMessage(String messageName, Map<String, Object> params, BasicMessageChannel.Reply<Object> reply) {
                // The router has already run its own switch for this name; this listener only adds
                // the install-permission step.
                if ("upgrade_request_install_permission".equals(messageName)) {
                    if (params == null) {
                        return;
                    }
                    Object result = params.get("result");
                    // Only a Boolean true proceeds; a missing or false result does nothing.
                    if (result instanceof Boolean && (Boolean)result) {
                        if (installHelper != null) {
                            // The install-permission request is made only on Android O (API 26)
                            // and later.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                installHelper.requestInstallPermission();
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Matches the signature of InteractListener; MessageRouter implements it.
     */
    public interface MessageHandler {
        void handleMessage(String messageName, Map<String, Object> params, BasicMessageChannel.Reply<Object> reply);
    }
}
