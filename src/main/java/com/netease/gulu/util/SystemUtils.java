/*
 * Static queries about the device and the running app: version code, free space on the data
 * partition, HEVC decoder presence, runtime permission state, the current process name and a
 * system property read by reflection. isMainProcess compares the package name with getProcessName,
 * which searches the running processes for this pid, retrying briefly.
 */
package com.netease.gulu.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.cm.core.CoreManager;
import com.netease.cm.core.log.LogUtil;

import java.lang.reflect.Method;

public class SystemUtils {

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context, context.getPackageName());
        // Returns 0 when the package lookup fails.
        if (packageInfo != null) return packageInfo.versionCode;
        return 0;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        // Empty names and unknown packages both yield null.
        if (TextUtils.isEmpty(packageName)) return null;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static long getAvailableDataSize() {
        // Counts free bytes on the filesystem holding the data directory, as reported by
        // File.getFreeSpace.
        return Environment.getDataDirectory().getFreeSpace();
    }

    public static boolean hasHevcDecoder() {
        int codecCount = MediaCodecList.getCodecCount();
        for (int i=0; i<codecCount; i++) {
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            if (mediaCodecInfo != null) {
                String type = mediaCodecInfo.getName();
                // Matches on codec name substrings, not supported MIME types, so any codec whose
                // name contains both "decoder" and "hevc" counts.
                if (type.contains("decoder") && type.contains("hevc")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Before Android M, permissions are granted at install time, so true is returned without a
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(permission)) {
                return false;
            }
        }

        return true;
    }

    public static boolean isMainProcess() {
        String packageName = CoreManager.getContext().getPackageName();
        String processName = getProcessName();
        // False when the package name is null or the process name differs from it, as in a
        // separate process of the same app.
        return packageName != null && packageName.equals(processName);
    }
    public static String getProcessName() {
        android.app.ActivityManager am = ((android.app.ActivityManager) CoreManager.getContext().getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null || am.getRunningAppProcesses() == null) {
            return null;
        }

        // Polls the running process list for this pid and sleeps 10 ms after each miss; after
        // passes 0 through 4 all miss (loopCount above 3), it falls back to the package name.
        String processName = null;
        int loopCount = 0;
        while (true) {
            for (android.app.ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    LogUtil.verbose("SystemUtils", "processName is " + info.processName);
                    break;
                }
            }
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
            LogUtil.debug("SystemUtils","getProcessName count is: " + loopCount);
            try {
                if (loopCount > 3) {
                    LogUtil.debug("SystemUtils","getProcessName count > 3 " + Thread.currentThread().getName());
                    return CoreManager.getContext().getPackageName();
                } else {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            loopCount++;
        }
    }

    /**
     * Reads a system property through the hidden SystemProperties.get via reflection, returning
     * null on any failure, such as the class or method being absent.
     */
    public static String getMiuiVersion() {
        String value = null;
        try {
            Class cls = Class
                    .forName("android.os.SystemProperties");
            // 找到这个隐藏的 get方法
            Method get = cls.getDeclaredMethod(
                    "get", String.class);
            // 调用 get 获取属性值
            value = (String) get.invoke(cls, "ro.miui.ui.version.name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
