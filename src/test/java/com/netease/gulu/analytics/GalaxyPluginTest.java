package com.netease.gulu.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.galaxy.Collector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class GalaxyPluginTest {
    private Collector collector;
    private FlutterEngine engine;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        collector = new Collector(app);
        Collector.init(app, "test-app");
        engine = new FlutterEngine(app);
        // as GeneratedPluginRegistrant registers it
        GalaxyPlugin.register(new ShimPluginRegistry(engine)
                .registrarFor("com.netease.gulu.analytics.GalaxyPlugin"));
    }

    @After
    public void tearDown() throws Exception {
        collector.shutdown();
    }

    @Test
    public void trackRecordsEventAndOtherMethodsAreNotImplemented() throws Exception {
        Result unknown = new Result();
        engine.getDartExecutor().dartInvokeMethod("ntes/galaxy", new MethodCall("flush", null), unknown);
        assertTrue(unknown.notImplemented);

        Result track = new Result();
        engine.getDartExecutor().dartInvokeMethod("ntes/galaxy", new MethodCall("track", args("tap", null)), track);

        JSONObject event = collector.awaitEvent("tap");
        assertEquals("home", event.getJSONObject("kv").getString("page"));
        assertFalse(event.has("du"));
        assertFalse(track.notImplemented);
    }

    @Test
    public void trackWithDurationRecordsEventWithDetail() throws Exception {
        engine.getDartExecutor().dartInvokeMethod("ntes/galaxy", new MethodCall("track", args("watch", 4200)), new Result());

        JSONObject event = collector.awaitEvent("watch");
        assertEquals(4200L, event.getLong("du"));
        assertEquals("home", event.getJSONObject("kv").getString("page"));
    }

    private static Map<String, Object> args(String name, Integer duration) {
        Map<String, Object> kv = new HashMap<>();
        kv.put("page", "home");
        Map<String, Object> args = new HashMap<>();
        args.put("n", name);
        args.put("kv", kv);
        if (duration != null) {
            args.put("du", duration);
        }
        return args;
    }

    private static class Result implements MethodChannel.Result {
        boolean notImplemented;

        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }
}
