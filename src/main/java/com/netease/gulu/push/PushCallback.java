/*
 * Handles push SDK callbacks. A newly issued push ID is forwarded to MainActivity, a message
 * arriving in the foreground is shown as a notification, and a tapped notification opens
 * PushActivity. The push ID is forwarded only when the callback context is a MainActivity;
 * otherwise it is only logged.
 */
package com.netease.gulu.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.netease.gulu.MainActivity;
import com.netease.gulu.analytics.GalaxyHelper;

import java.util.HashMap;
import java.util.Map;

public class PushCallback implements com.netease.push.newpush.PushCallback {
  @Override
  public void onPushIdReceived(String channel, String id, Context context) {
    Log.i(PushConstant.LOG_TAG, "onReceivePushId, channel=" + channel + ", id=" + id);
    if (context instanceof MainActivity) {
      final MainActivity activity = (MainActivity) context;
      final Map<String, Object> argsMap = new HashMap<>();
      // Any channel name not listed in these cases is passed on unchanged.
      switch (channel) {
        case "CHANNEL_JPUSH":
          channel = PushConstant.PUSH_CHANNEL_JPUSH;
          break;
        case "CHANNEL_XM":
          channel = PushConstant.PUSH_CHANNEL_XIAO_MI;
          break;
        case "CHANNEL_HW":
          channel = PushConstant.PUSH_CHANNEL_HUA_WEI;
          break;
        case "CHANNEL_GT":
          channel = PushConstant.PUSH_CHANNEL_GE_TUI;
          break;
        case "CHANNEL_MZ":
          channel = PushConstant.PUSH_CHANNEL_MEI_ZU;
          break;
        case "CHANNEL_OPPO":
          channel = PushConstant.PUSH_CHANNEL_OPPO;
          break;
      }
      argsMap.put(PushConstant.ARGS_NAME_PUSH_CHANNEL, channel);
      argsMap.put(PushConstant.ARGS_NAME_PUSH_ID, id);
      // activity.sendMessage is always run on the main thread, with the captured final map.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          activity.sendMessage(PushConstant.METHOD_NAME_RECEIVE_PUSH_ID, argsMap);
        }
      });
    }

  }

  @Override
  public void onMessageReceived(String channel, String message, boolean isForeground,
      Context context) {
    Log.i(PushConstant.LOG_TAG, "onReceivePushMessage, channel=" + channel + ", message=" + message);
    // Background messages are only logged. In the foreground, the JSON message is parsed into a
    // PushBean and shown, and analytics tracking runs only when parsing gave a non-null bean.
    if (isForeground) {
      PushBean bean = new Gson().fromJson(message, PushBean.class);
      PushManager.getInstance().showNotification(bean);
      if (bean != null) {
        GalaxyHelper.trackPush(channel, bean.messageId, bean.scheme);
      }
    }
  }

  @Override
  public void onNotificationClicked(String channel, String message, Context context) {
    Log.i(PushConstant.LOG_TAG, "onClickNotification, channel=" + channel + ", message=" + message);
    Intent intent = new Intent(context, PushActivity.class);
    // Clicks on the Xiaomi channel, matched ignoring case, pass the raw message string under the
    // activity-template key with FLAG_ACTIVITY_NEW_TASK. Every other channel parses the message
    // into a PushBean and passes it under the transmission-template key, where the Parcelable cast
    // selects that putExtra overload.
    if ("CHANNEL_XM".equalsIgnoreCase(channel)) {
      Bundle bundle = new Bundle();
      bundle.putString(PushConstant.PUSH_ACTIVITY_TEMPLATE, message);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtras(bundle);
    } else {
      intent.putExtra(PushConstant.PUSH_TRANSMISSION_TEMPLATE, (Parcelable) new Gson().fromJson(message, PushBean.class));
    }
    context.startActivity(intent);
  }

}
