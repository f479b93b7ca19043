package com.netease.gulu.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.netease.galaxy.Analytics;
import com.netease.galaxy.Collector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class GalaxyHelperTest {
    private Application app;
    private Collector collector;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        collector = new Collector(app);
        collector.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(200);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        collector.shutdown();
    }

    @Test
    public void sessionOpensOnFirstStartAndClosesDelayedAfterLastStop() throws Exception {
        GalaxyHelper.registerLifecycle(app);
        GalaxyHelper.init(app, GalaxyHelper.appKey);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertNotNull(collector.awaitEvent("^"));

        first.stop();
        idleGalaxyFor(Duration.ofSeconds(31));
        assertFalse(Analytics.isSessionEmpty());

        second.stop();
        idleGalaxyFor(Duration.ofSeconds(29));
        assertFalse(Analytics.isSessionEmpty());
        idleGalaxyFor(Duration.ofSeconds(2));
        assertTrue(Analytics.isSessionEmpty());
        assertTrue(collector.awaitEvent("$").has("du"));
    }

    @Test
    public void trackPushRecordsPushEventWithSchemeParts() throws Exception {
        GalaxyHelper.init(app, GalaxyHelper.appId);

        GalaxyHelper.trackPush("mi", "m1", "gulu://article/123/comments");

        JSONObject kv = collector.awaitEvent("PUSH_A").getJSONObject("kv");
        assertEquals("mi", kv.getString("plat"));
        assertEquals("m1", kv.getString("id"));
        assertEquals("gulu://article/123/comments", kv.getString("scheme"));
        assertEquals("article", kv.getString("type"));
        assertEquals("123", kv.getString("content_id"));
    }

    /** Moves the clock on and runs what is due on the SDK's "Netease Galaxy" thread. */
    private static void idleGalaxyFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("Netease Galaxy".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }
}
