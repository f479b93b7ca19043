/*
 * Stands in for the Dart side of the app in Robolectric tests. The constructor points analytics at
 * an unused local address and creates MainActivity. It then registers a handler on
 * "interact_message" that answers "userinfo" requests, starts and resumes the activity and drains
 * the main looper, so tests begin with the plugins attached. Messages go out through send as
 * {messageName, params} maps, and method calls go out through call. Both write their answer into a
 * one-slot array, so the immediate versions return NO_REPLY when nothing came during the call,
 * while await keeps looping until an answer arrives. What Java sent back is read from the
 * executor's history by sentToDart and onPushData.
 */
package com.netease.gulu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.flutter.embedding.android.FlutterActivityEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: MainActivity launched as Android does, with the plugins its engine registers, and
 * Dart's part: on "interact_message" it answers the "userinfo" request with {@link #userInfo}, sends
 * {messageName, params} and reads what Java sent; on the plugins' channels it calls methods.
 */
public class AppDart {
    /**
     * A marker unlike any real reply, null included; await compares against it by identity.
     */
    public static final Object NO_REPLY = "no reply";
    /**
     * The handler reads this field at each request, so a test may change it after construction.
     */
    public Object userInfo;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final DartExecutor dart;

    public AppDart(Object userInfo) {
        this.userInfo = userInfo;
        // the analytics collector can't be had: point it at this machine (nothing listens there)
        com.netease.galaxy.GalaxyProvider.cachedUrl = "http://127.0.0.1:9/news/c";
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        dart = FlutterActivityEngine.of(activity).getDartExecutor();
        // Registered after create but before start and resume, so a "userinfo" request made while
        // starting is already answered; any other message gets a null reply.
        dart.setDartHandler("interact_message", (message, reply) -> reply.reply(isUserInfo(message) ? this.userInfo : null));
        controller.start().resume();
        // Runs whatever start and resume posted to the main looper before the constructor returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a message as Dart; gives the reply that came at once, or NO_REPLY. */
    public Object send(String name, Map<String, Object> params) {
        // The single-element array lets the reply lambda write the result; it stays NO_REPLY if
        // the reply comes later.
        Object[] answer = {NO_REPLY};
        send(name, params, answer);
        return answer[0];
    }

    /** Sends a message as Dart; its reply, when it comes, lands in answer[0]. */
    public void send(String name, Map<String, Object> params, Object[] answer) {
        send("interact_message", name, params, answer);
    }

    /** Sends a {messageName, params} message on a channel as Dart; gives the reply that came at once, or NO_REPLY. */
    public Object send(String channel, String name, Map<String, Object> params) {
        Object[] answer = {NO_REPLY};
        send(channel, name, params, answer);
        return answer[0];
    }

    private void send(String channel, String name, Map<String, Object> params, Object[] answer) {
        Map<String, Object> message = new HashMap<>();
        message.put("messageName", name);
        message.put("params", params);
        // params is put in exactly as given, null included; the reply callback may run during this
        // call or later.
        dart.dartSendMessage(channel, message, reply -> answer[0] = reply);
    }

    /** The messages of a name that Java sent to Dart on "interact_message". */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> sentToDart(String name) {
        List<Map<String, Object>> found = new ArrayList<>();
        // Non-map messages and other names are skipped, and the sending order is kept.
        for (Object message : dart.sentToDart("interact_message")) {
            if (message instanceof Map && name.equals(((Map<String, Object>) message).get("messageName"))) {
                found.add((Map<String, Object>) message);
            }
        }
        return found;
    }

    /** Calls a method of a channel as Dart; gives the answer that came at once (see the other call), or NO_REPLY. */
    public Object call(String channel, String method, Object arguments) {
        Object[] answer = {NO_REPLY};
        call(channel, method, arguments, answer);
        return answer[0];
    }

    /**
     * Calls a method of a channel as Dart; its answer, when it comes, lands in answer[0]: the result,
     * "error <code>: <message>" or "notImplemented".
     */
    public void call(String channel, String method, Object arguments, Object[] answer) {
        // Each outcome is folded into answer[0]; an error with code "E" and message "m", for
        // example, becomes "error E: m".
        dart.dartInvokeMethod(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String code, String message, Object details) {
                answer[0] = "error " + code + ": " + message;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
    }

    /** Calls a method of a channel as Dart and runs the main looper until its answer comes. */
    public Object await(String channel, String method, Object arguments) {
        Object[] answer = {NO_REPLY};
        call(channel, method, arguments, answer);
        // Keeps running the main looper until the slot changes, failing after ten seconds through
        // runUntil.
        runUntil(() -> answer[0] != NO_REPLY);
        return answer[0];
    }

    /** The on_data requests of a type that Java sent to Dart on "push", as {type, data} maps. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> onPushData(String type) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object message : dart.sentToDart("push")) {
            // Every message on "push" is taken to be a MethodCall with a map argument; anything
            // else throws ClassCastException.
            MethodCall call = (MethodCall) message;
            Map<String, Object> request = (Map<String, Object>) call.arguments;
            if ("on_data".equals(call.method) && type.equals(request.get("type"))) {
                found.add(request);
            }
        }
        return found;
    }

    public void newIntent(Intent intent) {
        // Delivers the intent and drains the main looper, so its handling has run by the time this
        // returns.
        controller.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void close() {
        // The activity ends up destroyed; further calls need a new AppDart.
        controller.pause().stop().destroy();
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Same alternating key-value form as the tests' helpers; an odd count fails on the last
        // key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Whether Java's message is the {messageName: "userinfo"} request. */
    public static boolean isUserInfo(Object message) {
        return message instanceof Map && "userinfo".equals(((Map<?, ?>) message).get("messageName"));
    }

    /** Runs the main looper, and lets other threads work, until condition holds (at most 10 s). */
    public static void runUntil(BooleanSupplier condition) {
        // The deadline uses the wall clock, not the looper's clock; a condition that already holds
        // returns at once without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives other threads time to post their results back.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
