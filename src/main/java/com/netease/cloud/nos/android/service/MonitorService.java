/*
 * Keeps an in-memory, synchronized list of monitor records and posts it from a single worker
 * thread each time the service is started. A start may first add the record carried in its intent,
 * then queues a PostMonitorDataTask. takeRecords and putBack are the pair a sender uses to borrow
 * a batch and return it on failure. START_NOT_STICKY means the service is not restarted after its
 * process dies, and the records held in memory go with it.
 */
package com.netease.cloud.nos.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.netease.cloud.nos.android.core.HostManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds NOS monitor records (JSON objects, each start intent may carry one as extra
 * "monitor_data") and posts them to the monitor host on a worker thread at each start.
 */
public class MonitorService extends Service {

    public static final String TAG = "NOSMonitorService";

    private final List<String> records = new ArrayList<>();
    /**
     * One thread, so posts run one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        HostManager.getInstance().init(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String data = intent == null ? null : intent.getStringExtra("monitor_data");
        if (data != null) {
            // putBack inserts at index 0, so the newest record goes ahead of the older ones.
            putBack(java.util.Collections.singletonList(data));
        }
        executor.execute(new PostMonitorDataTask(this));
        return START_NOT_STICKY;
    }

    public synchronized List<String> takeRecords() {
        List<String> taken = new ArrayList<>(records);
        records.clear();
        return taken;
    }

    public synchronized void putBack(List<String> taken) {
        records.addAll(0, taken);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
