/*
 * Static entry point that keeps the application context and forwards the other calls to Tracker,
 * Logger or DeviceInfo. init must run first: until Tracker has an instance, the calls backed by
 * Tracker do nothing or return defaults.
 */
package com.netease.galaxy;

import android.content.Context;

import java.util.Map;

public class Analytics {
    private static Context appContext;

    public static void init(Context context, Config callback) {
        // The context is stored before Tracker.create because the Tracker constructor reads it
        // back through getContext to fetch metadata. A second init replaces the context but keeps
        // the first tracker.
        appContext = context.getApplicationContext();
        Tracker.create(callback);
    }

    public static Context getContext() {
        return appContext;
    }

    public static void destroy() {
        Tracker.destroy();
    }

    public static boolean isSessionEmpty() {
        return Tracker.isSessionEmpty();
    }

    public static String getAppKey() {
        return Tracker.getAppKey();
    }

    public static void setSessionTimeout(long timeout) {
        Tracker.setHighPriorityTimeout(timeout);
    }

    public static void setChannel(String channel) {
        Tracker.setChannelName(channel);
    }

    public static String getDigest(String value) {
        return Tracker.getDigest(value);
    }

    public static void setDebug(boolean debug) {
        Logger.setDebug(debug);
    }

    public static void startSession() {
        // Sets the tracker's last time to zero and queues a prefixed start event.
        Tracker.resetTime();
    }

    public static void endSession() {
        Tracker.endSessionAction();
    }

    public static void resumeSession() {
        Tracker.resumeSessionAction();
    }

    public static void pauseSession() {
        Tracker.pauseSessionAction();
    }

    public static void onEvent(String eventType, java.util.Map<String, Object> param) {
        Tracker.onEventSimple(eventType, param);
    }

    public static void onEventWithDetail(String eventType, java.util.Map<String, Object> param, String tag,
                                         long eventDuration, float progress) {
        Tracker.onEventFull(eventType, param, tag, eventDuration, progress);
    }

    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }
}
