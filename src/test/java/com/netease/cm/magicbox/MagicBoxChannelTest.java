/*
 * Drives the "ntes/message/magic_box" channel of a launched MainActivity the way Dart would,
 * through AppDart, and checks traffic in both directions. It checks the replies to queries sent
 * in, and the messages Java pushes out on permission results, settings returns and connectivity
 * broadcasts. Each test gets a fresh AppDart in start() and closes it in close(), so the history
 * of messages sent to Dart never carries over from a former test. The network helper replaces the
 * shadowed active network and drains the main looper, so checks made right after it already see
 * the change.
 */
package com.netease.cm.magicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import com.netease.gulu.AppDart;
import com.netease.gulu.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MagicBoxChannelTest {
    /**
     * Every send and lastToDart use this channel; messages on it are {messageName, params} maps.
     */
    private static final String CHANNEL = "ntes/message/magic_box";
    private AppDart dart;
    private MainActivity activity;

    @Before
    public void start() {
        // With null, AppDart answers any "userinfo" request with null; the activity is already
        // created, started and resumed when the constructor returns.
        dart = new AppDart(null);
        activity = dart.activity;
    }

    @After
    public void close() {
        // Takes the activity through pause, stop and destroy before the next test builds another.
        dart.close();
    }

    @Test
    public void queriesAnswerAsTheirCodeSays() {
        // The reply is a map whose nested "version" map carries sdkInt.
        Map<?, ?> info = (Map<?, ?>) send("getAndroidDeviceInfo", null);
        assertEquals(Build.MODEL, info.get("model"));
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), info.get("androidId"));
        assertEquals(true, info.get("isRealDevice"));
        assertEquals(false, info.get("hasNotch"));
        assertEquals(35, ((Map<?, ?>) info.get("version")).get("sdkInt"));
        // The pattern's empty alternative before the bar lets an empty answer pass as well as a
        // dotted four-number address.
        assertTrue(((String) send("getAddressIp", null)).matches("|\\d+\\.\\d+\\.\\d+\\.\\d+"));

        // The app's own package counts as installed and an unknown name does not, so the answers
        // are true then false.
        assertEquals(true, send("checkAppInstalled", params("packageName", activity.getPackageName())));
        assertEquals(false, send("checkAppInstalled", params("packageName", "com.example.absent")));

        // Each network call replaces the active network and broadcasts it, so checkNetwork and
        // isWifi read the new state; a type of -1 leaves no active network at all.
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(true, send("checkNetwork", null));
        assertEquals(true, send("isWifi", null));
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(true, send("checkNetwork", null));
        assertEquals(false, send("isWifi", null));
        network(-1);
        assertEquals(false, send("checkNetwork", null));

        // Only CAMERA is granted, so RECORD_AUDIO answers false; an empty name gets a null reply,
        // which differs from NO_REPLY because that marker is a non-null string.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(true, send("checkPermission", params("permission", Manifest.permission.CAMERA)));
        assertEquals(false, send("checkPermission", params("permission", Manifest.permission.RECORD_AUDIO)));
        assertNull(send("checkPermission", params("permission", "")));
    }

    @Test
    public void permissionAndSettingsResultsReachDart() {
        // The requestCode travels out with the request and comes back in the result message, so
        // the codes 7 here and 9 below tell the two flows apart.
        Map<String, Object> request = params("permission", Manifest.permission.CAMERA);
        request.put("requestCode", 7);
        // The reply is null at once; the outcome arrives later as an onRequestPermissionsResult
        // message to Dart.
        assertNull(send("requestPermission", request));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, asked.requestCode);
        // The system's answer is fed back by hand; a single GRANTED entry yields hasPermission
        // true.
        activity.onRequestPermissionsResult(7, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(message("onRequestPermissionsResult", "requestCode", 7, "hasPermission", true), lastToDart());

        request.put("requestCode", 9);
        // The same request map is reused, now carrying code 9, and it opens the app-details
        // settings screen for a result.
        assertNull(send("gotoSystemSetting", request));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        // A cancelled return from settings still reaches Dart, but its params hold only
        // requestCode and no hasPermission.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(message("onRequestPermissionsResult", "requestCode", 9), lastToDart());

        // Showing the keyboard first means the later false proves that hideSoftKeyBoard hid it,
        // not that it was never shown.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(activity.getWindow().getDecorView(), 0);
        assertNull(send("hideSoftKeyBoard", null));
        assertEquals(false, shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void networkChangesReachDart() {
        // Each status is pushed unasked after the broadcast: mobile maps to 1, wifi to 2 and no
        // network to 0.
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(message("network", "networkStatus", 1), lastToDart());
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(message("network", "networkStatus", 2), lastToDart());
        network(-1);
        assertEquals(message("network", "networkStatus", 0), lastToDart());
    }

    @Test
    public void pluginsRegisterWithAnEngineThatHasNoActivity() {
        // This engine is built on the bare application, so no activity is attached, and plugin
        // registration must still succeed.
        FlutterEngine background = new FlutterEngine(RuntimeEnvironment.getApplication());
        GeneratedPluginRegistrant.registerWith(background);
        network(ConnectivityManager.TYPE_WIFI);
        // The check reads this engine's own executor history, not the history of AppDart's engine.
        List<Object> sent = background.getDartExecutor().sentToDart(CHANNEL);
        assertEquals(message("network", "networkStatus", 2), sent.get(sent.size() - 1));
    }

    /** Sets the active network (a negative type: none) and broadcasts the change. */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type sets the active network to null; any other type gets a connected
        // NetworkInfo of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // Idling the main looper after the broadcast delivers it before the caller's next
        // assertion.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object send(String messageName, Map<String, Object> params) {
        // Returns the reply that came during the call, or AppDart.NO_REPLY.
        return dart.send(CHANNEL, messageName, params);
    }

    private Object lastToDart() {
        List<Object> sent = dart.dart.sentToDart(CHANNEL);
        // Callers only care about the newest message; the result is null when nothing was sent
        // yet.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key then value, so params("permission", "x") gives {permission=x};
        // an odd count fails on the last key, and a non-String key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Builds the full shape Java sends, so equals compares whole messages: message("network",
     * "networkStatus", 2) gives {messageName=network, params={networkStatus=2}}.
     */
    private static Map<String, Object> message(String name, Object... keyValues) {
        Map<String, Object> message = new HashMap<>();
        message.put("messageName", name);
        message.put("params", params(keyValues));
        return message;
    }
}
