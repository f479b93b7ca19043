package com.netease.cm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.netease.gulu.AppDart;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final PushDart dart = new PushDart();

    @Test
    public void initPushStartsAllowedChannelsAndAnswersTheirIdsAndDeviceChecks() {
        ShadowBuild.setBrand("Xiaomi");
        assertEquals("", dart.call("push_id_xiao_mi"));
        assertEquals(true, dart.call("push_support_xiao_mi"));
        assertEquals(false, dart.call("push_support_vivo"));
        assertEquals(false, dart.call("push_support_hua_wei"));

        // a launch after the first one of this version: initPush inits the push center
        PushUtils.saveVersion(PushUtils.getVersionCode(app), app);
        PushPlugin.initPush(app, "device-1", new PushFlagsBuilder().withFlag2().withFlag8().withFlag128());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppDart.runUntil(() -> !dart.onData("on_push_id").isEmpty());

        String xiaomiId = MiPushClient.getRegId(app);
        assertEquals(xiaomiId, dart.call("push_id_xiao_mi"));
        assertNotEquals("", dart.call("push_id_ge_tui"));
        assertEquals("", dart.call("push_id_vivo")); // not a vivo device: that channel never starts
        Map<?, ?> data = (Map<?, ?>) dart.onData("on_push_id").get(0).get("data");
        assertEquals("xiaomi", data.get("push_channel"));
        assertEquals(xiaomiId, data.get("push_id"));
    }

    @Test
    public void schemeLaunchReachesDartOrWaitsForTheEngine() {
        PushPlugin.instance.dispatchSchemeLaunch("gulu://topic/1");
        AppDart.runUntil(() -> !dart.onData("on_launch_scheme").isEmpty());
        assertEquals("gulu://topic/1", ((Map<?, ?>) dart.onData("on_launch_scheme").get(0).get("data")).get("scheme"));

        // while no engine holds the plugin, the request is cached and sent once one attaches
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        dart.close();
        assertTrue(PushPlugin.dispatchOrCache(java.util.Collections.singletonMap("type", (Object) "on_launch_scheme")));
        dart.open();
        assertTrue(dart.onData("on_launch_scheme").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppDart.runUntil(() -> dart.onData("on_launch_scheme").size() == 1);
    }
}
