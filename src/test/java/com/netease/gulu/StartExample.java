package com.netease.gulu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.android.FlutterActivityEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * The README's start: Robolectric creates BaseApplication from the manifest and launches
 * MainActivity, which configures the engine; this class then plays Dart's part over the Flutter
 * stand-in and prints what comes back. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // the analytics collector can't be had: point it at this machine (nothing listens there)
        com.netease.galaxy.GalaxyProvider.cachedUrl = "http://127.0.0.1:9/news/c";
        System.out.println("application: " + BaseApplication.getInstance().getClass().getName()
                + ", channel id " + UserSession.getInstance().getExtra());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        DartExecutor dart = FlutterActivityEngine.of(controller.get()).getDartExecutor();
        dart.setDartHandler("interact_message", (message, reply) -> {
            System.out.println("Java asks Dart: " + message);
            Map<String, Object> user = new HashMap<>();
            user.put("account", "reader@example.com");
            user.put("useragent", "gulu-example/1.0");
            reply.reply(AppDart.isUserInfo(message) ? user : null);
        });
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("first frame: account " + UserSession.getInstance().getAccount()
                + ", user agent " + UserSession.getInstance().getUserAgent());
        for (String name : new String[]{"get_channel_id", "system_deviceId", "video_download_data",
                "system_available_rom_size", "check_support_h265", "upgrade_download_progress"}) {
            Map<String, Object> message = new HashMap<>();
            message.put("messageName", name);
            message.put("params", new HashMap<String, Object>());
            dart.dartSendMessage("interact_message", message,
                    reply -> System.out.println(name + " -> " + reply));
        }
        controller.pause().stop().destroy();
    }
}
