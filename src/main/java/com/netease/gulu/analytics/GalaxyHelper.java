/*
 * Sets up and feeds the Galaxy Analytics SDK from UserSession data. init tears the SDK down and
 * starts it again with a Config built by createConfig, whose callbacks read UserSession each time
 * the SDK asks rather than once at init. registerLifecycle links session resume and pause to
 * activity starts and stops. trackPush sends a PUSH_A event built from the push fields and a
 * parsed URI, and may call init with the static appId. trackPush reaches the Application through
 * BaseApplication.getInstance(), so that must be set before a push is tracked.
 */
package com.netease.gulu.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.netease.galaxy.Analytics;
import com.netease.galaxy.Config;
import com.netease.gulu.BaseApplication;
import com.netease.gulu.UserSession;

import java.util.HashMap;
import java.util.Map;

public class GalaxyHelper {
  public  static String appKey = "YOUR_GALAXY_APP_KEY";
  public static String appId = "YOUR_GALAXY_APP_ID";
  private static String logTag = "GuluGalaxy";

  /**
   * Returns early when galaxyAppId equals Analytics.getAppKey(), so a repeat call with that value
   * does nothing; a null id never returns early.
   */
  public static void init(Application application, final String galaxyAppId) {
    Log.i(logTag, "Galaxy init with appid " + GalaxyHelper.appKey+" galaxyAppid:"+Analytics.getAppKey() );
    if (galaxyAppId != null && galaxyAppId.equals(Analytics.getAppKey())) {
      return;
    }
    // Reached only when the id is new or null; destroy runs before the settings and the init
    // below, so every init call here follows a destroy.
    Analytics.destroy();
    Analytics.setDebug(false);
    Analytics.setSessionTimeout(500L);
    Analytics.init(application, createConfig(galaxyAppId));
    // The channel set here is the account, read once at init, while the Config's Channel metadata
    // is read from getExtra instead.
    Analytics.setChannel(UserSession.getInstance().getAccount());
  }

  /**
   * Builds the SDK Config around galaxyAppId; each callback reads UserSession when it is invoked,
   * not when the Config is built.
   */
  private static Config createConfig(final String galaxyAppId) {
    return new Config() {
      @Override
      public String getMetaData(Context context, String key) {
        // Keys are matched case-sensitively: APPKEY gives the id passed to init, Channel gives the
        // session extra, and any other key gives null.
        if ("APPKEY".equals(key))
          return galaxyAppId;
        else if ("Channel".equals(key))
          return UserSession.getInstance().getExtra();
        return null;
      }

      @Override
      public long getTimeout() {
        return -1;
      }

      @Override
      public boolean isDebug() {
        return false;
      }

      @Override
      public String getUserAgent() {
        return UserSession.getInstance().getUserAgent();
      }

      @Override
      public String getUploadUrl() {
        return null;
      }

      @Override
      public void putCustomParams(Context context, Map<String, Object> extend) {
        Log.i(logTag, "Galaxy init getUserInfo " + UserSession.getInstance().getAccount());
        // Stores the Analytics.getDigest() result under key i even when it is null or empty,
        // because putIfNotEmpty checks only map and key.
        putIfNotEmpty(extend, "i", Analytics.getDigest(UserSession.getInstance().getAccount()));
      }

      @Override
      public void onSessionFinish(Context context) {

      }
    };
  }

  /**
   * Example: key null or "" leaves the map unchanged, while key "i" with value null still calls
   * map.put("i", null).
   */
  public static void putIfNotEmpty(Map<String, Object> map, String key, Object value) {
    if (map == null || TextUtils.isEmpty(key)) {
      return;
    }
    map.put(key, value);
  }

  /**
   * Analytics.resumeSession() runs on each activity start and Analytics.pauseSession() on each
   * stop, so both fire on every activity change, not once per app foreground.
   */
  public static void registerLifecycle(Application application) {
    application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle bundle) {

      }

      @Override
      public void onActivityStarted(Activity activity) {
        Analytics.resumeSession();
      }

      @Override
      public void onActivityResumed(Activity activity) {

      }

      @Override
      public void onActivityPaused(Activity activity) {

      }

      @Override
      public void onActivityStopped(Activity activity) {
        Analytics.pauseSession();
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

      }

      @Override
      public void onActivityDestroyed(Activity activity) {

      }
    });
  }

  private static void putUriInfo(Map<String, Object> map, String url) {
    map.put("scheme", url);
    try {
      Uri uri = Uri.parse(url);
      map.put("type", uri.getHost());
      map.put("content_id", uri.getPathSegments().get(0));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void trackPush(String plat, String id, String uri) {
    // When Analytics.isSessionEmpty() is true, initializes with appId and wraps the event in
    // Analytics.startSession() and Analytics.endSession(); otherwise the event is sent directly.
    boolean openedSession = false;
    if (Analytics.isSessionEmpty()) {
      init(BaseApplication.getInstance(), appId);
      Analytics.startSession();
      openedSession = true;
    }

    Map<String, Object> pushMap = new HashMap<>();
    pushMap.put("plat", plat);
    // plat, id and uri come from the caller, but state is fixed at 1 for every event sent here.
    pushMap.put("state", 1);
    pushMap.put("id", id);
    putUriInfo(pushMap, uri);

    Analytics.onEvent("PUSH_A", pushMap);

    if (openedSession) {
      Analytics.endSession();
    }
  }
}
