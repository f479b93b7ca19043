/*
 * Checks the push service's broadcast receivers by sending intents to the app's own package and
 * running them before each assertion. Boot starts PushServiceNews_V1 unless the autopost
 * preference is false. The gulu_S4 receiver keeps per-topic timestamps that the reconnect action
 * later packs into a JSON message. PushServicePackageReceiver takes a reinstalled app's domain off
 * the uninstall list that DataStore keeps.
 */
package com.netease.pushservice.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.netease.pushservice.core.PushServiceNews_V1;
import com.netease.pushservice.util.DataStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PushServiceReceiversTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setPackage limits delivery to this app's receivers, and idle runs the onReceive calls queued
     * on the main looper before the caller checks results.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsTheServiceUnlessAutoPostIsOff() {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(PushServiceNews_V1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The flag lives in the default shared preferences, not in NetEasePushService.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autopost", false).commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // null means no start at all; the earlier start was already consumed by the first
        // getNextStartedService.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void systemReceiverKeepsOnlyNewerTimestampsAndReconnectSendsThem() throws Exception {
        broadcast(new Intent("gulu_S4").putExtra("topic", "attachment").putExtra("message", "5"));
        // 3 is older than the stored 5, so it is ignored and 5 stays.
        broadcast(new Intent("gulu_S4").putExtra("topic", "attachment").putExtra("message", "3"));
        SharedPreferences prefs = app.getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE);
        assertEquals("5", prefs.getString("LAST_ATTACHMENT_MESSAGE_TIMESTAMP", null));

        broadcast(new Intent("com.netease.pomelo.pushservice.reconnect_S4"));
        Intent start = shadowOf(app).getNextStartedService();
        // The reconnect message maps each topic to domain:timestamp; broadcast has no stored
        // timestamp here, so it reads gulu:0.
        assertEquals("gulu", start.getStringExtra("pomelo_reconnect_domain"));
        JSONObject reconnect = new JSONObject(start.getStringExtra("pomelo_reconnect_message"));
        assertEquals("gulu:5", reconnect.getString("attachment"));
        assertEquals("gulu:0", reconnect.getString("broadcast"));
    }

    @Test
    public void reinstalledAppsDomainLeavesTheUninstallList() {
        // the system's PACKAGE_ADDED broadcast
        DataStore.writeProperty("register_domain.dat", "com.example.news", "news");
        // register_domain.dat maps a package to its domain, so adding com.example.news removes
        // news from the uninstall set.
        DataStore.writeValues("uninstall.dat", new HashSet<>(Arrays.asList("news", "sports")));
        // onReceive is called directly rather than broadcast, so no looper idling is needed.
        new PushServicePackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.news")));
        assertEquals(Collections.singleton("sports"), DataStore.getValues("uninstall.dat"));

        DataStore.writeProperty("register_domain.dat", "com.example.sports", "sports");
        new PushServicePackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.sports")));
        // Removing the last domain makes getValues return null, not an empty set.
        assertNull(DataStore.getValues("uninstall.dat"));
    }
}
