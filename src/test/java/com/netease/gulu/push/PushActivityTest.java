/*
 * Checks that a push reaches the app from two sides: a vivo notification-click broadcast and a
 * JPush pass-through message. In the click test, the receiver starts PushActivity. That activity
 * starts MainActivity, finishes itself and hands the payload to Dart under "on_launch_push", which
 * the test reads back through AppDart. In the pass-through test, a loopback MockWebServer serves
 * the cover image. The test then expects one notification with that cover as its large icon, a
 * content intent that opens PushActivity, and a "PUSH_A" event seen by the Collector. Each test
 * gets a fresh AppDart in setUp, and tearDown closes it.
 */
package com.netease.gulu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.netease.cm.push.PushReceiverAdapter;
import com.netease.galaxy.Collector;
import com.netease.gulu.AppDart;
import com.netease.gulu.R;
import com.netease.push.newpush.PushCenter;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDart dart;

    @Before
    public void setUp() {
        PushCenter.getInstance().init(app, "device-1", PushReceiverAdapter.class, 0);
        // Robolectric builds a new Application for every test, so a PushManager singleton left by
        // an earlier test would still hold the old one; nulling the static field makes this test
        // start without it.
        ReflectionHelpers.setStaticField(PushManager.class, "instance", null); // a former test's app
        // Created after the push center is inited and the singleton cleared, so the engine comes
        // up against this test's state.
        dart = new AppDart(null);
    }

    @After
    public void tearDown() {
        dart.close();
    }

    @Test
    public void clickOpensPushActivityWhichHandsTheDataToDartAndStartsMain() {
        // The payload is a JSON string with a title and a scheme; only the scheme is checked at
        // the end, inside the map that Dart receives.
        app.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra(OpenClientPushMessageReceiver.EXTRA_CLICKED, "{\"title\":\"t\",\"scheme\":\"gulu://message/9\"}"));
        // Broadcasts are delivered on the main looper, which Robolectric leaves paused, so nothing
        // reaches the receiver until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver's start request is recorded on the application's shadow rather than
        // launched, so the test builds PushActivity from that same intent below.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), open.getComponent().getClassName());

        // Only create() is run, so whatever PushActivity does happens in onCreate: it starts
        // MainActivity and is already finishing when the assertions run.
        ActivityController<PushActivity> activity = Robolectric.buildActivity(PushActivity.class, open).create();
        assertEquals("com.netease.gulu.MainActivity", shadowOf(activity.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.get().isFinishing());
        // The payload reaches Dart asynchronously, so the test waits until at least one
        // "on_launch_push" entry exists before reading entry 0.
        AppDart.runUntil(() -> !dart.onPushData("on_launch_push").isEmpty());
        assertEquals("gulu://message/9", ((Map<?, ?>) dart.onPushData("on_launch_push").get(0).get("data")).get("scheme"));
    }

    @Test
    public void passThroughPushShowsANotificationWithItsCoverThatOpensPushActivityAndIsTracked() throws Exception {
        // Made before the broadcast so that the "PUSH_A" event sent while the notification is
        // built can be awaited below.
        Collector collector = new Collector(app);
        MockWebServer images = new MockWebServer();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG is enough for the download to decode to a real bitmap; the large-icon
        // assertion only checks that one was set.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        images.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        // Port 0 lets the system pick a free port, and images.url() then carries that port into
        // the cover URL.
        images.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                    .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"title\":\"T\",\"content\":\"C\",\"messageId\":\"7\","
                            + "\"scheme\":\"gulu://message/7\",\"cover\":\"" + images.url("/c.png") + "\"}"));
            NotificationManager manager = app.getSystemService(NotificationManager.class);
            // The notification is posted only after the cover has been fetched off the main
            // thread, so the test polls until exactly one notification is present.
            AppDart.runUntil(() -> shadowOf(manager).size() == 1);

            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("T", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("C", notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(R.mipmap.icon, notification.getSmallIcon().getResId());
            assertNotNull(notification.getLargeIcon());
            // The shadow of the content PendingIntent exposes the intent it wraps, without sending
            // it.
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(PushActivity.class.getName(), open.getComponent().getClassName());
            // The whole message travels as JSON in the "push_data_template" extra; here its
            // messageId "7" is read back.
            assertEquals("7", new JSONObject(open.getStringExtra("push_data_template")).getString("messageId"));

            JSONObject event = collector.awaitEvent("PUSH_A");
            // The tracked event carries the message id under kv.id, so "7" links it to the push.
            assertEquals("7", event.getJSONObject("kv").getString("id"));
        } finally {
            // Both are shut down in finally, so a failed assertion does not leave the server or
            // the collector running into the next test.
            images.shutdown();
            collector.shutdown();
        }
    }
}
