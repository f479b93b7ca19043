/*
 * Gathers device identifiers, hardware and system details, network state and app metadata from
 * Android APIs, /proc and /sys files and the output of top, and assembles them into one JSONObject
 * in buildDeviceJson under short key names. Identifiers such as the device id, IMEI, MAC address
 * and Android ID are read from the system once and then stored through Prefs under fixed keys, so
 * later calls return the stored value even if the source changes. Many getters catch exceptions
 * and return an empty string, null, 0 or unknown, so the JSON builder can call them one after
 * another. App key and channel come from Tracker first and from manifest meta-data second.
 * getDigest passes identifiers through AesHelper.encode before they are added to the JSON.
 */
package com.netease.galaxy;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLES10;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the only fields are string constants, so any state kept between calls
 * lives in Prefs rather than in this class.
 */
public class DeviceInfo {

    /**
     * Wall-clock milliseconds since the epoch, so the value jumps if the user changes the system
     * clock.
     */
    static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Prefers the key set on Tracker at run time and reads the APPKEY manifest meta-data only when
     * that is null or empty. A missing entry becomes "", so callers never receive null.
     */
    static String getAppKey(Context context) {
        String appKey = Tracker.getAppKey();
        if (TextUtils.isEmpty(appKey)) {
            appKey = getMetaData(context, "APPKEY");
            if (TextUtils.isEmpty(appKey)) {
                appKey = "";
            }
        }
        return appKey;
    }

    /**
     * Uses the same lookup order as getAppKey with the Channel meta-data entry, and likewise never
     * returns null.
     */
    static String getChannel(Context context) {
        String channelId = Tracker.getChannelId();
        if (TextUtils.isEmpty(channelId)) {
            channelId = getMetaData(context, "Channel");
            if (TextUtils.isEmpty(channelId)) {
                channelId = "";
            }
        }
        return channelId;
    }

    /**
     * Goes one step further than getChannel: the Tracker value, then the Channel_preinstalled
     * meta-data, then the ordinary channel. A build without a separate preinstall channel
     * therefore reports the normal one.
     */
    static String getPreinstalledChannel(Context context) {
        String channel = Tracker.getPreinstalledChannel();
        if (TextUtils.isEmpty(channel)) {
            channel = getMetaData(context, "Channel_preinstalled");
            if (TextUtils.isEmpty(channel)) {
                channel = getChannel(context);
            }
        }
        return channel;
    }

    /**
     * Returns null when the meta-data bundle has no entry for key, because Bundle.getString yields
     * null then. Returns "" when the lookup throws, which includes a manifest with no meta-data at
     * all, where info.metaData is null.
     */
    private static String getMetaData(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String metaData = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                metaData = info.metaData.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }

    /**
     * The first non-empty id is stored under galaxy_pre_key_device_id and returned on every later
     * call, so it stays the same even after an OS upgrade past M. This method is not synchronized,
     * so two threads calling it before the first store can both compute and write an id.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Prefs.getDefaultString(context, "galaxy_pre_key_device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            // Devices below M use the IMEI, MAC and Android ID chain; M and later build the id
            // from the Android ID and the serial instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                deviceId = getLegacyDeviceId(context);
            } else {
                deviceId = getSerialBasedId(context);
            }
            // Both helpers always return a non-empty string, so this store happens on the very
            // first call.
            if (!TextUtils.isEmpty(deviceId)) {
                Prefs.putDefaultString(context, "galaxy_pre_key_device_id", deviceId);
            }
        }
        return deviceId;
    }

    /**
     * Keeps the first non-empty source in the order IMEI, MAC address, Android ID. The lock is on
     * DeviceInfo.class and is shared with getSerialBasedId.
     */
    private static synchronized String getLegacyDeviceId(Context context) {
        String deviceId = getImei(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getMacAddress(context);
        }
        // The Android ID is skipped on devices that isEmulator flags, which leaves them with the
        // fixed fallback below.
        if (TextUtils.isEmpty(deviceId) && !isEmulator(context)) {
            deviceId = getAndroidId(context);
        }
        // Guarantees a non-empty result, so getDeviceId always has a value to store.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "000000000000000";
        }
        return deviceId;
    }

    /**
     * Builds a tab-separated string of two empty fields, the Android ID and the trimmed serial,
     * Base64-encodes it and URL-encodes the result. For Android ID abc and serial XYZ the input is
     * \t\tabc\tXYZ, and any +, / or = in the Base64 text becomes %2B, %2F or %3D. A null Android
     * ID is appended as the text null.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private static synchronized String getSerialBasedId(Context context) {
        String serial = "";
        // Build.SERIAL is read only above API 8; at or below that level the serial stays empty.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            serial = Build.SERIAL;
        }
        if (serial == null) {
            serial = "";
        }
        // use at most 20 characters of the serial
        serial = serial.trim();
        if (serial.length() > 20) {
            serial = serial.substring(0, 20);
        }
        String id = "" + "\t" + "\t"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + "\t" + serial;
        // NO_WRAP keeps the Base64 output on one line, so no newline reaches URLEncoder or the
        // stored id.
        return URLEncoder.encode(Base64.encodeToString(id.getBytes(), Base64.NO_WRAP));
    }

    /**
     * Returns true when getImei matches the same fallback string that getLegacyDeviceId uses, or
     * when Build.MODEL is sdk or google_sdk, or when Build.BRAND is generic, each compared
     * ignoring case. Calling getImei here may store the IMEI in Prefs as a side effect.
     */
    static boolean isEmulator(Context context) {
        String imei = getImei(context);
        if ("000000000000000".equals(imei)) {
            return true;
        }

        if (Build.MODEL.equalsIgnoreCase("sdk")
                || Build.MODEL.equalsIgnoreCase("google_sdk")
                || Build.BRAND.equalsIgnoreCase("generic")) {
            return true;
        }
        return false;
    }

    /**
     * Reads the stored IMEI first and asks TelephonyManager only when nothing is stored. Any
     * exception, such as a SecurityException without phone-state permission or a null
     * TelephonyManager, makes it return null rather than "", so callers must handle null.
     */
    static String getImei(Context context) {
        String imei = "";
        try {
            String key = "galaxy_pre_key_imei";
            imei = Prefs.getDefaultString(context, key, "");
            if (TextUtils.isEmpty(imei)) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
                // Only a non-empty value is stored, so an empty reply is retried on the next call.
                if (!TextUtils.isEmpty(imei)) {
                    Prefs.putDefaultString(context, key, imei);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            imei = null;
        }
        return imei;
    }

    /**
     * Uses the value stored under galaxy_pre_key_mac_2 when there is one. Otherwise devices below
     * M read it from WifiInfo and M and later read it from the wlan0 interface. An empty result is
     * not stored, so the lookup repeats on each call until it succeeds.
     */
    static String getMacAddress(Context context) {
        String macAddr;
        String key = "galaxy_pre_key_mac_2";
        macAddr = Prefs.getDefaultString(context, key, "");
        if (TextUtils.isEmpty(macAddr)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                macAddr = getWifiMacAddress(context);
            } else {
                macAddr = getWlanMacAddress();
            }
            if (!TextUtils.isEmpty(macAddr)) {
                Prefs.putDefaultString(context, key, macAddr);
            }
        }
        return macAddr;
    }

    /**
     * Returns null when WifiInfo.getMacAddress does, and "" when WifiManager is missing or throws.
     */
    private static String getWifiMacAddress(Context context) {
        String macAddr = "";
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null) {
                macAddr = wi.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddr;
    }

    /**
     * Reads the hardware address of the wlan0 interface, formatted as XX:XX:XX:XX:XX:XX.
     */
    private static String getWlanMacAddress() {
        String macAddr = "";
        try {
            // Scans the interfaces and stops at the first one named wlan0, ignoring case. With no
            // such interface the result stays empty.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac = intf.getHardwareAddress();
                    // An interface without a hardware address ends the search with an empty
                    // result.
                    if (mac == null) {
                        break;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // Formatting a Byte with %02X treats it as unsigned, so -1 prints as FF.
                        // Bytes 0x0A and 0x1B build 0A:1B: before the trailing colon is removed.
                        buf.append(String.format("%02X:", aMac));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    macAddr = buf.toString();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return macAddr;
    }

    /**
     * Follows the same read-then-store pattern as getImei, under galaxy_pre_key_androidid, but a
     * failure returns "" instead of null. A null from Settings is not stored and is returned as
     * null.
     */
    static String getAndroidId(Context context) {
        String androidId = "";
        try {
            String key = "galaxy_pre_key_androidid";
            androidId = Prefs.getDefaultString(context, key, "");
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (!TextUtils.isEmpty(androidId)) {
                    Prefs.putDefaultString(context, key, androidId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            androidId = "";
        }
        return androidId;
    }

    static String getPackageName(Context context) {
        String pkgName = "";
        try {
            pkgName = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkgName;
    }

    static String getAppVersionName(Context context) {
        String pkgName = getPackageName(context);
        return getVersionName(context, pkgName);
    }

    /**
     * Returns null when the package name is empty or unknown, because getPackageInfo yields null
     * in those cases.
     */
    static String getVersionName(Context context, String pkgName) {
        String versionName = null;
        PackageInfo pkgInfo = getPackageInfo(context, pkgName);
        if (pkgInfo != null) {
            versionName = pkgInfo.versionName;
        }
        return versionName;
    }

    static int getAppVersionCode(Context context) {
        String pkgName = getPackageName(context);
        return getVersionCode(context, pkgName);
    }

    /**
     * Reports 0 for an empty or unknown package, so a result of 0 cannot be told apart from a
     * failed lookup.
     */
    static int getVersionCode(Context context, String pkgName) {
        int versionCode = 0;
        PackageInfo pkgInfo = getPackageInfo(context, pkgName);
        if (pkgInfo != null) {
            versionCode = pkgInfo.versionCode;
        }
        return versionCode;
    }

    /**
     * Only NameNotFoundException is caught; other failures from the package manager reach the
     * caller. Flags of 0 request no extra sections, which is enough for the version fields read by
     * the callers above.
     */
    static PackageInfo getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return pkgInfo;
    }

    /**
     * Produces width*height in pixels of the default display, for example 1080*1920. Any failure
     * leaves "".
     */
    static String getScreenResolution(Context context) {
        String resolution = "";
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            resolution = dm.widthPixels + "*" + dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolution;
    }

    /**
     * Returns WIFI when Wi-Fi is connected, or the mobile subtype name such as LTE when mobile
     * data is connected. It returns unknown when neither is connected, when the app lacks
     * ACCESS_NETWORK_STATE, or when a lookup throws.
     */
    static String getNetworkType(Context context) {
        String netType = "unknown";
        try {
            int permCheckResult = context.getPackageManager().checkPermission(
                    "android.permission.ACCESS_NETWORK_STATE", context.getPackageName());
            // Without the permission the method returns unknown before it touches
            // ConnectivityManager.
            if (permCheckResult != PackageManager.PERMISSION_GRANTED) {
                return netType;
            }

            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager == null) {
                return netType;
            }

            NetworkInfo info =
                    connManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // On a device with no Wi-Fi network info, info is null here. The resulting exception
            // is caught and unknown is returned, because netType has not been changed yet.
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                netType = "WIFI";
            } else {
                info = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    netType = info.getSubtypeName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return netType;
    }

    /**
     * Returns "" when there is no TelephonyManager or the call throws.
     */
    static String getSimOperatorName(Context context) {
        String operatorName = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                operatorName = tm.getSimOperatorName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operatorName;
    }

    static String getLanguage() {
        String language = "";
        try {
            language = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return language;
    }

    static String getCountry() {
        String country = "";
        try {
            country = Locale.getDefault().getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return country;
    }

    /**
     * getDisplayName() gives the long standard-time name in the default locale, such as Central
     * European Time, not a zone id such as Europe/Paris. The name stays the same during daylight
     * saving.
     */
    static String getTimeZoneName() {
        String tzName = "";
        try {
            tzName = TimeZone.getDefault().getDisplayName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tzName;
    }

    /**
     * Only reads a JSON array string stored earlier under galaxy_pre_key_prog; it never collects
     * the list itself, so it returns "" until other code stores one.
     */
    static String getProgramList(Context context) {
        String key = "galaxy_pre_key_prog";
        return Prefs.getDefaultString(context, key, "");
    }

    /**
     * Prefers the SSID from WifiInfo. When that is empty or contains unknown ssid, it falls back
     * to the extra info of the Wi-Fi NetworkInfo, then strips one double quote at each end, so an
     * SSID quoted as "HomeNet" becomes HomeNet.
     */
    public static String getWifiSsid(Context context) {
        String wifi = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            wifi = (info != null) ? info.getSSID() : "";
            if (TextUtils.isEmpty(wifi) || (!TextUtils.isEmpty(wifi) && wifi.contains("unknown ssid"))) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // getExtraInfo can return null. The empty check below then skips the quote
                // stripping and null is returned.
                wifi = wifiNetworkInfo.getExtraInfo();
            }
            if (!TextUtils.isEmpty(wifi)) {
                if (wifi.startsWith("\"")) {
                    wifi = wifi.substring(1, wifi.length());
                }
                if (wifi.endsWith("\"")) {
                    wifi = wifi.substring(0, wifi.length() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wifi;
    }

    public static String getWifiIpAddress(Context context) {
        String wifiIpAdr = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                return wifiIpAdr;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int wifiAdr = wifiInfo.getIpAddress();
            // getIpAddress holds the first octet in the lowest byte, so each shift-and-mask takes
            // the next octet: 0x0101A8C0 gives 192.168.1.1. The mask also cancels the sign
            // extension that >> applies when the top octet is above 127.
            wifiIpAdr = (wifiAdr & 0xff) + "." + ((wifiAdr >> 8) & 0xff) + "."
                    + ((wifiAdr >> 16) & 0xff) + "." + ((wifiAdr >> 24) & 0xff);
        } catch (Exception e) {
        }
        return wifiIpAdr;
    }

    /**
     * get battery level
     */
    public static int getBatteryLevel(Context context) {
        // On Lollipop and later the BatteryManager capacity property is already a percentage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            // Older releases read the last sticky ACTION_BATTERY_CHANGED broadcast; registering a
            // null receiver returns that intent without subscribing to later updates.
            Intent intent = new ContextWrapper(
                    context.getApplicationContext()).registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Integer division turns level into a percentage of scale: level 45 on scale 50 gives
            // 90.
            return level * 100 / scale;
        }
    }

    /**
     * get cpu count
     */
    public static int getCpuCount() {
        // availableProcessors is used from API 17 on, and earlier releases count CPU entries in
        // sysfs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Runtime.getRuntime().availableProcessors();
        }
        return getCpuCountFromSys();
    }

    /**
     * Counts entries named cpu followed by digits, so cpu0 through cpu7 give 8 while cpufreq and
     * cpuidle are excluded. A missing or unreadable directory yields 1.
     */
    private static int getCpuCountFromSys() {
        // Filter to only list the devices we care about
        FileFilter cpuFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Check if filename is "cpu", followed by a number
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        };
        try {
            File dir = new File("/sys/devices/system/cpu/");
            if (dir.isDirectory()) {
                File[] files = dir.listFiles(cpuFilter);
                if (files != null) {
                    return files.length;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 1;
    }

    /**
     * get cpu hardware
     */
    public static String getCpuHardware() {
        String hardware = "";
        File cpuPath = new File("/proc/cpuinfo");
        if (cpuPath.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(cpuPath));
                String line = reader.readLine();
                while (line != null) {
                    // Only lines with exactly one colon qualify. The value after it is kept
                    // untrimmed, so Hardware\t: XYZ yields " XYZ" with its leading space. The loop
                    // stops at the first match, and "" is returned when no line matches or the
                    // file is absent.
                    String[] parts = line.split(":");
                    if (parts != null && parts.length == 2) {
                        String name = parts[0].trim();
                        if (TextUtils.equals("Hardware", name)) {
                            hardware = parts[1];
                            break;
                        }
                    }

                    line = reader.readLine();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return hardware;
    }

    /**
     * get cpu frequency
     */
    public static String getCpuFrequency() {
        String frequency = "";
        FileReader fr = null;
        try {
            // Reads only the first line of cpu0's current scaling frequency, which the kernel
            // reports in kHz, and trims it. Other cores are not consulted.
            fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            frequency = text.trim();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return frequency;
    }

    /**
     * format: hardware|core_num|frequency|
     */
    public static String getCpuInfo() {
        // Three fields, each followed by a pipe, so a result looks like " XYZ|8|1800000|", and
        // empty fields keep their separators, as in |4||.
        return getCpuHardware() + "|" + String.valueOf(getCpuCount()) + "|"
                + getCpuFrequency() + "|";
    }

    /**
     * get cpu abis
     */
    public static String getCpuAbis() {
        String cpuAbis = "";
        try {
            String[] abis = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                abis = Build.SUPPORTED_ABIS;
            } else {
                abis = new String[] { Build.CPU_ABI, Build.CPU_ABI2 }; // deprecated
            }
            StringBuilder sb = new StringBuilder();
            // Every ABI is followed by a comma, including the last, as in arm64-v8a,armeabi-v7a,.
            // An exception leaves "" instead.
            for (String cpuAbi : abis) {
                sb.append(cpuAbi).append(',');
            }
            return sb.toString();
        } catch (Exception ex) {
            // ignore
        }
        return cpuAbis;
    }

    /**
     * Does this device have a camera?
     */
    public static boolean hasCamera(Context context) {
        // Any exception from the package manager or the camera query results in false.
        try {
            PackageManager pm = context.getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                    || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                return true;
            }
            // When neither camera feature is declared, Gingerbread and later count the cameras
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                return Camera.getNumberOfCameras() > 0;
            }
            // cameras cannot be counted before Gingerbread, assume one is present
            return true;
        } catch (Exception ex) {
            // ignore
        }
        return false;
    }

    /**
     * get radio version string
     */
    public static String getRadioVersion() {
        // Returns whatever Build reports, which can be null when the baseband version is not
        // known.
        return Build.getRadioVersion();
    }

    /**
     * get kernel version string
     */
    public static String getKernelVersion() {
        // Reads the os.version system property, which on Android holds the Linux kernel release
        // string.
        return System.getProperty("os.version");
    }

    /**
     * get gl es version string
     */
    public static String getGlEsVersion(Context context) {
        String glEsVersion = "";
        try {
            // On API 18 and later the version comes from the device configuration, as a string
            // like 3.0; earlier releases query GL directly. Any exception leaves "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                ConfigurationInfo info = am.getDeviceConfigurationInfo();
                glEsVersion = info.getGlEsVersion();
            } else {
                glEsVersion = GLES10.glGetString(GLES10.GL_VERSION);
            }
        } catch (Exception ex) {
        }
        return glEsVersion;
    }

    /**
     * get system boot time
     */
    public static long getBootTime() {
        // Subtracts the time since boot from the wall-clock time: 1,000,000 ms now and 400,000 ms
        // since boot give 600,000. Changing the system clock moves the result.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * get total memory
     */
    public static String getMemTotal(Context context) {
        return getMemInfo(context, "MemTotal");
    }

    /**
     * get free memory
     */
    public static String getMemFree(Context context) {
        return getMemInfo(context, "MemFree");
    }

    /**
     * Scans /proc/meminfo for the first line containing key, takes the second whitespace-separated
     * token as a kB count and divides it by 1024*1024 to get gigabytes. MemTotal:  3882068 kB
     * gives 3.70GB. String.format uses the default locale, so the decimal separator can be a
     * comma.
     */
    public static String getMemInfo(Context context, String key) {
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 4096);
            String line = br.readLine();
            while (line != null) {
                if (line.contains(key)) {
                    break;
                } else {
                    line = br.readLine();
                }
            }
            br.close();
            double gigabytes = Double.valueOf(line.split("\\s+")[1]) / (1024 * 1024);
            return String.format("%.2fGB", gigabytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * get cpu usage, parsed from the output of top.
     */
    public static String getCpuUsage() {
        try {
            // Works on the single line of top output that runCommand selected, and returns "" when
            // no pattern below matches or anything throws.
            String cpuUsage = runCommand(TOP_COMMAND);
            if (!TextUtils.isEmpty(cpuUsage)) {
                // In the comma form, such as User 9%, System 3%, IOW 0%, IRQ 0%, the first field
                // must start with User and split into exactly two tokens, and the second token,
                // 9%, is returned.
                if (cpuUsage.contains(",")) {
                    String[] params = cpuUsage.split(",");
                    if (params != null && params.length > 0) {
                        String key = params[0]; // User 14%
                        if (key.startsWith("User")) {
                            String[] keys = key.split("\\s+");
                            if (keys != null && keys.length == 2) {
                                return keys[1]; // 14%
                            }
                        }
                    }
                } else {
                    // In the other form, the first whitespace token ending in user, such as
                    // 40%user, yields the text before user, 40%.
                    String[] params = cpuUsage.split("\\s+");
                    if (params != null && params.length > 0) {
                        for (String value : params) {
                            if (!TextUtils.isEmpty(value) && value.endsWith("user")) {
                                int idx = value.indexOf("user");
                                // idx > 0 rejects a bare user token with no value in front of it.
                                if (idx > 0) {
                                    return value.substring(0, idx); // 23
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * The -n 1 option makes top print a single iteration and exit.
     */
    public static final String[] TOP_COMMAND = {"/system/bin/top", "-n", "1"};

    /**
     * Runs cmd and returns the first non-empty line that starts with User or contains user. It
     * returns "" when no such line appears or the command fails. Reading stops at that line, and
     * the process is destroyed in finally so a command still writing output is not left running.
     */
    private static String runCommand(String[] cmd) {
        String data = "";
        BufferedReader bufferedReader = null;
        InputStream is = null;
        Process commandProcess = null;
        try {
            commandProcess = Runtime.getRuntime().exec(cmd);
            is = commandProcess.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(
                    is));
            String line = bufferedReader.readLine();
            while (line != null) {
                if (!TextUtils.isEmpty(line) && (line.startsWith("User") || line.contains("user"))) {
                    data = line;
                    break;
                }
                line = bufferedReader.readLine();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e2) {
            }
            if (commandProcess != null) {
                commandProcess.destroy();
            }
        }
        return data;
    }

    /**
     * Tries three sources in turn: the device_name system setting, then the version-specific
     * setting below, then Build.MODEL. An exception in either of the first two stages returns
     * whatever has been found so far, which can be empty or null.
     */
    public static String getDeviceName(Context context) {
        String name = "";
        try {
            name = android.provider.Settings.System.getString(context.getContentResolver(), "device_name");
        } catch (Exception e) {
            return name;
        }

        try {
            // Android 4.2 and above use 'device_name', lower versions use 'bluetooth_name'
            if (TextUtils.isEmpty(name)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    name = android.provider.Settings.Global.getString(context.getContentResolver(), android.provider.Settings.Global.DEVICE_NAME);
                } else {
                    name = android.provider.Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
                }
            }
        } catch (Exception e) {
            return name;
        }
        try {
            if (TextUtils.isEmpty(name)) {
                name = Build.MODEL;
            }
        } catch (Exception e) {

        }
        return name;
    }

    static JSONObject buildDeviceJson(Context context, String userId) {
        // Every field is gathered here and written under its short key. Battery, device name,
        // Wi-Fi, CPU, memory and boot time values are fetched inline while the object is being
        // filled.
        String deviceId = getDeviceId(context);
        String imei = getImei(context);
        String mac = getMacAddress(context);
        String aid = getAndroidId(context);
        // dec joins the three raw identifiers before encoding. A null IMEI becomes "", but a null
        // MAC or Android ID is appended as the text null.
        String dec = getDigest((imei == null ? "" : imei) + mac + aid);
        String os = "a";
        String o = Build.VERSION.RELEASE;
        int osvi = Build.VERSION.SDK_INT;
        String serial = Build.SERIAL;
        String m = Build.MODEL;
        String br = Build.BRAND;
        String manu = Build.MANUFACTURER;
        String dis = Build.DISPLAY;
        String c = Build.CPU_ABI;
        String r = getScreenResolution(context);
        String nt = getNetworkType(context);
        String op = getSimOperatorName(context);
        String cn = getCountry();
        String l = getLanguage();
        String tz = getTimeZoneName();
        String cpuAbis = getCpuAbis();
        boolean hasCamera = hasCamera(context);
        String baseBandVersion = getRadioVersion();
        String kernel = getKernelVersion();
        String gpuVersion = getGlEsVersion(context);
        String appkey = getAppKey(context);
        String appPkgName = getPackageName(context);
        String versionName = getAppVersionName(context);
        int versionCode = getAppVersionCode(context);
        String channelId = getChannel(context);
        String preChannelId = getPreinstalledChannel(context);
        String programsString = getProgramList(context);
        // A constant reported under the sv key; it does not come from the app's own version.
        String sv = "1.6.1";
        String act = getDigest(deviceId);
        String sk = getDigest(userId);
        // ux carries the serial on M and later and the MAC address below M, and usa records which
        // one was used: 1 for the MAC, 2 for the serial.
        String ux = Build.SERIAL;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ux = mac;
        }
        String usa = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? "1" : "2";
        JSONObject deviceJson = new JSONObject();
        // JsonUtil.putValue takes the value first and the key second.
        JsonUtil.putValue(deviceJson, deviceId, JSON_KEY_DEVICE_ID);
        JsonUtil.putValue(deviceJson, imei, JSON_KEY_IMEI);
        JsonUtil.putValue(deviceJson, mac, JSON_KEY_MAC);
        JsonUtil.putValue(deviceJson, aid, JSON_KEY_ANDROID_ID);
        JsonUtil.putValue(deviceJson, dec, JSON_KEY_IMEI_MAC_ANDROID_ID);

        JsonUtil.putValue(deviceJson, os, JSON_KEY_OS);
        JsonUtil.putValue(deviceJson, o, JSON_KEY_OS_VERSION);
        JsonUtil.putValue(deviceJson, osvi, JSON_KEY_OS_VERSION_INT);
        JsonUtil.putValue(deviceJson, serial, JSON_KEY_OS_SN);
        JsonUtil.putValue(deviceJson, m, JSON_KEY_DEVICE_MODEL);
        JsonUtil.putValue(deviceJson, getDeviceName(context), JSON_KEY_DEVICE_MODEL_NAME);
        JsonUtil.putValue(deviceJson, br, JSON_KEY_DEVICE_BRAND);
        JsonUtil.putValue(deviceJson, manu, JSON_KEY_DEVICE_MANUFACTURER);
        JsonUtil.putValue(deviceJson, dis, JSON_KEY_DEVICE_DISPLAY);
        JsonUtil.putValue(deviceJson, c, JSON_KEY_DEVICE_CPU_ABI);
        JsonUtil.putValue(deviceJson, cpuAbis, JSON_KEY_DEVICE_CPU_ABIS);
        JsonUtil.putValue(deviceJson, getCpuInfo(), JSON_KEY_DEVICE_CPU_MSG);

        JsonUtil.putValue(deviceJson, r, JSON_KEY_DEVICE_SCREEN_RESOLUTION);
        JsonUtil.putValue(deviceJson, nt, JSON_KEY_NETWORK_TYPE);
        JsonUtil.putValue(deviceJson, op, JSON_KEY_SIM_OPERATOR);
        JsonUtil.putValue(deviceJson, cn, JSON_KEY_COUNTRY);
        JsonUtil.putValue(deviceJson, l, JSON_KEY_LANGUAGE);
        JsonUtil.putValue(deviceJson, tz, JSON_KEY_TIMEZONE);
        // getBatteryLevel returns an int, so this field is text such as 90%.
        JsonUtil.putValue(deviceJson, getBatteryLevel(context) + "%", JSON_KEY_DEVICE_BATTERY);
        JsonUtil.putValue(deviceJson, getWifiSsid(context), JSON_KEY_WIFI_SSID);
        JsonUtil.putValue(deviceJson, getWifiIpAddress(context), JSON_KEY_WIFI_ADDRESS);

        JsonUtil.putValue(deviceJson, (hasCamera) ? "1" : "0", JSON_KEY_DEVICE_CAMERA);
        JsonUtil.putValue(deviceJson, baseBandVersion, JSON_KEY_BASEBAND_VERSION);
        JsonUtil.putValue(deviceJson, kernel, JSON_KEY_KERNEL_VERSION);
        JsonUtil.putValue(deviceJson, getCpuUsage(), JSON_KEY_DEVICE_CPU_LOAD);
        JsonUtil.putValue(deviceJson, gpuVersion, JSON_KEY_DEVICE_GPU_VERSION);
        JsonUtil.putValue(deviceJson, getMemTotal(context), JSON_KEY_DEVICE_MEMORY_TOTAL);
        JsonUtil.putValue(deviceJson, getMemFree(context), JSON_KEY_DEVICE_MEMORY_FREE);
        JsonUtil.putValue(deviceJson, String.valueOf(getBootTime()), JSON_KEY_DEVICE_SYS_BOOT_TIME);

        JsonUtil.putValue(deviceJson, appkey, JSON_KEY_APP_ID);
        JsonUtil.putValue(deviceJson, appPkgName, JSON_KEY_APP_PACKAGE);
        JsonUtil.putValue(deviceJson, versionName, JSON_KEY_APP_VERSION_NAME);
        JsonUtil.putValue(deviceJson, versionCode, JSON_KEY_APP_VERSION_CODE);
        JsonUtil.putValue(deviceJson, channelId, JSON_KEY_CHANNEL_ID);
        JsonUtil.putValue(deviceJson, preChannelId, JSON_KEY_PRE_CHANNEL_ID);

        JsonUtil.putValue(deviceJson, sv, JSON_KEY_SDK_VERSION);
        JsonUtil.putValue(deviceJson, act, JSON_KEY_DEVICE_ID_DIGEST);
        JsonUtil.putValue(deviceJson, sk, JSON_KEY_SK);

        JsonUtil.putValue(deviceJson, ux, JSON_KEY_UX);
        JsonUtil.putValue(deviceJson, usa, JSON_KEY_USA);
        // The stored program list is included only when it parses as a JSON array. An unparsable
        // value is logged and the prog key is left out.
        if (!TextUtils.isEmpty(programsString)) {
            try {
                JSONArray programs = new JSONArray(programsString);
                JsonUtil.putValue(deviceJson, programs, JSON_KEY_PROG);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return deviceJson;
    }

    /**
     * custom parameters as json, or null if there are none
     */
    static JSONObject getCustomJson() {
        JSONObject customJson = null;
        Map<String, Object> map = new HashMap<String, Object>();
        // Tracker fills a new map on each call, so the result reflects the custom parameters as
        // they are at this moment.
        Tracker.collectCustomParams(map);
        if (!map.isEmpty()) {
            customJson = new JSONObject(map);
        }
        return customJson;
    }

    /**
     * Null and "" are returned unchanged, so a missing input stays missing. Any non-empty value
     * goes through AesHelper.encode, and a failure there yields "" rather than the raw input.
     */
    static String getDigest(String data) {
        String digest = data;
        if (!TextUtils.isEmpty(data)) {
            try {
                digest = AesHelper.encode(data);
            } catch (Exception ex){
                ex.printStackTrace();
                digest = "";
            }
        }
        return digest;
    }

    /**
     * Short wire names for the fields written by buildDeviceJson; changing one renames that field
     * in every object built.
     */
    private static final String JSON_KEY_DEVICE_ID = "u";
    private static final String JSON_KEY_IMEI = "imei";
    private static final String JSON_KEY_IMEI_MAC_ANDROID_ID = "dec";
    private static final String JSON_KEY_SK = "sk";
    private static final String JSON_KEY_UX = "ux";
    private static final String JSON_KEY_USA = "usa";
    private static final String JSON_KEY_DEVICE_ID_DIGEST = "act";
    private static final String JSON_KEY_MAC = "mac";
    private static final String JSON_KEY_ANDROID_ID = "aid";
    private static final String JSON_KEY_OS = "os";
    private static final String JSON_KEY_OS_SN = "serial";
    private static final String JSON_KEY_OS_VERSION = "o";
    private static final String JSON_KEY_OS_VERSION_INT = "osvi";
    private static final String JSON_KEY_DEVICE_MODEL = "m";
    private static final String JSON_KEY_DEVICE_MODEL_NAME = "mn";
    private static final String JSON_KEY_DEVICE_BRAND = "br";
    private static final String JSON_KEY_DEVICE_SCREEN_RESOLUTION = "r";
    private static final String JSON_KEY_NETWORK_TYPE = "nt";
    private static final String JSON_KEY_SIM_OPERATOR = "op";
    private static final String JSON_KEY_WIFI_SSID = "wf_n";
    private static final String JSON_KEY_WIFI_ADDRESS = "wf_adr";
    private static final String JSON_KEY_COUNTRY = "cn";
    private static final String JSON_KEY_LANGUAGE = "l";
    private static final String JSON_KEY_APP_ID = "id";
    private static final String JSON_KEY_APP_PACKAGE = "pk";
    private static final String JSON_KEY_APP_VERSION_NAME = "v";
    private static final String JSON_KEY_APP_VERSION_CODE = "bd";
    private static final String JSON_KEY_TIMEZONE = "tz";
    private static final String JSON_KEY_CHANNEL_ID = "chl";
    private static final String JSON_KEY_PRE_CHANNEL_ID = "mid";
    private static final String JSON_KEY_SDK_VERSION = "sv";
    private static final String JSON_KEY_PROG = "prog";
    private static final String JSON_KEY_DEVICE_BATTERY = "bat";
    private static final String JSON_KEY_DEVICE_CPU_MSG = "cpu_m";
    private static final String JSON_KEY_DEVICE_CPU_LOAD = "cpu_l";
    private static final String JSON_KEY_DEVICE_GPU_VERSION = "gpu_v";
    private static final String JSON_KEY_DEVICE_MEMORY_TOTAL = "mem";
    private static final String JSON_KEY_DEVICE_MEMORY_FREE = "spac";
    private static final String JSON_KEY_DEVICE_SYS_BOOT_TIME = "lot";
    private static final String JSON_KEY_DEVICE_CPU_ABI = "c";
    private static final String JSON_KEY_DEVICE_CPU_ABIS = "cpu_i";
    private static final String JSON_KEY_DEVICE_MANUFACTURER = "manu";
    private static final String JSON_KEY_DEVICE_DISPLAY = "dis";
    private static final String JSON_KEY_DEVICE_CAMERA = "is_ca";
    private static final String JSON_KEY_BASEBAND_VERSION = "rv";
    private static final String JSON_KEY_KERNEL_VERSION = "ker_v";
}
