/*
 * Callback that supplies Tracker's metadata, timeout, debug flag, user agent and upload URL, and
 * receives the session-finish and custom-parameter hooks.
 */
package com.netease.galaxy;

import android.content.Context;

import java.util.Map;

public interface Config {
    void onSessionFinish(Context context);

    void putCustomParams(Context context, Map<String, Object> properties);

    long getTimeout();

    boolean isDebug();

    String getMetaData(Context context, String metadata);

    String getUserAgent();

    String getUploadUrl();
}
