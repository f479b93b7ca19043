/*
 * Keeps at most one download at a time in a lazily created singleton. startDownload claims the
 * shared state under the lock and enqueues an OkHttp call. The callback streams the body to a
 * fixed file while counting bytes, and finish records the outcome and replies on the main thread.
 * reportProgress reads the same fields at any time, install launches the saved file, and release
 * cancels and resets so the next start begins clean. A check on the call's identity in finish
 * stops a cancelled or replaced download from replying.
 */
package com.netease.gulu.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.cm.core.log.LogUtil;
import com.netease.gulu.BaseApplication;
import com.netease.gulu.util.InstallApkHelper;

import io.flutter.plugin.common.BasicMessageChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the upgrade APK whose URL Dart gives ("upgrade_download_start"), answers its progress
 * ("upgrade_download_progress") and starts its install through MainActivity's
 * "action_install_apk" intent ("upgrade_install").
 * Answers are maps: {state: "downloading" | "success" | "failed" | "idle", progress (0-100),
 * path (on success), error (on failure)}.
 */
public class UpgradeManager {
    private static UpgradeManager instance;

    /**
     * Shared by all downloads; the 60-second connect and read timeouts make a stalled transfer
     * fail instead of waiting forever.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The call in flight; finish compares against it to tell the current download from a released
     * one.
     */
    private Call call;
    /**
     * One of idle, downloading, success or failed; only downloading blocks a new start.
     */
    private volatile String state = "idle";
    /**
     * Written by the OkHttp thread without the lock, so volatile keeps the counters visible to
     * progress.
     */
    private volatile long downloaded;
    /**
     * -1 until the response arrives, and it stays -1 when the server sends no length, which keeps
     * progress at 0 until success.
     */
    private volatile long total;
    /**
     * Set by a successful finish and cleared when a new download starts; release leaves it alone.
     */
    private String apkPath;

    public static UpgradeManager getInstance() {
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    private UpgradeManager() {
    }

    /**
     * Starts the download and replies once it ends, with state "success" and the APK path, or
     * "failed" and the error. Returns an answer at once only when no reply will follow: a URL that
     * is no http(s) URL fails, and a download already running returns its progress.
     */
    public Object startDownload(Map<String, Object> params, final BasicMessageChannel.Reply<Object> reply) {
        Object url = params == null ? null : params.get("url");
        HttpUrl httpUrl = url instanceof String ? HttpUrl.parse((String) url) : null;
        if (httpUrl == null) {
            return answer("failed", "error", "invalid url: " + url);
        }
        // Every download writes to the same file, so a new one overwrites the last APK.
        final File apk = new File(BaseApplication.getInstance().getCacheDir(), "upgrade" + File.separator + "upgrade.apk");
        final Call newCall;
        synchronized (this) {
            // The check and the claim happen under one lock, so two starts cannot both begin. The
            // second gets the current progress and no later reply.
            if ("downloading".equals(state)) {
                return progress();
            }
            LogUtil.verbose("UpgradeManager", "startDownload " + httpUrl);
            state = "downloading";
            downloaded = 0;
            total = -1;
            apkPath = null;
            // The call is created and stored inside the lock so finish can recognise it, but it is
            // enqueued outside the lock to keep the lock short.
            newCall = client.newCall(new Request.Builder().url(httpUrl).build());
            call = newCall;
        }
        newCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                finish(c, reply, null, e.toString());
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    // A non-2xx status becomes an IOException, so it takes the same failed path as
                    // a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    ResponseBody body = response.body();
                    total = body.contentLength();
                    // Creates the upgrade folder on first use; FileOutputStream truncates any
                    // earlier file.
                    apk.getParentFile().mkdirs();
                    InputStream is = body.byteStream();
                    OutputStream os = new FileOutputStream(apk);
                    try {
                        byte[] buf = new byte[8192];
                        int len;
                        // Copies in 8 KB chunks and adds each chunk to downloaded, so a progress
                        // query in mid-copy sees the bytes written so far.
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                            downloaded += len;
                        }
                    } finally {
                        os.close();
                    }
                    finish(c, reply, apk.getAbsolutePath(), null);
                } catch (IOException e) {
                    finish(c, reply, null, e.toString());
                } finally {
                    // Closing the response releases the connection whether the copy succeeded or
                    // failed.
                    response.close();
                }
            }
        });
        return null;
    }

    private void finish(Call c, final BasicMessageChannel.Reply<Object> reply, String path, String error) {
        synchronized (this) {
            // A released download answers nothing.
            if (c != call) {
                return;
            }
            // Clearing call turns a second finish for the same call into a no-op.
            call = null;
            apkPath = path;
            state = path != null ? "success" : "failed";
        }
        LogUtil.verbose("UpgradeManager", "download " + state + " " + (path != null ? path : error));
        final Map<String, Object> result = path != null ? answer(state, "path", path) : answer(state, "error", error);
        // The reply is posted to the main looper because Flutter channel replies must be sent on
        // the platform thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reply.reply(result);
            }
        });
    }

    public void reportProgress(Map<String, Object> params, BasicMessageChannel.Reply<Object> reply) {
        reply.reply(progress());
    }

    private synchronized Map<String, Object> progress() {
        // path is left out until a download succeeds, because answer drops null values.
        Map<String, Object> result = answer(state, "path", apkPath);
        long size = total;
        // Success always reads 100. Otherwise the percentage is bytes over total when the length
        // is known, else 0: 2,500,000 of 10,000,000 bytes gives 25. The product downloaded * 100
        // is computed as a long.
        int percent = "success".equals(state) ? 100 : size > 0 ? (int) (downloaded * 100 / size) : 0;
        result.put("progress", percent);
        return result;
    }

    private static Map<String, Object> answer(String state, String key, Object value) {
        Map<String, Object> result = new HashMap<>();
        result.put("state", state);
        // A null value is left out rather than sent under its key.
        if (value != null) {
            result.put(key, value);
        }
        return result;
    }

    /**
     * Installs the downloaded APK; before a download succeeds it does nothing.
     */
    public void install(Map<String, Object> params) {
        // Read once into a local, so the existence check and the intent use the same path.
        String target = apkPath;
        if (target == null || !new File(target).exists()) {
            LogUtil.verbose("UpgradeManager", "install: no apk " + target);
            return;
        }
        Context context = BaseApplication.getInstance();
        context.startActivity(InstallApkHelper.getInstallApkIntent(context, target));
    }

    public synchronized void release() {
        // Cancelling makes OkHttp report a failure, or makes a read in progress throw. finish
        // ignores both because call no longer matches.
        if (call != null) {
            call.cancel();
            call = null;
        }
        // apkPath is kept, so install still works after a release.
        state = "idle";
        downloaded = 0;
        total = -1;
    }
}
