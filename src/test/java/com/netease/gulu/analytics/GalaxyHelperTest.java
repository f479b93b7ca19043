package com.netease.gulu.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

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

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class GalaxyHelperTest {
    private Application app;
    private Collector collector;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        collector = new Collector(app);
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
        Collector.idleFor(Duration.ofSeconds(31));
        assertFalse(Analytics.isSessionEmpty());

        second.stop();
        Collector.idleFor(Duration.ofSeconds(29));
        assertFalse(Analytics.isSessionEmpty());
        Collector.idleFor(Duration.ofSeconds(2));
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
}
