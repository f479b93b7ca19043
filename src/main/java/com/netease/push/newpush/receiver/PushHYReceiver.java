/*
 * Receives broadcasts that carry a "topic" and a "message" extra and forwards them to PushCenter
 * under the "CHANNEL_HY" channel key. Only topics ending in "broadcast" or "attachment" are
 * handled. The message is split into its JSON array items when it parses as an array; otherwise it
 * is forwarded whole.
 */
package com.netease.push.newpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.push.newpush.PushCenter;
import com.netease.push.newpush.util.PushLog;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Locale;

public class PushHYReceiver extends BroadcastReceiver {

    public static final String TAG = "com.netease.push.newpush.receiver.PushHYReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushLog.info(TAG,"onReceive");
        if (intent == null)
            return;
        String topic = intent.getStringExtra("topic");
        String message = intent.getStringExtra("message");

        // Both extras must be non-empty; a broadcast missing either one is dropped without
        // logging.
        if (TextUtils.isEmpty(topic) || TextUtils.isEmpty(message))
            return;

        // Lowercasing makes the suffix test case-insensitive, so a topic such as "Chat.BroadCast"
        // becomes "chat.broadcast" and matches.
        topic = topic.toLowerCase(Locale.getDefault());

        if (topic.endsWith("broadcast") || topic.endsWith("attachment")) {
            PushLog.info(TAG, "message=" + message);
            // The service hands on a JSON array of new messages; each goes on by itself.
            try {
                JSONArray messages = new JSONArray(message);
                for (int i = 0; i < messages.length(); i++) {
                    PushCenter.getInstance().onMessageReceived("CHANNEL_HY", messages.getJSONObject(i).toString(), true);
                }
            } catch (JSONException e) {
                // If the text is not a JSON array, or an item is not an object, the raw message is
                // forwarded as a single message. Items already forwarded before the failure are
                // not rolled back.
                PushCenter.getInstance().onMessageReceived("CHANNEL_HY", message, true);
            }
        }
    }
}
