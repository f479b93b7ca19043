/*
 * Manages a downloaded bundle kept under the app's files directory in dynamic_bundle, keyed by an
 * md5 stored in default shared preferences. onDynamicInfo takes a URL and md5, downloads
 * bundle_<md5>.zip, checks the file's md5, unzips it into bundle_<md5> on a background task, and
 * only then stores the md5. On a later start, checkAndSetup reads the stored md5; if both the
 * directory and the zip exist it records bundlePath, deletes every other entry, loads the
 * directory through DexLoader and calls back, otherwise it wipes everything. wrapAotArgs and
 * addAssets depend on bundlePath, and each successful use is recorded in loadedInfo for
 * applyDynamicInfo to report as events.
 */
package com.netease.gulu.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.netease.cm.core.CoreManager;
import com.netease.cm.core.call.SimpleCallback;
import com.netease.cm.core.log.LogUtil;
import com.netease.galaxy.Analytics;
import com.netease.gulu.util.FileUtils;
import com.netease.gulu.util.ZipUtils;

import io.flutter.embedding.engine.FlutterShellArgs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class DynamicManager {
    private static DynamicManager instance;
    private Context context;
    /**
     * Stays null until checkAndSetup verifies a bundle; downloadBundle never sets it, so a newly
     * downloaded bundle takes effect only on the next checkAndSetup.
     */
    private String bundlePath;
    private String bundleDir;

    public static DynamicManager getInstance() {
        if (instance == null) {
            synchronized (DynamicManager.class) {
                instance = new DynamicManager();
            }
        }
        return instance;
    }

    private DynamicManager() {
        context = CoreManager.getContext();
        bundleDir = context.getFilesDir().getAbsolutePath() + File.separator + "dynamic_bundle";
    }

    /**
     * Removes the stored md5 before deleting the directory, so a later checkAndSetup finds no md5
     * and does nothing but clear again.
     */
    public void clear() {
        LogUtil.verbose("DynamicManager", "clear");
        saveMd5(null);
        FileUtils.deleteRecursively(new File(bundleDir));
    }

    /**
     * A null or empty value removes the key rather than storing it, so getSavedMd5 falls back to
     * its default.
     */
    private void saveMd5(String md5) {
        if (TextUtils.isEmpty(md5)) {
            getPrefs().edit().remove("dynamic_md5").apply();
        } else {
            getPrefs().edit().putString("dynamic_md5", md5).apply();
        }
    }

    /**
     * Checks only the top-level entries of bundleDir against validList by absolute path; a null
     * list deletes every entry, and directories are removed recursively.
     */
    private void deleteStaleFiles(List<String> validList) {
        final File bundleDirFile = new File(bundleDir);
        if (!bundleDirFile.exists()) {
            return;
        }
        final File[] childFiles = bundleDirFile.listFiles();
        if (childFiles != null) {
            for (File file : childFiles) {
                if (file == null) {
                    continue;
                }
                // Matching works because the valid paths are built from bundleDir, which is
                // already absolute, just as each child's absolute path is.
                if (validList == null || !validList.contains(file.getAbsolutePath())) {
                    if (file.isDirectory()) {
                        FileUtils.deleteRecursively(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }
    }

    private String getSavedMd5() {
        return getPrefs().getString("dynamic_md5", "");
    }

    /**
     * The callback runs only when a stored bundle is verified; an empty md5 or a missing file
     * clears everything without calling back.
     */
    public void checkAndSetup(SetupCallback callback) {
        final String md5 = getSavedMd5();
        if (TextUtils.isEmpty(md5)) {
            clear();
            return;
        }
        final String bundlePath = getBundlePath(md5);
        final String zipPath = getZipPath(bundlePath);
        LogUtil.verbose("DynamicManager", "checkToSetup bundlePath:" + bundlePath);
        // Only existence is checked here; the md5 was verified when the zip was downloaded.
        boolean checkSuccess = new File(bundlePath).exists() && new File(zipPath).exists();
        if (checkSuccess) {
            LogUtil.verbose("DynamicManager", "checkToSetup verified !");
            this.bundlePath = bundlePath;
            final List<String> validFileList = new ArrayList<>(2);
            validFileList.add(bundlePath);
            validFileList.add(zipPath);
            // With md5 abc this keeps bundle_abc and bundle_abc.zip and deletes anything else,
            // such as a bundle_xyz from an earlier download.
            deleteStaleFiles(validFileList);
            // The callback below runs whether or not the load succeeds; only the dynamic_dex event
            // depends on it.
            boolean success = DexLoader.load(context, new File(this.bundlePath));
            if (success) {
                addInfo("dynamic_dex");
            }
            if (callback != null) {
                callback.onSetup();
            }
        } else {
            LogUtil.verbose("DynamicManager", "checkToSetup not verified!");
            clear();
        }
    }

    /**
     * For md5 abc this gives <filesDir>/dynamic_bundle/bundle_abc, and getZipPath adds .zip to it.
     */
    private String getBundlePath(String md5) {
        return bundleDir + File.separator + "bundle_" + md5;
    }

    private String getZipPath(String bundlePath) {
        return bundlePath + ".zip";
    }

    /**
     * Canonical paths resolve ".." and links, so an md5 like x/../../y, which resolves to
     * <filesDir>/y, is rejected; the trailing separator keeps a sibling such as dynamic_bundle2
     * from passing as a prefix match. A resolution error counts as outside.
     */
    private boolean isInsideBundleDir(String path) {
        try {
            String base = new File(bundleDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unlike checkAndSetup, this checks only the directory, not the zip.
     */
    private boolean isLocalValid(String md5, String bundlePath) {
        String saved = getPrefs().getString("dynamic_md5", "");
        return saved.equals(md5) && new File(bundlePath).exists();
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * An empty URL or md5 only drops the stored md5; the files stay until the next checkAndSetup,
     * which then clears them.
     */
    public void onDynamicInfo(String url, String md5) {
        LogUtil.verbose("DynamicManager", "onNetDynamicInfo " + url + ";" + md5);
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
            saveMd5(null);
        } else {
            downloadBundle(url, md5);
        }
    }

    private void downloadBundle(final String url, final String md5) {
        final String bundlePath = getBundlePath(md5);
        // Both the directory and the zip path must resolve inside bundleDir, or nothing is
        // downloaded.
        if (!isInsideBundleDir(bundlePath) || !isInsideBundleDir(getZipPath(bundlePath))) {
            LogUtil.verbose("DynamicManager", "invalid bundle path: " + bundlePath);
            return;
        }
        // When the stored md5 already matches and its directory exists, no download is made.
        if (isLocalValid(md5, bundlePath)) {
            LogUtil.verbose("DynamicManager", "local valid !");
        } else {
            LogUtil.verbose("DynamicManager", "not valid!  download:" + url);
            DownloadUtils.DownloadListener listener = new DownloadUtils.DownloadListener() {
                @Override
                public void onSuccess(final String zipPath) {
                    LogUtil.verbose("DynamicManager", "download zip success!");
                    // The downloaded file's hash must equal the given md5 string exactly; on a
                    // mismatch the zip stays on disk and no md5 is stored.
                    final String fileMd5 = FileUtils.getFileMd5(new File(zipPath));
                    if (md5.equals(fileMd5)) {
                        LogUtil.verbose("DynamicManager", "zip md5 verified! do unzip!");
                        // Unzip in the background, then remember the md5 once the bundle is in place
                        CoreManager.getTaskModule().submit(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                try {
                                    ZipUtils.unzip(zipPath, bundlePath);
                                    LogUtil.verbose("DynamicManager", "unzip success " + md5);
                                    return true;
                                } catch (Exception e) {
                                    LogUtil.verbose("DynamicManager", "unzip fail " + e);
                                    e.printStackTrace();
                                }
                                // Reached only after an unzip failure, so the callback below does
                                // not store the md5.
                                return false;
                            }
                        }).enqueue(new SimpleCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean success) {
                                if (success) {
                                    // Stored only after a full unzip, so checkAndSetup never picks
                                    // up a bundle whose unzip failed.
                                    saveMd5(md5);
                                }
                            }
                        });
                    } else {
                        LogUtil.verbose("DynamicManager", "md5 not verified!");
                    }
                }

                @Override
                public void onFailure(Exception e) {
                }
            };
            // The zip path given here is the one onSuccess receives and hashes.
            DownloadUtils.getInstance().download(url, getZipPath(bundlePath), listener);
        }
    }


    /**
     * Tags the event with the md5 stored at the time of the call; a repeated key overwrites its
     * earlier entry.
     */
    private void addInfo(String eventKey) {
        Map<String, Object> conf = new HashMap<>();
        conf.put("md5", getSavedMd5());
        if (loadedInfo == null) {
            loadedInfo = new HashMap<>();
        }
        loadedInfo.put(eventKey, conf);
    }

    private Map<String, Map<String, Object>> loadedInfo;

    /**
     * Reports every recorded entry without clearing the map, so each call reports the same events
     * again.
     */
    public void applyDynamicInfo() {
        if (loadedInfo == null || loadedInfo.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, Map<String, Object>>> entries = loadedInfo.entrySet();
        for (Map.Entry<String, Map<String, Object>> entry : entries) {
            String key = entry.getKey();
            Map<String, Object> attr = entry.getValue();
            Analytics.onEvent(key, attr);
        }
    }

    /**
     * Returns the arguments unchanged when no bundle is set up or the bundle has no library, e.g.
     * when bundle_abc/lib/armeabi-v7a/libapp.so is missing; only that ABI path is checked.
     */
    public FlutterShellArgs wrapAotArgs(FlutterShellArgs shellArgs) {
        if (TextUtils.isEmpty(this.bundlePath)) {
            return shellArgs;
        }
        String wrapAOTPath = bundlePath + "/lib/armeabi-v7a/libapp.so";
        LogUtil.verbose("DynamicManager", "wrapAOTPath  : " + wrapAOTPath);
        File file = new File(wrapAOTPath);
        if (!file.exists()) {
            LogUtil.verbose("DynamicManager", "wrapAOTPath file is not exists");
            return shellArgs;
        }
        addInfo("dynamic_aot");
        return addAotArgs(shellArgs, wrapAOTPath);
    }

    /**
     * A null shellArgs is replaced by an empty one, and a non-empty path becomes the single
     * Flutter flag --aot-shared-library-name=<path>.
     */
    private static FlutterShellArgs addAotArgs(FlutterShellArgs shellArgs, String aotArgs) {
        if (shellArgs == null) {
            shellArgs = new FlutterShellArgs(new ArrayList<String>());
        }
        if (!TextUtils.isEmpty(aotArgs)) {
            String shellAOTArgs = "--aot-shared-library-name=" + aotArgs;
            shellArgs.add(shellAOTArgs);
        }
        return shellArgs;
    }

    /**
     * Fails with false when no bundle was set up by checkAndSetup or when the reflective call
     * throws.
     */
    public boolean addAssets(Context context) {
        if (context == null || TextUtils.isEmpty(bundlePath)) {
            return false;
        }
        AssetManager manager = context.getAssets();
        try {
            // Registers the bundle zip as an extra asset path through the hidden AssetManager API
            Class c = manager.getClass();
            Method methodAddAsset = c.getMethod("addAssetPath", String.class);
            methodAddAsset.setAccessible(true);
            // Adds the zip file, not the unzipped directory, which is why checkAndSetup requires
            // the zip to exist.
            methodAddAsset.invoke(manager, getZipPath(bundlePath));
            addInfo("dynamic_asset");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Called synchronously on checkAndSetup's thread once a stored bundle is verified.
     */
    public interface SetupCallback {
        void onSetup();
    }
}
