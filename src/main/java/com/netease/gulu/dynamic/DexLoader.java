/*
 * Opens the bundle dex with a child DexClassLoader, then uses reflection to reach
 * BaseDexClassLoader's private pathList. It swaps the app loader's dexElements array for a new one
 * holding the bundle's elements ahead of the app's. Lookups walk that array in order, so this must
 * run before the affected classes are first loaded, because a class already loaded is not
 * replaced.
 */
package com.netease.gulu.dynamic;

import android.content.Context;

import com.netease.cm.core.log.LogUtil;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

/**
 * Loads the dynamic bundle's classes.dex into the app: a DexClassLoader opens it, and its dex
 * elements go in front of the app ClassLoader's, so the bundle's classes win.
 */
public class DexLoader {

    public static boolean load(Context context, File bundleDir) {
        File dex = new File(bundleDir, "classes.dex");
        if (!dex.exists()) {
            return false;
        }
        try {
            ClassLoader appLoader = context.getClassLoader();
            // Optimized dex output goes to a private app directory, which getDir creates if it is
            // absent.
            File optDir = context.getDir("dynamic_dex_opt", Context.MODE_PRIVATE);
            DexClassLoader loader = new DexClassLoader(dex.getAbsolutePath(), optDir.getAbsolutePath(), null, appLoader);
            // For an app loader that is not a BaseDexClassLoader, nothing is merged, yet true is
            // still returned after logging.
            if (appLoader instanceof BaseDexClassLoader) {
                Object appPathList = getField(BaseDexClassLoader.class, appLoader, "pathList");
                Object bundlePathList = getField(BaseDexClassLoader.class, loader, "pathList");
                Object appElements = getField(appPathList.getClass(), appPathList, "dexElements");
                Object bundleElements = getField(bundlePathList.getClass(), bundlePathList, "dexElements");
                int appCount = Array.getLength(appElements);
                int bundleCount = Array.getLength(bundleElements);
                // The new array has the runtime element type and room for both lists. For example,
                // 1 bundle element and 3 app elements give length 4, with the bundle at index 0
                // and the app at 1 to 3.
                Object joined = Array.newInstance(appElements.getClass().getComponentType(), bundleCount + appCount);
                System.arraycopy(bundleElements, 0, joined, 0, bundleCount);
                System.arraycopy(appElements, 0, joined, bundleCount, appCount);
                Field field = appPathList.getClass().getDeclaredField("dexElements");
                field.setAccessible(true);
                field.set(appPathList, joined);
            }
            LogUtil.verbose("DexLoader", "loaded " + dex);
            return true;
        } catch (Throwable e) {
            LogUtil.verbose("DexLoader", "load fail " + e);
            return false;
        }
    }

    private static Object getField(Class<?> cls, Object target, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
