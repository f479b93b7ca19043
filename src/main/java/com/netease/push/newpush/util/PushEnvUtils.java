/*
 * Static helpers read the host app's manifest meta-data and version name and decide which vendor
 * push service the device supports. The vendor checks query the vendor SDKs or system properties.
 * Every vendor check except isXiaomi and isHuawei catches Throwable, so a missing SDK class counts
 * as "not supported" instead of crashing. The meta-data readers return "" for a null context, but
 * differ on a missing key.
 */
package com.netease.push.newpush.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Method;

public class PushEnvUtils {

    /**
     * Strips a leading "push_" from the string meta-data value, so "push_abc" becomes "abc". A
     * value without that prefix, an empty one or null is returned unchanged.
     */
    public static String getMetaValue(Context context, String key){
        String value = getMetaString(context, key);
        String channelPrefix = "push_";
        if(!TextUtils.isEmpty(value) && value.startsWith(channelPrefix)){
            value = value.substring(channelPrefix.length());
        }
        return value;
    }
    /**
     * Returns the integer meta-data as text. Bundle.getInt yields 0 for a missing key, and absent
     * meta-data also gives 0, so both return "0". A null context or an unknown package returns "".
     */
    public static String getMetaInt(Context context, String key) {
        if (context == null)
            return "";

        final String mate;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            mate = String.valueOf(info.metaData == null ? 0 : info.metaData.getInt(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return mate;
    }

    /**
     * Unlike getMetaInt, this returns null when the meta-data or the key is absent, and "" only
     * for a null context or an unknown package.
     */
    public static String getMetaString(Context context, String key) {
        if (context == null)
            return "";

        final String mate;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            mate = info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return mate;
    }

    /**
     * Returns null for a null context, an empty package name or an unknown package; otherwise the
     * package's versionName, which may itself be null.
     */
    public static String getVersionName(Context context) {
        if (context == null || TextUtils.isEmpty(context.getPackageName())) {
            return null;
        }

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pInfo != null) {
                return pInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return null;
    }

    /**
     * 判断是否小米推送设备
     */
    public static boolean isXiaomi(Context context) {
        // The SDK's own MIUI check is asked first; the manufacturer name, compared
        // case-insensitively, is the fallback.
        boolean result = MiPushClient.shouldUseMIUIPush(context);
        if (!result) {
            result = "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        }
        return result;
    }

    /**
     * 判断是否华为推送设备
     */
    public static boolean isHuawei(Context context) {
        // Both conditions must hold. targetHmsVersion starts true, so a device without the HMS
        // package passes on the EMUI level alone.
        boolean emuiApiSupported;
        boolean targetHmsVersion = true;

        //EMUI API 级别不低于 9
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class);
            // SystemProperties is reached by reflection. An unset property comes back empty,
            // parseInt throws, and the catch treats the device as unsupported.
            int apiLevel = Integer.parseInt(((String) (method.invoke(clz, "ro.build.hw_emui_api_level"))));
            emuiApiSupported = apiLevel >= 9;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            emuiApiSupported = false;
        }

        //已安装HMS包时，要求其版本不低于指定值
        PackageManager pkgManager = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pkgManager.getPackageInfo("com.huawei.hwid", 0); //hms packageName
            if (pkgInfo != null) {
                // An installed HMS package must have at least this fixed versionCode.
                targetHmsVersion = pkgInfo.versionCode >= 20401300; //packageVersion
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return emuiApiSupported && targetHmsVersion;
    }

    /**
     * 判断是否魅族推送设备
     */
    public static boolean isMeizu(Context context) {
        // Catching Throwable also covers class-loading errors when the Meizu SDK is absent at
        // runtime.
        try {
            return MzSystemUtils.isBrandMeizu(context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    /**
     * 判断是否OPPO推送设备
     */
    public static boolean isOppo(Context context) {
        try {
            return com.heytap.mcssdk.PushManager.isSupportPush(context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    /**
     * 判断是否vivo推送设备
     */
    public static boolean isVivo(Context context) {
        boolean result = false;
        try {
            // The vivo client's isSupport decides; any Throwable from creating or asking it yields
            // false.
            result = PushClient.getInstance(context).isSupport();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
        return result;
    }
}
