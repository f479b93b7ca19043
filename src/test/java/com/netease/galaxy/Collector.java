/*
 * A local upload endpoint for the analytics tests, together with readers of what arrives there.
 * The constructor first waits for senders left busy by earlier tests, then drops the old tracker,
 * starts a MockWebServer on a free loopback port and points GalaxyProvider.cachedUrl at it, so it
 * must be built before the tracker is created. take() pulls one recorded request and turns its
 * gzipped body into the JSON array of sessions, while awaitEvent, awaitSession and find search
 * each session's "e" array by the event name "n". storedLines and awaitStoredLines read the
 * high-priority store through PersistentSender.
 */
package com.netease.galaxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.netease.cm.core.CoreManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Test helper: a local collector on 127.0.0.1 that GalaxyProvider's upload URL points at, and the
 * reading of what arrived there.
 */
public class Collector {
    public final MockWebServer server = new MockWebServer();

    /**
     * Starts the server, which answers 200 unless a test enqueued other answers, points the SDK at
     * it and drops any tracker a former test left.
     */
    public Collector(Application app) throws Exception {
        // This runs first, so that a send still running from a former test cannot cause this
        // test's first send to be dropped.
        awaitSendersIdle();
        CoreManager.install(app);
        Analytics.destroy();
        QueueDispatcher dispatcher = new QueueDispatcher();
        // The fail-fast response answers every request once the queue is empty, so tests enqueue
        // only the non-200 answers they need; three 500s, for example, are followed by 200 for all
        // later requests.
        dispatcher.setFailFast(new MockResponse().setResponseCode(200));
        server.setDispatcher(dispatcher);
        // Port 0 lets the system pick a free port, and server.url then builds the address on the
        // chosen port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        GalaxyProvider.cachedUrl = server.url("/news/c").toString();
    }

    /**
     * Runs what former tests left on the "Netease Galaxy" thread and waits, bounded, until neither
     * sender is busy with their data: a busy sender drops the send of what this test saves.
     */
    private static void awaitSendersIdle() throws Exception {
        // Runs the SDK looper's queued work first, so any send it starts is already reflected in
        // the flags read below.
        shadowOf(BackgroundHandler.getInstance().getHandler().getLooper()).idle();
        // One ten-second deadline is shared by both senders, not ten seconds each.
        long end = System.currentTimeMillis() + 10000;
        for (Class<?> sender : new Class<?>[] {PersistentSender.SendTask.class, LocalDataStore.SendDataTask.class}) {
            // Each sender class keeps a static Boolean "sending", read by reflection with
            // get(null) under the class's monitor.
            Field sending = sender.getDeclaredField("sending");
            sending.setAccessible(true);
            while (System.currentTimeMillis() < end) {
                synchronized (sender) {
                    if (!(Boolean) sending.get(null)) {
                        break;
                    }
                }
                // On timeout the loop simply ends without failing, and the test goes on.
                Thread.sleep(20);
            }
        }
    }

    public void shutdown() throws Exception {
        server.shutdown();
    }

    /** The next upload, gunzipped and parsed: an array of session objects. */
    public JSONArray take() throws Exception {
        // A null after ten seconds means nothing came, and it becomes an AssertionError with a
        // plain message.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        if (request == null) {
            throw new AssertionError("no upload arrived");
        }
        // A non-POST request or a body not marked as gzip fails here, before any parsing is tried.
        if (!"POST".equals(request.getMethod()) || !"gzip".equals(request.getHeader("Content-Encoding"))) {
            throw new AssertionError("not a gzipped POST: " + request);
        }
        InputStream in = new GZIPInputStream(request.getBody().inputStream());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies in 4 KB chunks until read reports the end, then decodes the bytes as UTF-8.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new JSONArray(out.toString("UTF-8"));
    }

    /** Takes uploads until one holds an event named name, and returns that event. */
    public JSONObject awaitEvent(String name) throws Exception {
        // Up to ten uploads are consumed, each waiting up to ten seconds; uploads without the
        // event are discarded and not kept for later calls.
        for (int i = 0; i < 10; i++) {
            JSONObject event = find(take(), name);
            if (event != null) {
                return event;
            }
        }
        throw new AssertionError("no event " + name);
    }

    /** Takes uploads until one holds an event named name, and returns the session holding it. */
    public JSONObject awaitSession(String name) throws Exception {
        for (int i = 0; i < 10; i++) {
            JSONArray sessions = take();
            for (int j = 0; j < sessions.length(); j++) {
                // Wrapping one session in its own array lets find check that session alone, so the
                // whole session, with its "s" id, can be returned.
                if (find(new JSONArray().put(sessions.getJSONObject(j)), name) != null) {
                    return sessions.getJSONObject(j);
                }
            }
        }
        throw new AssertionError("no event " + name);
    }

    /** The first event named name in the sessions of an upload, or null. */
    public static JSONObject find(JSONArray sessions, String name) throws Exception {
        for (int i = 0; i < sessions.length(); i++) {
            // Sessions without an "e" array are skipped; a missing "n" reads as an empty string
            // and so only matches an empty name.
            JSONArray events = sessions.getJSONObject(i).optJSONArray("e");
            for (int j = 0; events != null && j < events.length(); j++) {
                if (name.equals(events.getJSONObject(j).optString("n"))) {
                    return events.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /** Waits, bounded, until the high-priority store holds count lines. */
    public static void awaitStoredLines(Application app, int count) throws Exception {
        // Polls every 20 ms for up to 5 s; a final read decides, so a count reached right at the
        // deadline still passes.
        long end = System.currentTimeMillis() + 5000;
        while (storedLines(app) != count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        if (storedLines(app) != count) {
            throw new AssertionError("store holds " + storedLines(app) + " lines, not " + count);
        }
    }

    static int storedLines(Application app) {
        java.util.List<String> lines = PersistentSender.getInstance().readLines(app, 5);
        // A null from the store counts as zero lines.
        return lines == null ? 0 : lines.size();
    }

    /** Moves the clock on and runs what is then due on the SDK's "Netease Galaxy" thread. */
    public static void idleFor(Duration duration) {
        // The main clock moves first, then the SDK thread's queue runs, so work posted there by
        // main-looper tasks runs too.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        shadowOf(BackgroundHandler.getInstance().getHandler().getLooper()).idle();
    }
}
