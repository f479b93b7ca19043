/*
 * Drives the upgrade methods the way Dart calls them, through AppDart, against a MockWebServer
 * bound to loopback. "upgrade_download_start" answers later when given a reply array, and at once
 * when the URL cannot be used. "upgrade_download_progress" then reports the same final state.
 * "upgrade_install" answers nothing and hands the downloaded path to MainActivity in an
 * "action_install_apk" intent. The server is started before each AppDart, and both are closed
 * after each test.
 */
package com.netease.gulu.upgrade;

import static com.netease.gulu.AppDart.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.netease.gulu.AppDart;
import com.netease.gulu.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private AppDart dart;

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        dart = new AppDart(null);
    }

    @After
    public void tearDown() throws Exception {
        dart.close();
        server.shutdown();
    }

    @Test
    public void downloadsApkAnswersProgressAndStartsInstall() {
        // A body of 100000 zero bytes; the file length below proves the whole body was written,
        // not just a first chunk.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100000])));
        // The one-cell array starts at the NO_REPLY sentinel, so the wait below can tell when the
        // asynchronous answer has been stored in it.
        Object[] answer = {AppDart.NO_REPLY};
        dart.send("upgrade_download_start", map("url", server.url("/gulu.apk").toString()), answer);
        AppDart.runUntil(() -> answer[0] != AppDart.NO_REPLY);
        Map<?, ?> done = (Map<?, ?>) answer[0];
        assertEquals("success", done.get("state"));
        // The reply's "path" names the downloaded file; its length must equal the 100000 bytes
        // served.
        assertEquals(100000, new File((String) done.get("path")).length());
        Map<?, ?> progress = (Map<?, ?>) dart.send("upgrade_download_progress", null);
        assertEquals("success", progress.get("state"));
        // After a finished download, progress is reported as 100.
        assertEquals(100, progress.get("progress"));

        // Install answers nothing; its effect is the activity start checked next.
        assertEquals(AppDart.NO_REPLY, dart.send("upgrade_install", null));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), install.getComponent().getClassName());
        assertEquals("action_install_apk", install.getAction());
        assertEquals(done.get("path"), install.getStringExtra("apk_path"));
    }

    @Test
    public void badUrlAnswersFailure() {
        // Called without a reply array, send returns the answer directly; a string that is not a
        // URL fails without any request to the server.
        Map<?, ?> invalid = (Map<?, ?>) dart.send("upgrade_download_start", map("url", "not a url"));
        assertEquals("failed", invalid.get("state"));
        server.enqueue(new MockResponse().setResponseCode(404));
        Object[] answer = {AppDart.NO_REPLY};
        dart.send("upgrade_download_start", map("url", server.url("/missing.apk").toString()), answer);
        AppDart.runUntil(() -> answer[0] != AppDart.NO_REPLY);
        assertEquals("failed", ((Map<?, ?>) answer[0]).get("state"));
        // A 404 from the server fails the download, and the "error" text includes that status
        // code.
        assertTrue(((String) ((Map<?, ?>) answer[0]).get("error")).contains("404"));
        // Progress read afterwards reports the same failed state.
        assertEquals("failed", ((Map<?, ?>) dart.send("upgrade_download_progress", null)).get("state"));
    }
}
