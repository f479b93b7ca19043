/*
 * Exercises the video preload plugin the way Dart does, by sending "init" and "preload" calls
 * through an AppDart instance on the "ntes/video_preload" channel. The HLS playlists and segments
 * come from a MockWebServer, and the test then inspects the cache that ExoVideoPlayer holds.
 * Before each test, start resets CoreManager, installs the app, inits the plugin and starts the
 * server. After each test, stop undoes those steps. Caching runs after the preload call has
 * returned, so each test polls the cache until the expected entries appear.
 */
package com.netease.gulu.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.netease.cm.core.CoreManager;
import com.netease.gulu.AppDart;
import com.netease.gulu.video.ExoVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class VideoPreloadPluginTest {
    /**
     * Each test gets its own server and request log, because JUnit creates a new instance of the
     * class for every test.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * The server runs the dispatcher on its own threads while the test thread reads this list, so
     * the list is synchronized.
     */
    private final List<String> requested = Collections.synchronizedList(new ArrayList<String>());

    private final Application app = RuntimeEnvironment.getApplication();
    private AppDart dart;

    @Before
    public void start() throws Exception {
        ReflectionHelpers.setStaticField(CoreManager.class, "instance", null); // a former test's app
        CoreManager.install(app);
        dart = startAndInit();

        // Every request path is recorded, which lets the tests assert that some URLs were never
        // fetched.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                requested.add(path);
                // The single variant resolves against /master.m3u8 to /low/index.m3u8. That path
                // is then served by the media-playlist branch below.
                if (path.equals("/master.m3u8")) {
                    return playlist("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n");
                }
                if (path.equals("/ranged.m3u8")) {
                    // There are three 500-byte ranges of all.ts, at offsets 0, 500 and 1000.
                    // Together they cover bytes 0 to 1499 of the 2000 that /all.ts serves. The
                    // init.mp4 and key.bin URIs fall through to the last branch.
                    StringBuilder ranged = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:4\n"
                            + "#EXT-X-MAP:URI=\"init.mp4\"\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\"\n");
                    for (int i = 0; i < 3; i++) {
                        ranged.append("#EXTINF:4.0,\n#EXT-X-BYTERANGE:500@").append(i * 500).append("\nall.ts\n");
                    }
                    return playlist(ranged.append("#EXT-X-ENDLIST\n").toString());
                }
                if (path.endsWith(".m3u8")) {
                    // This branch serves any other playlist with four 4-second segments, seg0.ts
                    // to seg3.ts. They resolve relative to the playlist's folder, so
                    // /other/index.m3u8 yields /other/seg0.ts.
                    StringBuilder media = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n");
                    for (int i = 0; i < 4; i++) {
                        media.append("#EXTINF:4.0,\nseg").append(i).append(".ts\n");
                    }
                    return playlist(media.append("#EXT-X-ENDLIST\n").toString());
                }
                // Segments, keys, init segments and /not-hls.mp4 each get 1000 zero bytes. The
                // exception is /all.ts, which gets 2000 so that only part of it is covered by the
                // ranges.
                return new MockResponse().setBody(new Buffer().write(new byte[path.equals("/all.ts") ? 2000 : 1000]));
            }
        });
        server.start();
    }

    /** Starts the app and calls init as Dart does. */
    private AppDart startAndInit() {
        AppDart started = new AppDart(null);
        Map<String, Object> init = new HashMap<>();
        // The maximum cache size is 10 * 1024 * 1024 = 10485760 bytes.
        init.put("maxSize", 10 * 1024 * 1024);
        Object folder = started.call("ntes/video_preload", "init", init);
        // Init answers with the absolute path of the cache folder, and that folder must already
        // exist.
        assertEquals(CacheDirUtil.getCacheDir(app).getAbsolutePath(), folder);
        assertTrue(new File((String) folder).isDirectory());
        return started;
    }

    /** The cache MainActivity handed the player. */
    private static Cache playerCache() {
        return ReflectionHelpers.getField(ExoVideoPlayer.getInstance(null), "cache");
    }

    @After
    public void stop() throws Exception {
        dart.close();
        server.shutdown();
        ReflectionHelpers.setStaticField(CoreManager.class, "instance", null);
    }

    @Test
    public void preloadCachesTheFirstSegmentsOfEachPlaylistForThePlayer() throws Exception {
        // This server is started and then shut down straight away, so its URL points at a port
        // where nothing listens and the connection fails. The test then checks that the URLs after
        // it are still cached.
        MockWebServer gone = new MockWebServer();
        gone.start();
        String unreachable = gone.url("/gone.m3u8").toString();
        gone.shutdown();

        Map<String, Object> preload = new HashMap<>();
        String master = server.url("/master.m3u8").toString();
        String media = server.url("/other/index.m3u8").toString();
        preload.put("urls", Arrays.asList(unreachable, master, server.url("/not-hls.mp4").toString(), media));
        // A count of 2 means seg0 and seg1 of each media playlist should be cached, while seg2
        // should never be requested.
        preload.put("segmentCount", 2);
        preload(preload);

        Cache cache = playerCache();
        String last = server.url("/other/seg1.ts").toString();
        // The loop polls for at most 500 × 20 ms = 10 s. It waits for /other/seg1.ts, the last URL
        // in the list.
        for (int i = 0; i < 500 && !cache.getKeys().contains(last); i++) {
            Thread.sleep(20);
        }
        Set<String> keys = cache.getKeys();
        for (String path : new String[]{"/master.m3u8", "/low/index.m3u8", "/low/seg0.ts", "/low/seg1.ts",
                "/other/index.m3u8", "/other/seg0.ts", "/other/seg1.ts"}) {
            assertTrue(path + " in " + keys, keys.contains(server.url(path).toString()));
        }
        // A length of -1 counts the cached bytes from position 0 to the end, so the whole
        // 1000-byte body must be present.
        assertEquals(1000, cache.getCachedBytes(server.url("/low/seg1.ts").toString(), 0, -1));
        assertFalse(requested.contains("/low/seg2.ts"));
        assertFalse(requested.contains("/other/seg2.ts"));
        assertFalse(requested.contains("/not-hls.mp4"));
    }

    @Test
    public void aNegativeCountCachesEveryRangeWithItsKeyAndInitSegment() throws Exception {
        // MainActivity created again: the new engine's plugin inits the same folder and shares its cache.
        Cache first = playerCache();
        dart.close();
        dart = startAndInit();
        assertSame(first, playerCache());

        Map<String, Object> preload = new HashMap<>();
        preload.put("urls", Collections.singletonList(server.url("/ranged.m3u8").toString()));
        // A negative count asks for every segment in the playlist.
        preload.put("segmentCount", -1);
        preload(preload);

        Cache cache = playerCache();
        String all = server.url("/all.ts").toString();
        // The loop waits until all three ranges, 1500 bytes in total, are cached.
        for (int i = 0; i < 500 && cache.getCachedBytes(all, 0, -1) < 1500; i++) {
            Thread.sleep(20);
        }
        // The extra 100 ms gives any further write time to land. If bytes 1500 to 1999 were also
        // fetched, the exact-1500 check below would then fail.
        Thread.sleep(100);
        assertEquals(1500, cache.getCachedBytes(all, 0, -1));
        assertTrue(cache.getKeys().contains(server.url("/key.bin").toString()));
        assertTrue(cache.getKeys().contains(server.url("/init.mp4").toString()));
    }

    private static MockResponse playlist(String body) {
        // The HLS playlist content type is set on each playlist response.
        return new MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl").setBody(body);
    }

    /** Calls preload as Dart does; it answers at once, with null. */
    private void preload(Map<String, Object> arguments) {
        assertNull(dart.call("ntes/video_preload", "preload", arguments));
    }
}
