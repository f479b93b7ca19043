/*
 * Tests the image module against a local MockWebServer. A served PNG must reach the target as a
 * drawable of the right size, and a 404 must reach the listener's failure. A listener that returns
 * true from onLoadSuccess must keep the drawable from the target. Outcome acts as both listener
 * and target, and load polls it while idling the main looper. Each test installs CoreManager and
 * gets a fresh server.
 */
package com.netease.cm.core.module.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.netease.cm.core.CoreManager;
import com.netease.cm.core.failure.Failure;
import com.netease.cm.core.module.image.internal.RequestListener;
import com.netease.cm.core.module.image.internal.ResourceCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ImageModuleTest {

    private MockWebServer server;

    /** Records what the request hands to its listener and to its target. */
    static class Outcome implements RequestListener<String>, ResourceCallback {
        volatile Drawable drawable;
        volatile Failure failure;
        volatile boolean succeeded;
        /**
         * This is the value onLoadSuccess returns; with true, the third test expects
         * onResourceReady never to run.
         */
        boolean consume;

        @Override public void onLoadStarted() {
        }

        @Override public boolean onLoadSuccess(String model, ResourceCallback cb, boolean isFromMemoryCache) {
            succeeded = true;
            return consume;
        }

        @Override public boolean onLoadFailed(String model, ResourceCallback cb, Failure reason) {
            failure = reason;
            return false;
        }

        @Override public void onResourceReady(Drawable drawable) {
            this.drawable = drawable;
        }

        /**
         * A consumed success sets only succeeded, so it must count too, or the consuming test
         * would wait out the whole loop.
         */
        boolean done() {
            return drawable != null || failure != null || succeeded;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Installs CoreManager on the Robolectric application before any module is used.
        CoreManager.install(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        // start with no argument binds a free local port, and server.url builds addresses against
        // it.
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static byte[] png() {
        // A 6x4 solid red bitmap encoded as lossless PNG; because it is not square, the test can
        // tell width from height after decoding.
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Glide fetches and decodes on its own executors and delivers on the main looper. */
    private static Outcome load(String url, boolean consume) throws InterruptedException {
        Outcome outcome = new Outcome();
        outcome.consume = consume;
        CoreManager.getImageModule().load(url).addListener(outcome).into(outcome);
        // Runs up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round so
        // posted results get delivered.
        for (int i = 0; i < 1000 && !outcome.done(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle flushes anything posted after done first turned true.
        shadowOf(Looper.getMainLooper()).idle();
        return outcome;
    }

    @Test
    public void imageIsFetchedOverHttpAndHandedToTheCallback() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(png())));
        String url = server.url("/cover.png").toString();

        Outcome outcome = load(url, false);

        // Confirms that the fetch went over HTTP to this server, at the requested path.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/cover.png", request.getPath());
        assertNull(outcome.failure);
        assertNotNull(outcome.drawable);
        // A width of 6 and a height of 4 match the bitmap from png, so the drawable has the
        // image's own size.
        assertEquals(6, outcome.drawable.getIntrinsicWidth());
        assertEquals(4, outcome.drawable.getIntrinsicHeight());
    }

    @Test
    public void notFoundReachesTheFailurePath() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        String url = server.url("/missing.png").toString();

        Outcome outcome = load(url, false);

        assertEquals("/missing.png", server.takeRequest(1, TimeUnit.SECONDS).getPath());
        assertNotNull(outcome.failure);
        // The message is OkHttpFetcher's, so the GlideHttpModule loader did the fetch.
        assertEquals("Request failed with code: 404", outcome.failure.getCause().getMessage());
        assertNull(outcome.drawable);
    }

    @Test
    public void aListenerThatConsumesTheResultKeepsItFromTheCallback() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(png())));
        String url = server.url("/consumed.png").toString();

        Outcome outcome = load(url, true);

        // succeeded shows the load completed, and the null drawable shows the target was skipped
        // because onLoadSuccess returned true.
        assertTrue(outcome.succeeded);
        assertNull(outcome.drawable);
    }
}
