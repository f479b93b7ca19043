/*
 * Serves the media method channel, which uses JSON encoding, and feeds the mediaInfoEvent event
 * channel. getVideoInfo checks storage permission, turns lastVideoId into a number and starts a
 * MediaQueryTask that sends each video through the shared eventBuffer. The method call itself is
 * answered with null at once, so the video data arrives only as events. insertVideo2MediaStore
 * registers a file through MediaHelper.insertVideo.
 */
package com.netease.gulu.media;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * flutter media 插件
 */
public class MediaPlugin implements MethodChannel.MethodCallHandler {
  private Context context;
  private Activity activity;
  private EventChannel eventChannel;
  /**
   * One buffer lasts for the plugin's lifetime and is shared by every query; it holds events sent
   * while Dart is not listening.
   */
  private BufferedEventSink eventBuffer = new BufferedEventSink();

  private MediaPlugin(PluginRegistry.Registrar registrar) {
    this.context = registrar.context();
    this.activity = registrar.activity();

    eventChannel = new EventChannel(registrar.messenger(), "mediaInfoEvent");
    eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        // Attaching flushes any events queued before Dart started listening.
        eventBuffer.setSink(eventSink);
      }

      @Override
      public void onCancel(Object arguments) {
        // Detaching keeps the buffer, so later events wait for the next listen.
        eventBuffer.setSink(null);
      }
    });
  }

  public static void register(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "media", JSONMethodCodec.INSTANCE);
    channel.setMethodCallHandler(new MediaPlugin(registrar));
  }

  @Override
  public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
    switch (methodCall.method) {
      case "getVideoInfo":
        // Without permission only a request is made; no query runs and an error is sent, so Dart
        // must call again after the grant.
        if (!MediaHelper.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
          MediaHelper.requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 0);
          result.error("no_permission", Manifest.permission.READ_EXTERNAL_STORAGE + " not granted", null);
          break;
        }
        String lastVideoId = methodCall.argument("lastVideoId");
        System.out.println("Media plugin lastVideoId id"+lastVideoId);
        // Stays -1 when lastVideoId is missing, empty or not an int, and queryVideos then returns
        // every video. Example: "120" gives 120 and the next page below that id; "3000000000"
        // overflows Integer.valueOf, is caught, and falls back to the full list.
        int id = -1;
        if(!TextUtils.isEmpty(lastVideoId)){
          try {
            id = Integer.valueOf(lastVideoId);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // No callback is given, so results reach Dart only through eventBuffer.
        MediaQueryTask task = new MediaQueryTask(context, activity, id, null,eventBuffer);
        task.execute();
        // Sent before the task runs, so a null reply means the query has started, not that it has
        // ended.
        result.success(null);
        break;
      case "insertVideo2MediaStore":
        String path = methodCall.argument("path");
        String title = methodCall.argument("name");
        // Needs a non-null activity; the insert outcome (true or false) is sent back to Dart.
        result.success(MediaHelper.insertVideo(activity.getContentResolver(), path, title));
        break;
      default:
        result.notImplemented();
    }
  }

}
