package com.netease.gulu.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import com.netease.gulu.AppDart;

import io.flutter.plugin.common.EventChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediaPluginTest {
    private AppDart dart;
    private final List<Map<?, ?>> mediaData = new ArrayList<>();

    /** The device's MediaStore videos (and no thumbnails), kept in SQLite for the test. */
    public static class VideoStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT,"
                    + " mime_type TEXT, _size INTEGER, duration INTEGER, isprivate INTEGER DEFAULT 0,"
                    + " date_added INTEGER DEFAULT (strftime('%s','now')))");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return uri.getPath().contains("thumbnails") ? null : db.query("video", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("video", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A store without the vendor's isprivate column, as most devices have. */
    public static class PlainVideoStore extends VideoStore {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return super.query(uri, new String[]{"_id", "_data", "mime_type", "_size", "date_added"}, selection, args, order);
        }
    }

    /** The platform's retriever, counting the ones made and not yet released. */
    @Implements(MediaMetadataRetriever.class)
    public static class CountedRetriever extends ShadowMediaMetadataRetriever {
        static int open;

        @Implementation
        protected void __constructor__() {
            open++;
        }

        @Implementation
        protected void release() {
            open--;
        }
    }

    @Before
    public void start() {
        Robolectric.setupContentProvider(VideoStore.class, "media");
        dart = new AppDart(null);
        dart.dart.dartListen("mediaInfoEvent", null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                Map<?, ?> map = (Map<?, ?>) event;
                assertEquals("updateData", map.get("event"));
                mediaData.add((Map<?, ?>) map.get("mediaData"));
            }

            @Override
            public void error(String code, String message, Object details) {
            }

            @Override
            public void endOfStream() {
            }
        });
    }

    @Test
    public void getVideoInfoStreamsStoredVideosAndInsertedOnesAfterwards() throws Exception {
        shadowOf(dart.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String first = video("first.mp4", 3000, 64, 48);
        String second = video("second.mp4", 7000, 32, 24);

        invoke("insertVideo2MediaStore", "{\"path\":\"" + first + "\",\"name\":\"first\"}");
        getVideoInfo("");
        assertEquals(2, mediaData.size());
        Map<?, ?> item = mediaData.get(0);
        assertEquals("1", item.get("mediaId"));
        assertEquals(first, item.get("mediaPath"));
        assertEquals(new File(first).length(), ((Number) item.get("mediaSize")).longValue());
        assertEquals(3000L, ((Number) item.get("mediaDuration")).longValue());
        assertEquals(64L, ((Number) item.get("mediaWidth")).longValue());
        assertEquals(48L, ((Number) item.get("mediaHeight")).longValue());
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(now - ((Number) item.get("mediaDate")).longValue()) < 60);
        assertTrue(new File((String) item.get("cover")).exists());
        assertEquals(Collections.emptyMap(), mediaData.get(1));

        // The next call lists the newly inserted file too; a lastVideoId pages to older ids.
        invoke("insertVideo2MediaStore", "{\"path\":\"" + second + "\",\"name\":\"second\"}");
        mediaData.clear();
        getVideoInfo("");
        assertEquals(3, mediaData.size());
        mediaData.clear();
        getVideoInfo("2");
        assertEquals(2, mediaData.size());
        assertEquals(first, mediaData.get(0).get("mediaPath"));
    }

    @Test
    public void withoutStoragePermissionItAsksAndListsNothing() throws Exception {
        invoke("insertVideo2MediaStore", "{\"path\":\"" + video("a.mp4", 1000, 8, 8) + "\",\"name\":\"a\"}");
        getVideoInfo("");
        assertEquals(Collections.emptyList(), mediaData);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(dart.activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void insertAndGetVideoInfoWithoutPermissionAnswerDart() throws Exception {
        String path = video("a.mp4", 1000, 8, 8);
        assertEquals(true, dart.call("media", "insertVideo2MediaStore", new org.json.JSONObject("{\"path\":\"" + path + "\",\"name\":\"a\"}")));
        assertEquals(false, dart.call("media", "insertVideo2MediaStore", new org.json.JSONObject("{\"path\":\"" + path + ".gone\",\"name\":\"b\"}")));
        assertEquals("error no_permission: " + Manifest.permission.READ_EXTERNAL_STORAGE + " not granted",
                dart.call("media", "getVideoInfo", new org.json.JSONObject("{\"lastVideoId\":\"\"}")));
    }

    @Test
    @Config(shadows = CountedRetriever.class)
    public void aStoreWithoutTheVendorColumnIsListedAndEachRetrieverReleased() throws Exception {
        Robolectric.setupContentProvider(PlainVideoStore.class, "media");
        shadowOf(dart.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CountedRetriever.open = 0;
        invoke("insertVideo2MediaStore", "{\"path\":\"" + video("a.mp4", 1000, 8, 8) + "\",\"name\":\"a\"}");
        getVideoInfo("");
        assertEquals(2, mediaData.size());
        assertEquals(1000L, ((Number) mediaData.get(0).get("mediaDuration")).longValue());
        assertEquals(0, ((Number) mediaData.get(0).get("isPrivate")).intValue());
        assertEquals(0, CountedRetriever.open);
    }

    @After
    public void close() {
        dart.close();
    }

    /** A file with a duration and a first frame, as the platform's retriever would read them. */
    private String video(String name, int durationMs, int width, int height) throws Exception {
        File file = new File(dart.activity.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[durationMs / 10]);
        out.close();
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        return path;
    }

    /** Calls getVideoInfo as Dart does and waits for the end of the list (an empty mediaData). */
    private void getVideoInfo(String lastVideoId) throws Exception {
        invoke("getVideoInfo", "{\"lastVideoId\":\"" + lastVideoId + "\"}");
        for (int i = 0; i < 200 && (mediaData.isEmpty() || !mediaData.get(mediaData.size() - 1).isEmpty()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void invoke(String method, String jsonArguments) throws Exception {
        assertNotEquals("notImplemented", dart.call("media", method, new org.json.JSONObject(jsonArguments)));
    }
}
