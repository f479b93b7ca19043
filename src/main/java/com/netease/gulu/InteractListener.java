package com.netease.gulu;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.Map;

/**
 * Callback for one named message from Flutter, with its params and reply handle.
 */
public interface InteractListener {
    void handleMessage(String messageName, Map<String, Object> params, BasicMessageChannel.Reply<Object> reply);
}
