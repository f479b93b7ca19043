/*
 * Installs an APK through the system installer from an activity. getInstallApkIntent builds an
 * intent to MainActivity carrying the file path, and the constructor reads that path back.
 * installApk checks whether the app may request package installs and, if it may, openInstallPage
 * launches the installer. requestInstallPermission opens the matching settings screen, and
 * onActivityResult calls installApk again after a successful result. Once the installer is
 * launched or the permission is found missing, the activity reference is cleared, after which
 * installApk and openInstallPage do nothing.
 */
package com.netease.gulu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.netease.gulu.MainActivity;

import java.io.File;

public class InstallApkHelper {

    private Activity activity;
    private String apkPath;

    public static Intent getInstallApkIntent(Context context, String apkPath) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("apk_path", apkPath);
        Log.d("InstallApkHelper", "getInstallAPkIntent: " + apkPath);
        intent.setAction("action_install_apk");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * A null intent leaves apkPath null, so later install calls return without effect.
     */
    public InstallApkHelper(Activity activity, Intent intent) {
        this.activity = activity;
        if (intent == null) {
            return;
        }
        this.apkPath = intent.getStringExtra("apk_path");

        // The check uses identity, not equals: the activity's intent is cleared only when it is
        // this same object, so getIntent no longer returns the consumed install request.
        if (activity != null && activity.getIntent() != null &&
                activity.getIntent() == intent) {
            activity.setIntent(null);
        }
        Log.d("InstallApkHelper", "InstallApkHelper new Instance " + apkPath);
    }


    public void onActivityResult(int requestCode, int resultCode) {
        // 2333 is the request code passed by requestInstallPermission; only a successful result
        // for it triggers installApk.
        if (resultCode == Activity.RESULT_OK && requestCode == 2333) {
            installApk();
        }
    }

    public boolean needsInstallPermission() {
        boolean value = false;
        // Below Android O no per-app install permission exists, so the result is false; with no
        // activity to query, the permission is assumed to be needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (activity == null) {
                value = true;
            } else {
                PackageManager packageManager = activity.getPackageManager();
                value = !packageManager.canRequestPackageInstalls();
            }
        }
        return value;
    }

    public void installApk() {
        if (this.apkPath == null || this.activity == null) {
            return;
        }
        if (needsInstallPermission()) {
            clearActivity();
        } else {
            Log.d("InstallApkHelper", "installApk: openInstallPage");
            openInstallPage();
        }
    }

    private void openInstallPage() {
        if (this.apkPath == null || this.activity == null) {
            return;
        }
        Log.d("InstallApkHelper", "openInstallPage: " + apkPath);
        File file = new File(apkPath);
        if (file.exists()) {
            Log.d("InstallApkHelper", "openInstallPage: file exists, start install");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The data URI can be null if FileProvider rejects the file;
            // FLAG_GRANT_READ_URI_PERMISSION lets the installer read a content URI.
            intent.setDataAndType(FileUtils.getFileUri(activity, file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (this.activity != null) {
                this.activity.startActivity(intent);
            }
            clearActivity();
        }
    }

    public void requestInstallPermission() {
        Log.d("InstallApkHelper", "toInstallPermissionSetting");
        if (activity != null) {
            Uri packageUri = Uri.parse("package:" + activity.getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
            // Opens the unknown-sources settings for this package; the result returns through
            // onActivityResult with request code 2333.
            activity.startActivityForResult(intent, 2333);
        }
    }

    /**
     * Dropping the reference turns every later installApk or openInstallPage call on this instance
     * into a no-op.
     */
    private void clearActivity() {
        this.activity = null;
    }
}
