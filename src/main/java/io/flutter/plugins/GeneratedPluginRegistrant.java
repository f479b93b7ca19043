/*
 * One static call wires every listed plugin into the given engine, with one ShimPluginRegistry
 * shared by the v1 plugins.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * Registers the app's plugins with an engine, each as a plugin of its kind: FlutterPlugins are
 * added to the engine, v1 plugins get a Registrar from the engine's shim registry.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        // This single shim registry wraps the engine for all the v1 plugins below, and each gets a
        // Registrar under its own class name.
        ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
        // PushPlugin is the only embedding FlutterPlugin here, and it is added straight to the
        // engine's plugin set.
        flutterEngine.getPlugins().add(new com.netease.cm.push.PushPlugin());
        com.netease.cm.login.LoginPlugin.registerWith(shimPluginRegistry.registrarFor("com.netease.cm.login.LoginPlugin"));
        com.netease.gulu.preload.VideoPreloadPlugin.registerWith(shimPluginRegistry.registrarFor("com.netease.gulu.preload.VideoPreloadPlugin"));
        // These plugins expose register rather than registerWith, but each still receives the
        // Registrar for its own class name.
        com.netease.gulu.analytics.GalaxyPlugin.register(shimPluginRegistry.registrarFor("com.netease.gulu.analytics.GalaxyPlugin"));
        com.netease.gulu.encrypt.EncryptPlugin.register(shimPluginRegistry.registrarFor("com.netease.gulu.encrypt.EncryptPlugin"));
        com.netease.gulu.media.MediaPlugin.register(shimPluginRegistry.registrarFor("com.netease.gulu.media.MediaPlugin"));
        com.netease.cm.magicbox.NetworkPlugin.register(shimPluginRegistry.registrarFor("com.netease.cm.magicbox.NetworkPlugin"));
    }
}
