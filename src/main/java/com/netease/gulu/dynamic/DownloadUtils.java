/*
 * Downloads a URL to a file asynchronously with one shared OkHttp client and reports the result to
 * a listener on the Android main thread. download enqueues the request, and OkHttp's callback
 * thread streams the response body into the target file, replacing any existing file and creating
 * missing parent directories, then posts onSuccess with the save path. Network errors, non-success
 * HTTP statuses and I/O or runtime failures while writing all go through notifyFailure, which logs
 * and posts onFailure. Both streams are closed in the finally block whatever the outcome.
 */
package com.netease.gulu.dynamic;

import android.os.Handler;
import android.os.Looper;

import com.netease.cm.core.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtils {

    private static DownloadUtils instance;
    /**
     * Built once with 60-second connect and read timeouts, and used for every download.
     */
    private final OkHttpClient client;
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread.
     */
    private Handler mainHandler;

    public static DownloadUtils getInstance() {
        if (instance == null) {
            synchronized (DownloadUtils.class) {
                instance = new DownloadUtils();
            }
        }
        return instance;
    }

    private DownloadUtils() {
        client = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        mainHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Returns at once; the work happens on OkHttp's thread, and the listener later gets one posted
     * callback, onSuccess with savePath or onFailure with the exception.
     */
    public void download(final String url, final String savePath, DownloadListener listener) {
        LogUtil.verbose("DownloadUtils", "download url：" + url + " ; savePath:" + savePath);
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                try {
                    is = response.body().byteStream();
                    // Checked after the body stream is taken, so the finally block still closes
                    // it; a 404 becomes the failure "HTTP 404", and the target file is never
                    // touched.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File outP = new File(savePath);
                    if (outP.exists()) {
                        outP.delete();
                    }
                    // Creates missing parent directories, so a first download into a fresh
                    // directory does not fail when the file is created.
                    if (!outP.getParentFile().exists()) {
                        outP.getParentFile().mkdirs();
                    }
                    outP.createNewFile();
                    fos = new FileOutputStream(outP);
                    // Copies in 2048-byte chunks, writing only the len bytes each read returns,
                    // until read reports -1 at the end of the body.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    LogUtil.verbose("DownloadUtils", "downloadSuccess : " + url);
                    // Success is posted only after the whole body has been written, and it carries
                    // the save path, not the URL.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onSuccess(savePath);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    // Runtime exceptions are caught too, so failures on the callback thread reach
                    // the listener as an ordinary failure.
                    notifyFailure(listener, e);
                } finally {
                    // Close errors are swallowed, so they cannot cause a second callback after
                    // success was already posted.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * Logs every failure, but posts onFailure only when a listener was given; a null listener just
     * gets the log.
     */
    private void notifyFailure(final DownloadListener listener, final Exception e) {
        LogUtil.debug("DownloadUtils", "onFail exception:" + e);
        if (listener != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    listener.onFailure(e);
                }
            });
        }
    }


    /**
     * Both methods are invoked on the main thread through mainHandler.
     */
    public interface DownloadListener {
        void onSuccess(String filePath);

        void onFailure(Exception e);
    }
}
