/*
 * Queues records as lines in a private app file and uploads them in batches. saveData appends a
 * line and asks SendDataTask to send. The task runs on a single-thread scheduler, reads up to five
 * lines and posts them as one bracketed array. On a non-empty response it stores a timestamp,
 * drops the sent lines from the head of the file and schedules the next batch. A static flag
 * guarded by the SendDataTask class keeps at most one send pending, and every file access holds
 * the shared lock, so appends, reads and trims never interleave.
 */
package com.netease.galaxy;

import android.content.Context;
import android.text.TextUtils;

import com.netease.cm.core.utils.NetworkUtils;
import com.netease.galaxy.request.StringRequester;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class LocalDataStore {

    private static final Object lock = new Object();

    private static volatile LocalDataStore instance;

    private static String cachedValue = "";

    public static LocalDataStore getInstance() {
        if (instance == null) {
            synchronized (LocalDataStore.class) {
                if (instance == null) {
                    instance = new LocalDataStore();
                }
            }
        }
        return instance;
    }

    void saveData(Context context, String content, long delayTime) {
        appendToFile(context, content, delayTime);
    }

    /**
     * Empty content is dropped without scheduling a send, and a write failure also returns before
     * scheduling, so only a successful append triggers an upload.
     */
    private void appendToFile(Context context, String content, long delayTime) {
        synchronized (lock) {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            FileOutputStream fos = null;
            try {
                Logger.info("Append data to send file: " + content);
                fos = context.openFileOutput(getBodyFileName(), Context.MODE_APPEND);
                fos.write(content.getBytes());
                // The newline keeps one record per line, which readLines and trimLines rely on.
                fos.write("\n".getBytes());
                fos.flush();
            } catch (Exception e) {
                Logger.error("Append data to send file exception: " + e.getMessage());
                return;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Called while still holding the lock; scheduleSend only takes the SendDataTask class
            // monitor, which the send task never holds while waiting for this lock.
            scheduleSend(context, delayTime);
        }
    }

    protected void scheduleSend(Context context, long delayTime) {
        SendDataTask.scheduleSend(context, 0, delayTime);
    }

    /**
     * Returns up to maxLines non-empty lines from the head of the body file. The result is an
     * empty list for an empty file, and null when maxLines is not positive or the file cannot be
     * opened or read, as before the first append.
     */
    protected List<String> readLines(Context context, int maxLines) {
        synchronized (lock) {
            if (maxLines <= 0) {
                return null;
            }

            BufferedReader reader = null;
            try {
                List<String> lines = new ArrayList<>();
                String line;
                reader = new BufferedReader(new InputStreamReader(
                        context.openFileInput(getBodyFileName())));
                int count = 0;
                while ((line = reader.readLine()) != null && count < maxLines) {
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }
                    lines.add(line);
                    count++;
                }
                return lines;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Rewrites the body file without its first linesToDrop non-empty lines: it copies the rest
     * into a temp file, deletes the body and renames the temp file into its place, discarding
     * blank lines on the way. Lines appended after the batch was read sit at the end, so dropping
     * the head count removes only the sent ones. Returns true only when the rename succeeds.
     */
    protected boolean trimLines(Context context, int linesToDrop) {
        synchronized (lock) {
            String bodyFileName = getBodyFileName();
            String tmpFileName = getTmpFileName();
            FileOutputStream fos = null;
            BufferedReader reader = null;
            try {
                // Clears any temp file left by an earlier failed trim, since the temp file is
                // opened in append mode.
                context.deleteFile(tmpFileName);
                fos = context.openFileOutput(tmpFileName, Context.MODE_APPEND);
                String line;
                reader = new BufferedReader(new InputStreamReader(
                        context.openFileInput(bodyFileName)));
                int count = 0;
                while ((line = reader.readLine()) != null) {
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }
                    if (count >= linesToDrop) {
                        fos.write(line.getBytes());
                        fos.write("\n".getBytes());
                    }
                    count++;
                }
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // If the body cannot be deleted, the temp copy is removed and the body is left as it
            // was.
            if (!context.deleteFile(bodyFileName)) {
                context.deleteFile(tmpFileName);
                return false;
            }
            File tmpFile = context.getFileStreamPath(tmpFileName);
            if (tmpFile != null && tmpFile.exists()) {
                return tmpFile.renameTo(context.getFileStreamPath(bodyFileName));
            }
        }
        return false;
    }

    /**
     * Clamps the tracker timeout: zero or less becomes 30000 ms, and positive values below 500 are
     * raised to 500, so 200 gives 500 while 1000 stays 1000.
     */
    long getSendDelay() {
        long delayTime = Tracker.getTimeout();
        if (delayTime <= 0) {
            delayTime = 30000L;
        } else if (delayTime < 500) {
            delayTime = 500L;
        }
        return delayTime;
    }

    long getSavedTime(Context context) {
        return Prefs.getLong(context, "galaxy_pref", getPrefKey(), 0L);
    }

    protected void saveTimestamp(Context context) {
        Prefs.putLong(context, "galaxy_pref", getPrefKey(), DeviceInfo.getCurrentTime());
    }

    protected String getPrefKey() {
        return Constants.PREF_KEY;
    }

    protected String getBodyFileName() {
        return "galaxy_galaxy_ps_body";
    }

    protected String getTmpFileName() {
        return "galaxy_galaxy_ps_tmp_body";
    }

    /**
     * Uploads one batch per run and chains the next; it is queued only through scheduleSend,
     * retrySend and send.
     */
    static class SendDataTask implements Runnable {

        /**
         * True while a task is queued or running; read and written only under the SendDataTask
         * class monitor.
         */
        private static Boolean sending = new Boolean(false);

        private static final ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "SendData #" + mCount.getAndIncrement());
            }
        };

        /**
         * One worker thread, so queued sends run strictly one after another.
         */
        private static final ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) Executors
                .newScheduledThreadPool(1, threadFactory);

        private Context context;

        private int retryCount;

        SendDataTask(Context context, int retryCount) {
            this.context = context;
            this.retryCount = retryCount;
        }

        @Override
        public void run() {
            // With no network the flag is cleared and no retry is queued; the stored lines wait
            // until the next append triggers a send.
            if (!NetworkUtils.isNetworkConnected()) {
                synchronized (SendDataTask.class) {
                    sending = false;
                }
                return;
            }

            int maxLines = 5;
            List<String> cachedLines = LocalDataStore.getInstance().readLines(context, maxLines);
            int linesCount = (cachedLines == null) ? 0 : cachedLines.size();
            Logger.info("Send data line count: " + linesCount);
            if (linesCount == 0) {
                synchronized (SendDataTask.class) {
                    sending = false;
                }
                Logger.info("Send data content is null, stop.");
                return;
            }
            // Joins the lines with commas inside brackets, each inserted as is, so lines a and b
            // become [a,b].
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < linesCount; i++) {
                if (i == 0) {
                    builder.append("[");
                } else {
                    builder.append(",");
                }
                builder.append(cachedLines.get(i));
                if (i == linesCount - 1) {
                    builder.append("]");
                }
            }
            String content = builder.toString();

            Logger.info("Send data content: " + content);
            String response = new StringRequester(content).execute();
            Logger.info("Send data result: " + response);
            // Any non-empty response counts as success.
            if (!TextUtils.isEmpty(response)) {
                Logger.info("Send data success, retryCount: " + retryCount);
                LocalDataStore.getInstance().saveTimestamp(context);
                LocalDataStore.getInstance().trimLines(context, linesCount);
                // The flag must be cleared before send, because scheduleSend does nothing while it
                // is set. send then queues the next batch at once, and the chain ends when
                // readLines finds no lines.
                synchronized (SendDataTask.class) {
                    sending = false;
                    send(context);
                }
            } else {
                Logger.info("Send data failed, retryCount: " + retryCount);
                synchronized (SendDataTask.class) {
                    sending = false;
                    // Retries run immediately: a batch is tried with retryCount 0, 1 and 2. After
                    // the third failure the flag stays cleared and the lines stay in the file.
                    if (retryCount < 2) {
                        retrySend(context, retryCount + 1);
                    }
                }
            }
        }

        /**
         * Does nothing if a send is already pending, so concurrent appends collapse into one task;
         * if scheduling throws, the flag is reset so later calls can try again.
         */
        static void scheduleSend(Context context, int retryCount, long delayTime) {
            synchronized (SendDataTask.class) {
                if (!sending) {
                    sending = true;
                    try {
                        SendDataTask task = new SendDataTask(context, retryCount);
                        if (delayTime > 0) {
                            Logger.info("Start send data with session delayTime: " + delayTime);
                            executor.schedule(task, delayTime, TimeUnit.MILLISECONDS);
                        } else {
                            Logger.info("Start send data.");
                            executor.execute(task);
                        }
                    } catch (Exception e) {
                        sending = false;
                        e.printStackTrace();
                    }
                }
            }
        }

        static void retrySend(Context context, int nextRetryCount) {
            scheduleSend(context, nextRetryCount, 0);
        }

        static void send(Context context) {
            retrySend(context, 0);
        }
    }
}
