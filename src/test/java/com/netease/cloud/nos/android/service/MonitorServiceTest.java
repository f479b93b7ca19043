/*
 * Tests the path from a connectivity broadcast to an upload. The broadcast must start
 * MonitorService, and the started service must post its data to the host named in the app
 * metadata. A local MockWebServer acts as that host.
 */
package com.netease.cloud.nos.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {

    @Test
    public void onlineAgainStartsTheServiceWhichPostsItsRecordsToTheMonitorHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        // Port 0 lets the system choose a free port; the metadata entry is written after start so
        // it can include the real port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("NOS_MONITOR_HOST", "127.0.0.1:" + server.getPort());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        // Robolectric's paused main looper runs the broadcast receiver only when idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MonitorService.class.getName(), start.getComponent().getClassName());

        // The service is driven by hand with the captured intent plus one record, and the expected
        // body shows a record going out inside a JSON array.
        Robolectric.buildService(MonitorService.class, start.putExtra("monitor_data", "{\"code\":200}")).create().startCommand(0, 1);
        // Waits up to ten seconds because the post need not happen on the test thread.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/monitor", request.getPath());
        assertEquals("[{\"code\":200}]", request.getBody().readUtf8());
        server.shutdown();
    }
}
