package com.netease.gulu.dynamic;

import static com.netease.gulu.AppDart.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.netease.cm.core.CoreManager;
import com.netease.gulu.AppDart;

import io.flutter.embedding.android.FlutterActivityEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DynamicManagerTest {
    private final MockWebServer server = new MockWebServer();
    private AppDart dart;

    @After
    public void tearDown() throws Exception {
        dart.close();
        server.shutdown();
    }

    @Test
    public void bundleIsCheckedKeptAndSetUpAtNextStartOfSameVersion() throws Exception {
        byte[] zip = zip();
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)));
        String otherMd5 = "0123456789abcdef0123456789abcdef";
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip)));
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip)));
        // a former test may have installed CoreManager anew: the manager takes its current context
        ReflectionHelpers.setStaticField(DynamicManager.class, "instance", null);
        Context context = CoreManager.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        File bundles = new File(context.getFilesDir(), "dynamic_bundle");
        dart = new AppDart(null);

        // a zip whose MD5 differs from the one Dart gives is not kept
        dart.send("dynamic_info", map("url", server.url("/other.zip").toString(), "md5", otherMd5));
        File otherZip = new File(bundles, "bundle_" + otherMd5 + ".zip");
        AppDart.runUntil(() -> otherZip.length() == zip.length);
        Thread.sleep(300);
        AppDart.runUntil(() -> true);
        assertFalse(new File(bundles, "bundle_" + otherMd5).exists());
        assertNull(prefs.getString("dynamic_md5", null));

        dart.send("dynamic_info", map("url", server.url("/bundle.zip").toString(), "md5", md5));
        AppDart.runUntil(() -> md5.equals(prefs.getString("dynamic_md5", null)));
        File bundle = new File(bundles, "bundle_" + md5);
        assertTrue(new File(bundle, "classes.dex").exists());
        dart.close();

        // the next start of the same version finds the bundle: its dex is loaded, its AOT library
        // goes to the engine
        ShadowLog.clear();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("loaded " + bundle.getPath() + "/classes.dex", ShadowLog.getLogsForTag("DexLoader").get(0).msg);
        assertFalse(otherZip.exists());
        dart = new AppDart(null);
        assertTrue(Arrays.asList(FlutterActivityEngine.of(dart.activity).getDartVmArgs()).contains(
                "--aot-shared-library-name=" + bundle.getPath() + "/lib/armeabi-v7a/libapp.so"));

        // a new version clears it
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("firstStartVersion", -2).commit();
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(bundle.exists());
        assertNull(prefs.getString("dynamic_md5", null));
    }

    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (String name : new String[]{"classes.dex", "lib/armeabi-v7a/libapp.so"}) {
            out.putNextEntry(new ZipEntry(name));
            out.write(("placeholder " + name).getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return bytes.toByteArray();
    }
}
