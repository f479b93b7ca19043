/*
 * Returns the channel id from the asset configuration, falling back to a fixed default when the
 * configured value is null or empty.
 */
package com.netease.gulu.util;

import android.content.Context;
import android.text.TextUtils;

public class ChannelUtils {

    public static String getChannelId(Context context) {
        String channel = getConfig(context, "channel_id");
        if (TextUtils.isEmpty(channel)) {
            channel = "netease";
        }
        return channel;
    }

    private static String getConfig(Context context, String key) {
        return NtesConfig.getValue(context, key);
    }

}
