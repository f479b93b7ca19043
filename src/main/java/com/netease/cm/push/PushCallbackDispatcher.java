/*
 * Single shared fan-out point that forwards each push event from the SDK adapter to the registered
 * PushCallback listeners, in the order they were added.
 */
package com.netease.cm.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushCallbackDispatcher implements PushCallback {
    private static PushCallbackDispatcher instance;

    static PushCallbackDispatcher getInstance() {
        if (instance == null) {
            instance = new PushCallbackDispatcher();
        }
        return instance;
    }

    /**
     * Starts with capacity one and allows duplicates; removeCallback drops only the first matching
     * entry.
     */
    private List<PushCallback> listeners = new ArrayList<>(1);

    void addCallback(PushCallback callback) {
        listeners.add(callback);
    }

    void removeCallback(PushCallback callback) {
        listeners.remove(callback);
    }

    @Override
    public boolean onPushReceive(String type, Map<String, Object> data, boolean isThrough, Context context) {
        // Stops at the first listener that returns true, so later listeners never see the event.
        // The dispatcher itself always returns false, as do the other two methods.
        for (PushCallback listener : listeners) {
            if (listener.onPushReceive(type, data, isThrough, context)) {
                break;
            }
        }
        return false;
    }

    @Override
    public boolean onPushClick(String type, Map<String, Object> data, Context context) {
        for (PushCallback listener : listeners) {
            if (listener.onPushClick(type, data, context)) {
                break;
            }
        }
        return false;
    }

    @Override
    public boolean onReceivePushId(String type, String data, Context context) {
        for (PushCallback listener : listeners) {
            if (listener.onReceivePushId(type, data, context)) {
                break;
            }
        }
        return false;
    }
}
