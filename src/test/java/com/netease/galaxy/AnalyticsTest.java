/*
 * Checks the analytics SDK end to end against a local Collector. It covers gzipped posting,
 * keeping events in the high-priority store until a 200 arrives, retries after failures, filing
 * events in the right session, and a tracker that survives being destroyed and created again.
 * setUp builds the Collector before GalaxyHelper.init, so the old tracker is gone and the upload
 * URL is local when the new tracker starts; tearDown stops the server. Uploads are read with
 * Collector.take, which blocks up to ten seconds per request.
 */
package com.netease.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.text.TextUtils;

import com.netease.gulu.analytics.GalaxyHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Provider;
import java.security.Security;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private Application app;
    private Collector collector;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        collector = new Collector(app);
        GalaxyHelper.init(app, "test-app");
    }

    @After
    public void tearDown() throws Exception {
        collector.shutdown();
    }

    @Test
    public void eventIsPostedGzippedAndLeavesStoreAfter200() throws Exception {
        // One key-value pair is sent, and it comes back under "kv" in the uploaded event.
        Analytics.onEvent("play", Collections.<String, Object>singletonMap("vid", "v1"));

        JSONArray upload = collector.take();
        JSONObject event = Collector.find(upload, "play");
        assertNotNull(upload.toString(), event);
        assertEquals("v1", event.getJSONObject("kv").getString("vid"));
        // Each session object carries the app id given to init as "id".
        assertEquals("test-app", upload.getJSONObject(0).getString("id"));
        // The store empties only after the 200, so zero lines proves the event left it.
        Collector.awaitStoredLines(app, 0);
    }

    @Test
    public void failedUploadIsRetriedTwiceThenKeptAndSentWithTheNextEvent() throws Exception {
        // Three 500s are queued for the first send and its two retries; any request after them
        // gets the dispatcher's fail-fast 200.
        for (int i = 0; i < 3; i++) {
            collector.server.enqueue(new MockResponse().setResponseCode(500));
        }

        Analytics.onEvent("first", null);

        for (int i = 0; i < 3; i++) {
            assertNotNull(Collector.find(collector.take(), "first"));
        }
        // No fourth attempt comes within a second, and the event stays behind as one stored line.
        assertNull(collector.server.takeRequest(1, TimeUnit.SECONDS));
        assertEquals(1, Collector.storedLines(app));

        Analytics.onEvent("second", null);

        // The next upload carries the kept event beside the new one, two entries in all, and its
        // 200 clears the store.
        JSONArray upload = collector.take();
        assertEquals(2, upload.length());
        assertNotNull(Collector.find(upload, "first"));
        assertNotNull(Collector.find(upload, "second"));
        Collector.awaitStoredLines(app, 0);
    }

    @Test
    public void checkedEventGoesToTheSessionItHappensIn() throws Exception {
        Analytics.setSessionTimeout(60000L); // checked events go out at most once a minute
        Analytics.onEvent("first", null);
        // Keeps the session id "s" of the upload that held the first event, to compare with later.
        String first = collector.awaitSession("first").getString("s");
        Collector.awaitStoredLines(app, 0);

        Analytics.onEvent("second", null); // held back
        Analytics.endSession();
        Analytics.startSession();
        Analytics.onEvent("third", null);
        Analytics.endSession();
        Analytics.onEvent("fourth", null); // its new session hands what is held over

        // The session that holds "third" must carry an id other than that of the first event's
        // session; awaitSession discards uploads until one holds it.
        assertNotEquals(first, collector.awaitSession("third").getString("s"));
    }

    @Test
    public void sessionStartCarriesTheDeviceDigestWithoutBouncyCastle() throws Exception {
        // Robolectric's host registers BouncyCastle; Android 9+ gives apps no AES from it
        Provider bc = Security.getProvider("BC");
        // The provider is taken away for this test only; the finally block puts it back so later
        // tests in the same JVM still have it.
        Security.removeProvider("BC");
        try {
            Analytics.startSession();

            // The session holding the event named "^" must carry a non-empty "act" under "i",
            // built without the removed provider.
            assertFalse(TextUtils.isEmpty(collector.awaitSession("^").getJSONObject("i").getString("act")));
        } finally {
            Security.addProvider(bc);
        }
    }

    @Test
    public void restartedTrackerKeepsItsSessionPastTheOldTrackersFinish() {
        // The old tracker's session is resumed and paused before that tracker is destroyed; the
        // new tracker's session must still exist after 31 seconds of clock.
        Analytics.resumeSession();
        Analytics.pauseSession();

        // as MainActivity does when it is created again
        Analytics.destroy();
        GalaxyHelper.init(app, "test-app");
        Analytics.startSession();
        // Moves both clocks on and runs the SDK thread's due work, so anything the old tracker had
        // queued for that span has run before the check.
        Collector.idleFor(Duration.ofSeconds(31));

        assertFalse(Analytics.isSessionEmpty());
    }

    @Test
    public void deviceIdIsStableAndNotEmpty() {
        // Two calls must give the same non-empty id.
        String id = Analytics.getDeviceId(app);

        assertFalse(TextUtils.isEmpty(id));
        assertEquals(id, Analytics.getDeviceId(app));
    }
}
