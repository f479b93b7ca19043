package com.netease.cm.push;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test rule: for each test, an engine with PushPlugin attached as GeneratedPluginRegistrant does,
 * and Dart's side of channel "push".
 */
public class PushDart extends ExternalResource {
    private FlutterEngine engine;

    @Override
    protected void before() {
        open();
    }

    @Override
    protected void after() {
        close();
    }

    public void open() {
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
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

    public void close() {
        engine.destroy();
    }
}
