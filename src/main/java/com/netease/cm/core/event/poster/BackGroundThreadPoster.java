/*
 * Runs pending events off the calling thread. enqueue adds to a lock-free queue and submits this
 * object to a cached pool only when no worker is active, so at most one worker drains at a time.
 * The worker takes events in order, invokes the receiver method and then any callback, and
 * recycles each pending event.
 */
package com.netease.cm.core.event.poster;

import android.content.Context;

import com.netease.cm.core.event.INTCallback;
import com.netease.cm.core.event.NTDataSet;
import com.netease.cm.core.event.NTEventInfo;
import com.netease.cm.core.event.NTPendingEvent;
import com.netease.cm.core.event.receiver.NTReceiverInfo;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackGroundThreadPoster implements Runnable{
    private ConcurrentLinkedQueue<NTPendingEvent> mQueue;
    private volatile boolean isRunning;
    private ExecutorService mExecutorService;

    public BackGroundThreadPoster() {
        this.mQueue = new ConcurrentLinkedQueue<>();
        this.isRunning = false;
        this.mExecutorService = Executors.newCachedThreadPool();
    }

    public synchronized void enqueue(NTPendingEvent nrPendingEvent) {
        mQueue.add(nrPendingEvent);
        if (!isRunning) {
            isRunning = true;
            mExecutorService.execute(this);
        }
    }

    /**
     * Callback-only entry: receiverInfo is null, so run skips invocation and only calls back with
     * the data set. The recycle that follows releases that data set.
     */
    public void postNREventCallback(Context context,INTCallback callback,String eventType,NTDataSet dataSet) {
        NTPendingEvent pendingEvent = NTPendingEvent.obtain(null
                ,new NTEventInfo(context,eventType,dataSet,null)
                ,callback);
        enqueue(pendingEvent);
    }

    @Override
    public void run() {
        while (true) {
            NTPendingEvent pendingEvent;
            // Exits when the queue is empty and clears the flag. The next enqueue starts a new run
            // on the cached pool.
            // Under enqueue's lock, so no event can be added between the empty poll and the cleared flag.
            synchronized (this) {
                if ((pendingEvent = mQueue.poll()) == null) {isRunning = false;return;}
            }
            // The receiver runs before the callback, both on this worker thread and both with the
            // same eventInfo.
            NTReceiverInfo receiverInfo = pendingEvent.receiverInfo;
            if (receiverInfo != null) {
                receiverInfo.invokeReceiverMethod(pendingEvent.eventInfo);
            }
            INTCallback callback = pendingEvent.callback;
            if (callback != null) {
                callback.result(pendingEvent.eventInfo.type,pendingEvent.eventInfo.eventData);
            }
            NTPendingEvent.recycle(pendingEvent);
        }
    }
}
