/*
 * Runs the NetEase push service against a local PushBroker on port 6002 and follows the whole
 * path: the gulu domain registers, then broadcasts published on gulu/broadcast reach Dart as
 * CHANNEL_HY pushes. Robolectric only records service starts, so the test takes the start intent
 * that PushCenter produced, builds the service from it, binds it and delivers the start command by
 * hand. A second test checks that ServiceManager lets go of an activity once its handlers are
 * removed.
 */
package com.netease.pushservice.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.netease.cm.push.PushReceiverAdapter;
import com.netease.gulu.AppDart;
import com.netease.push.newpush.PushCenter;
import com.netease.pushservice.event.EventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import pushbroker.PushBroker;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDart dart;
    private PushBroker broker;

    @Before
    public void setUp() throws Exception {
        dart = new AppDart(null);
        broker = new PushBroker(6002); // NETEASE_HOST is this machine; the channel's port is 6002
    }

    @After
    public void tearDown() throws Exception {
        dart.close();
        broker.close();
    }

    @Test
    public void serviceRegistersWithTheBrokerAndHandsItsBroadcastsToDart() {
        // the device runs the service that ServiceManager starts, and binds to it
        PushCenter.getInstance().init(app, "device-1", PushReceiverAdapter.class, 1);
        PushCenter.getInstance().startPush();
        // The start is requested asynchronously, so the test waits until one is recorded before
        // taking it.
        AppDart.runUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushServiceNews_V1.class.getName(), start.getComponent().getClassName());
        ServiceController<PushServiceNews_V1> service = Robolectric.buildService(PushServiceNews_V1.class, start).create();
        // Registers the service's binder for its ComponentName before startCommand, so any
        // bindService made while the service starts is answered with this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PushServiceNews_V1.class), service.get().onBind(start));
        service.startCommand(0, 1);
        AppDart.runUntil(() -> broker.isRegistered("gulu"));

        // Shared JSON tail of every message, naming the package and receiver class that should get
        // it and closing the object.
        String to = ",\"packageName\":\"com.netease.gulu\",\"receiverClass\":\"com.netease.push.newpush.receiver.PushHYReceiver\"}";
        broker.publish("gulu/broadcast", "[{\"msgId\":\"m1\",\"timestamp\":1700,\"title\":\"hy\"" + to + "]");
        // a message the service has had already is dropped
        broker.publish("gulu/broadcast", "[{\"msgId\":\"m1\",\"timestamp\":1700,\"title\":\"hy\"" + to + ",{\"msgId\":\"m2\",\"timestamp\":1600" + to + "]");
        AppDart.runUntil(() -> dart.onPushData("on_receive_push").size() >= 2);
        List<Map<String, Object>> pushes = dart.onPushData("on_receive_push");
        // Exactly two: m1 from the first publish and m2 from the second; a third push would mean
        // the repeated m1 got through.
        assertEquals(2, pushes.size());
        Map<?, ?> data = (Map<?, ?>) pushes.get(0).get("data");
        assertEquals("CHANNEL_HY", data.get("push_channel"));
        assertEquals("hy", ((Map<?, ?>) data.get("push_message")).get("title"));
        // PushServiceSystemReceiver keeps the last broadcast's timestamp for reconnects
        assertEquals("1700", app.getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE)
                .getString("LAST_RECEIVED_MESSAGE_TIMESTAMP", null));
    }

    @Test
    public void anActivityThatRemovesItsHandlersOnDestroyIsReleased() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        // The handler is registered against the activity, and removeEventHandler with the same
        // activity must drop every reference ServiceManager keeps to it.
        ServiceManager.getInstance().addEventHandler(screen.get(), EventType.SERVICE_CONNECT, event -> { });
        ServiceManager.getInstance().removeEventHandler(screen.get());
        WeakReference<Activity> activity = new WeakReference<>(screen.destroy().get());
        // The controller also holds the activity, so it is released before collection.
        screen = null;
        // System.gc is only a request, so it is retried up to 20 times, stopping early once the
        // reference clears.
        for (int i = 0; i < 20 && activity.get() != null; i++) {
            System.gc();
        }
        assertNull(activity.get());
    }
}
