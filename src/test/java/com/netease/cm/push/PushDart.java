package com.netease.cm.push;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: an engine with PushPlugin attached as GeneratedPluginRegistrant does, and Dart's side of channel "push". */
public class PushDart {
    public final FlutterEngine engine;

    public PushDart(Context context) {
        engine = new FlutterEngine(context);
        engine.getPlugins().add(new PushPlugin());
    }

    /** Calls a method of channel "push" as Dart, and gives its answer. */
    public Object call(String method) {
        final Object[] answer = {"no answer"};
        engine.getDartExecutor().dartInvokeMethod("push", new MethodCall(method, null), new MethodChannel.Result() {
            public void success(Object result) {
                answer[0] = result;
            }

            public void error(String code, String message, Object details) {
                answer[0] = "error " + code;
            }

            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        return answer[0];
    }

    /** The on_data requests Dart has got of a type, as {type, data} maps. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> onData(String type) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object message : engine.getDartExecutor().sentToDart("push")) {
            MethodCall call = (MethodCall) message;
            Map<String, Object> request = (Map<String, Object>) call.arguments;
            if ("on_data".equals(call.method) && type.equals(request.get("type"))) {
                found.add(request);
            }
        }
        return found;
    }

    /** Runs the main looper (and waits for other threads) until condition holds, for at most 10 s. */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void close() {
        engine.destroy();
    }
}
