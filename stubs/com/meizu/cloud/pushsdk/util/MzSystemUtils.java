// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk, not served): the device check.
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.os.Build;

public class MzSystemUtils {
    public static boolean isBrandMeizu(Context context) {
        return "Meizu".equalsIgnoreCase(Build.BRAND) || "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
