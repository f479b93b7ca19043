/*
 * Follows the APK install flow through MainActivity, driven by the intent from
 * InstallApkHelper.getInstallApkIntent. Without the install-unknown-apps permission, the activity
 * first asks Dart to show "InstallPermissionDialog". Dart's consent opens the system settings
 * screen for a result, and a result that arrives with the permission granted opens the package
 * installer on a FileProvider content URI. A second install intent, with the permission held, goes
 * straight to the installer and asks Dart nothing.
 */
package com.netease.gulu.util;

import static com.netease.gulu.AppDart.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.netease.gulu.AppDart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InstallApkHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDart dart;
    private File apk;

    @Before
    public void setUp() throws Exception {
        // The file sits under cache/upgrade/new.apk, the path the FileProvider URI in
        // assertInstallerOpened expects.
        apk = new File(app.getCacheDir(), "upgrade/new.apk");
        apk.getParentFile().mkdirs();
        // An empty file is enough here: only the path and the URI built from it are checked, never
        // the contents.
        new FileOutputStream(apk).close();
        dart = new AppDart(null);
    }

    @After
    public void tearDown() {
        dart.close();
    }

    @Test
    public void installIntentAsksDartForPermissionThenOpensInstallerThroughFileProvider() {
        dart.newIntent(InstallApkHelper.getInstallApkIntent(app, apk.getPath()));
        assertEquals(1, dart.sentToDart("InstallPermissionDialog").size());
        ShadowActivity shadow = shadowOf(dart.activity);
        // While Dart has not answered the dialog, no activity has been started.
        assertNull(shadow.getNextStartedActivity());

        // Dart's consent arrives as result=true and leads to the settings screen being started for
        // a result.
        dart.send("upgrade_request_install_permission", map("result", true));
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        // The settings intent names this app's own package in a "package:" URI.
        assertEquals("package:com.netease.gulu", settings.intent.getDataString());

        // The permission is granted before the result is delivered, because the result handler
        // checks it again before opening the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertInstallerOpened(shadow.getNextStartedActivity());

        // with the permission, the next install intent opens the installer at once
        dart.newIntent(InstallApkHelper.getInstallApkIntent(app, apk.getPath()));
        assertInstallerOpened(shadow.getNextStartedActivity());
        // Still one dialog request in total: the second install did not ask Dart again.
        assertEquals(1, dart.sentToDart("InstallPermissionDialog").size());
    }

    private void assertInstallerOpened(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content://com.netease.gulu.fileprovider/cache/upgrade/new.apk", intent.getDataString());
    }
}
