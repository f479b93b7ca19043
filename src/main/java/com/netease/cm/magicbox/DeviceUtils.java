/*
 * Static helpers with no shared state. Each call asks the platform afresh: Build constants,
 * Settings, ConnectivityManager, PackageManager, network interfaces or window insets. It then
 * either returns a value or makes a platform request whose answer reaches the activity later,
 * through onRequestPermissionsResult or onActivityResult.
 */
package com.netease.cm.magicbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device, network, permission, keyboard and settings calls of MagicBoxChannel.
 */
public class DeviceUtils {

    /**
     * True for the Android emulator and the common emulator builds, judged from Build fields.
     */
    public static boolean isEmulator() {
        // Any one match is enough. The fingerprint, brand and device checks test prefixes, the
        // model and manufacturer checks test substrings, and the hardware and product checks
        // compare whole values.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT);
    }

    public static String getAndroidId(Context context) {
        // Read from Settings.Secure on every call, with no caching.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A display cutout exists from API 28 on; it is known once the window is attached.
     */
    public static boolean hasNotch(Activity activity) {
        // A null activity or a device below API 28 gives false before getDisplayCutout is reached,
        // since that call exists only from API 28.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // The root insets are null until the decor view is attached to a window. Until then this
        // answers false even on a notched device, so call it after the window is shown.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or "" when there is none.
     */
    public static String getIpAddress() {
        try {
            // Interfaces are scanned in the order the system lists them, so with several networks
            // up, that order decides which address wins. Any exception ends the scan and gives the
            // empty string.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are skipped. The loopback test also drops loopback addresses
                    // found on interfaces that are not flagged as loopback.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // Null and empty names are screened here, so only real names reach PackageManager.
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // A lookup with flags 0: success means installed and NameNotFoundException means not.
            // From Android 11 on, package visibility rules also decide whether another app can be
            // found at all.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when a network is connected.
     */
    public static boolean checkNetwork(Context context) {
        // Only the default active network is considered; no active network answers false.
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Wi-Fi must be the active, connected network. A Wi-Fi link that is not the default
        // network answers false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        // Shared by checkNetwork and isWifi; a missing ConnectivityManager counts the same as
        // having no network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes to the activity's onRequestPermissionsResult with requestCode.
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // Asks for one permission, so the result arrays in the callback hold a single entry.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void hideSoftKeyboard(Activity activity) {
        // With no focused view, the decor view's window token is used, so the keyboard can still
        // be hidden for the window.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the app's settings screen, where permissions are granted; the return reaches the
     * activity's onActivityResult with requestCode.
     */
    public static void gotoSystemSetting(Activity activity, String permission, int requestCode) {
        // The package URI built from the app's own package name opens this app's details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
