/*
 * Drives PushCenter and PushPlugin under Robolectric and checks what reaches the Dart side through
 * AppDart: push ids per channel on on_push_id, and messages on on_receive_push. Each test gets its
 * own AppDart in start and closes it in close. Brand and system properties are set before init,
 * since the Oppo stub decides support from Build.BRAND. Registrations and messages arrive through
 * main-looper posts, started services and broadcasts, so the tests wait with runUntil before
 * asserting.
 */
package com.netease.push.newpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.igexin.sdk.GTIntentService;
import com.netease.cm.push.PushFlagsBuilder;
import com.netease.cm.push.PushPlugin;
import com.netease.cm.push.PushReceiverAdapter;
import com.netease.cm.push.PushUtils;
import com.netease.gulu.AppDart;
import com.netease.push.newpush.service.PushGTIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushCenterTest {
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

    /**
     * Folds every on_push_id call Dart has had into one map keyed by push_channel; a later id for
     * the same channel overwrites an earlier one, so repeats never raise the size.
     */
    private Map<Object, Object> pushIds() {
        Map<Object, Object> ids = new HashMap<>();
        for (Map<String, Object> request : dart.onPushData("on_push_id")) {
            Map<?, ?> data = (Map<?, ?>) request.get("data");
            ids.put(data.get("push_channel"), data.get("push_id"));
        }
        return ids;
    }

    @Test
    public void huaweiAndOppoRegistrationsReachDartOnADeviceOfBoth() {
        // OPPO passes the Oppo stub's isSupportPush, and the EMUI API level makes the same device
        // count for Huawei too, as the expected keys require.
        ShadowBuild.setBrand("OPPO");
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "9");
        PushUtils.saveVersion(PushUtils.getVersionCode(app), app);
        PushPlugin.initPush(app, "device-1", new PushFlagsBuilder().withHuawei().withMeizu().withOppo());
        // Runs the tasks posted to the main looper by the Huawei connect and Oppo register stubs,
        // which is where their callbacks fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Two ids are expected, one for huawei and one for oppo; because pushIds keys by channel,
        // repeated ids for either channel still count once.
        AppDart.runUntil(() -> pushIds().size() == 2);
        // Meizu is flagged but this is no Meizu device
        assertEquals(new HashSet<Object>(java.util.Arrays.asList("huawei", "oppo")), pushIds().keySet());
    }

    @Test
    public void providerMessagesAndGeTuiEventsReachDart() {
        // vivo is none of the brands the Oppo stub's isSupportPush accepts, so no oppo id is
        // looked for here.
        ShadowBuild.setBrand("vivo");
        PushCenter.getInstance().init(app, "device-1", PushReceiverAdapter.class, 2 | 128);
        PushCenter.getInstance().startPush();
        // the device starts the GeTui service that turnOnPush addressed
        Intent started;
        // Each getNextStartedService call consumes one start, so earlier services are skipped
        // until the GeTui one appears; if it never came, the call would give null and getComponent
        // would throw instead of looping forever.
        while (!PushGTIntentService.class.getName().equals((started = shadowOf(app).getNextStartedService()).getComponent().getClassName())) {
        }
        // Runs the service for the start that was found, with start id 1, as the device would.
        Robolectric.buildService(PushGTIntentService.class, started).create().startCommand(0, 1);
        // A second start carries a pass-through payload as bytes under EXTRA_PAYLOAD; its title gt
        // is what the first on_receive_push entry must show.
        Robolectric.buildService(PushGTIntentService.class, new Intent(app, PushGTIntentService.class)
                .putExtra(GTIntentService.EXTRA_PAYLOAD, "{\"title\":\"gt\"}".getBytes())).create().startCommand(0, 2);
        // setPackage keeps the broadcast inside the app, so only its own JPush receiver gets the
        // message.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"title\":\"jp\",\"scheme\":\"gulu://message\"}"));
        // Both pushes and both ids arrive asynchronously, so all four conditions are awaited
        // together before any assertion.
        AppDart.runUntil(() -> dart.onPushData("on_receive_push").size() == 2 && pushIds().containsKey("getui") && pushIds().containsKey("vivo"));

        List<Map<String, Object>> pushes = dart.onPushData("on_receive_push");
        // Pushes are checked by position: the GeTui payload was delivered before the JPush
        // broadcast, so it is expected first.
        Map<?, ?> getui = (Map<?, ?>) pushes.get(0).get("data");
        assertEquals("CHANNEL_GT", getui.get("push_channel"));
        assertEquals("gt", ((Map<?, ?>) getui.get("push_message")).get("title"));
        Map<?, ?> jpush = (Map<?, ?>) pushes.get(1).get("data");
        assertEquals("CHANNEL_JPUSH", jpush.get("push_channel"));
        assertEquals("gulu://message", ((Map<?, ?>) jpush.get("push_message")).get("scheme"));
        assertTrue((Boolean) jpush.get("push_is_through"));
        // The ids Dart reads back by name must match the one PushCenter holds and the one reported
        // on on_push_id.
        assertEquals(PushCenter.getInstance().getGetuiId(), dart.call("push", "push_id_ge_tui", null));
        assertEquals(pushIds().get("vivo"), dart.call("push", "push_id_vivo", null));
    }

    @Test
    public void initDropsOnlyStoredDaysOlderThanThirtyDays() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new Date());
        // 40 * 24 * 60 * 60 * 1000 is 3,456,000,000, past the int limit of 2,147,483,647, so the
        // long literal 40L keeps the product from overflowing.
        String old = day.format(new Date(System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000));
        // commit writes synchronously, so both day keys are stored before init reads sp_push.
        app.getSharedPreferences("sp_push", Context.MODE_PRIVATE).edit().putString(today, "m1").putString(old, "m0").commit();
        PushCenter.getInstance().init(app, "device-1", PushReceiverAdapter.class, 2);
        // 40 days is past the thirty-day limit, so only today's key survives; any other leftover
        // key in sp_push would also fail this set equality.
        assertEquals(Collections.singleton(today), app.getSharedPreferences("sp_push", Context.MODE_PRIVATE).getAll().keySet());
    }

    @Test
    public void netEaseChannelInitsWithoutErrorInAnAppWithoutMetaData() {
        // Clears the app's meta-data so the channel init runs with none at all.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        PushCenter.getInstance().init(app, "device-1", PushReceiverAdapter.class, 1);
        // Log.ERROR is 6, so VERBOSE through WARN (2 to 5) pass and any ERROR or ASSERT line under
        // NTESPushSDK fails, with its message as the reason.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("NTESPushSDK")) {
            assertTrue(log.msg, log.type < Log.ERROR);
        }
    }
}
