/*
 * Checks the "push" method channel through AppDart: the push ids, the device-support answers, what
 * PushPlugin.initPush starts, and how launch schemes reach Dart as on_data requests. Each test
 * builds a fresh AppDart and closes it afterwards. Delayed plugin work is moved on by advancing
 * the main looper's clock, and runUntil waits for results that arrive from other threads.
 */
package com.netease.cm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.netease.gulu.AppDart;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushPluginTest {
    /**
     * RuntimeEnvironment's application, handed to initPush and the version helpers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDart dart;

    @Before
    public void start() {
        dart = new AppDart(null);
    }

    @After
    public void close() {
        dart.close();
    }

    private Object call(String method) {
        // The call carries no arguments and returns the answer that came during it, or NO_REPLY.
        return dart.call("push", method, null);
    }

    @Test
    public void initPushStartsAllowedChannelsAndAnswersTheirIdsAndDeviceChecks() {
        // The brand drives the support answers: with this brand only the MiPushClient channel
        // reports support, and its id is still empty before init.
        ShadowBuild.setBrand("Xiaomi");
        assertEquals("", call("push_id_xiao_mi"));
        assertEquals(true, call("push_support_xiao_mi"));
        assertEquals(false, call("push_support_vivo"));
        assertEquals(false, call("push_support_hua_wei"));

        // a launch after the first one of this version: initPush inits the push center
        PushUtils.saveVersion(PushUtils.getVersionCode(app), app);
        // Saving the current version code first is what makes this launch count as a later one of
        // the same version.
        PushPlugin.initPush(app, "device-1", new PushFlagsBuilder().withGeTui().withXiaomi().withVivo());
        // Five seconds of main-looper clock let delayed start-up steps run; runUntil then waits
        // for the id callback that other threads deliver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppDart.runUntil(() -> !dart.onPushData("on_push_id").isEmpty());

        // The expected id is read back from the client itself, so the test never depends on its
        // value.
        String xiaomiId = MiPushClient.getRegId(app);
        assertEquals(xiaomiId, call("push_id_xiao_mi"));
        assertEquals(com.igexin.sdk.PushManager.getInstance().getClientid(app), call("push_id_ge_tui"));
        assertEquals("", call("push_id_vivo")); // not a vivo device: that channel never starts
        // The first on_push_id request names the channel and the id that arrived first.
        Map<?, ?> data = (Map<?, ?>) dart.onPushData("on_push_id").get(0).get("data");
        assertEquals("xiaomi", data.get("push_channel"));
        assertEquals(xiaomiId, data.get("push_id"));
    }

    @Test
    public void schemeLaunchReachesDartOrWaitsForTheEngine() {
        // With an engine attached, the scheme goes out at once as an on_launch_scheme request.
        PushPlugin.instance.dispatchSchemeLaunch("gulu://topic/1");
        AppDart.runUntil(() -> !dart.onPushData("on_launch_scheme").isEmpty());
        assertEquals("gulu://topic/1", ((Map<?, ?>) dart.onPushData("on_launch_scheme").get(0).get("data")).get("scheme"));

        // while no engine holds the plugin, the request is cached and sent once one attaches
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Closing detaches the engine, so dispatchOrCache has nowhere to send; it must keep the
        // request and still answer true.
        dart.close();
        assertTrue(PushPlugin.dispatchOrCache(java.util.Collections.singletonMap("type", (Object) "on_launch_scheme")));
        dart = new AppDart(null);
        // Right after a new engine attaches, the cached request has not gone out yet; it is sent
        // only once the looper runs, and exactly once.
        assertTrue(dart.onPushData("on_launch_scheme").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppDart.runUntil(() -> dart.onPushData("on_launch_scheme").size() == 1);
    }
}
