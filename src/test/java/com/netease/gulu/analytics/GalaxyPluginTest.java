package com.netease.gulu.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.netease.galaxy.Collector;
import com.netease.galaxy.GalaxyProvider;
import com.netease.gulu.AppDart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GalaxyPluginTest {
    private Collector collector;
    private AppDart dart;

    @Before
    public void setUp() throws Exception {
        collector = new Collector(RuntimeEnvironment.getApplication());
        dart = new AppDart(null); // its first frame inits analytics
        GalaxyProvider.cachedUrl = collector.server.url("/news/c").toString();
    }

    @After
    public void tearDown() throws Exception {
        dart.close();
        collector.shutdown();
    }

    @Test
    public void trackRecordsEventAndOtherMethodsAreNotImplemented() throws Exception {
        assertEquals("notImplemented", dart.call("ntes/galaxy", "flush", null));
        Object track = dart.call("ntes/galaxy", "track", args("tap", null));

        JSONObject event = collector.awaitEvent("tap");
        assertEquals("home", event.getJSONObject("kv").getString("page"));
        assertFalse(event.has("du"));
        assertEquals(AppDart.NO_REPLY, track); // track answers nothing
    }

    @Test
    public void trackWithDurationRecordsEventWithDetail() throws Exception {
        dart.call("ntes/galaxy", "track", args("watch", 4200));

        JSONObject event = collector.awaitEvent("watch");
        assertEquals(4200L, event.getLong("du"));
        assertEquals("home", event.getJSONObject("kv").getString("page"));
    }

    private static Map<String, Object> args(String name, Integer duration) {
        Map<String, Object> kv = new HashMap<>();
        kv.put("page", "home");
        Map<String, Object> args = new HashMap<>();
        args.put("n", name);
        args.put("kv", kv);
        if (duration != null) {
            args.put("du", duration);
        }
        return args;
    }
}
