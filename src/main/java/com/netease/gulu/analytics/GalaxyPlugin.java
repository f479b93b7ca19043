/*
 * Forwards tracking calls from the Flutter side, sent on the ntes/galaxy channel, to Galaxy
 * Analytics; only the track method is handled and every other name gets notImplemented.
 */
package com.netease.gulu.analytics;

import com.netease.galaxy.Analytics;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

/**
 * flutter 端埋点事件转发到 Galaxy 统计
 */
public class GalaxyPlugin implements MethodChannel.MethodCallHandler {

  public static void register(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "ntes/galaxy");
    channel.setMethodCallHandler(new GalaxyPlugin());
  }

  @Override
  public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
    switch (methodCall.method) {
      case "track":
        trackEvent(methodCall.arguments);
        break;
      default:
        result.notImplemented();
    }
  }

  @SuppressWarnings("unchecked")
  private void trackEvent(Object argumentsObject) {
    try {
      if (argumentsObject instanceof Map) {
        Map<String, Object> arguments = (Map<String, Object>) argumentsObject;
        String event = (String) arguments.get("n");
        Map<String, Object> kv = (Map<String, Object>) arguments.get("kv");
        if (arguments.containsKey("du")) {
          Analytics.onEventWithDetail(event, kv, "", (long) (int) arguments.get("du"), -1.0F);
        } else {
          Analytics.onEvent(event, kv);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}
