/*
 * Bundles a receiver entry, an event and an optional callback for delivery on another thread,
 * drawing instances from a static pool. obtain reuses the oldest pooled instance when one exists
 * and overwrites all three fields. recycle releases the event's data set, clears the fields and
 * returns the object to the pool unless the pool already holds MAX_POOL_SIZE.
 */
package com.netease.cm.core.event;

import com.netease.cm.core.event.receiver.NTReceiverInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unused"})
public class NTPendingEvent {
    private static final int MAX_POOL_SIZE = 50;
    private static final List<NTPendingEvent> pendingEventPool = Collections.synchronizedList(new ArrayList<NTPendingEvent>());

    public NTReceiverInfo receiverInfo;
    public NTEventInfo eventInfo;
    public INTCallback callback;

    private NTPendingEvent(NTReceiverInfo nrReceiverInfo, NTEventInfo nrEventInfo, INTCallback callback) {
        receiverInfo = nrReceiverInfo;
        eventInfo = nrEventInfo;
        this.callback = callback;
    }
    public static NTPendingEvent obtain(NTReceiverInfo nrReceiverInfo, NTEventInfo nrEventInfo) {
        return obtain(nrReceiverInfo, nrEventInfo, null);
    }

    // An empty pool yields a new instance; otherwise the front element is taken and refilled.
    public static synchronized NTPendingEvent obtain(NTReceiverInfo nrReceiverInfo, NTEventInfo nrEventInfo,INTCallback callback) {
        if (pendingEventPool.isEmpty()) {
            return new NTPendingEvent(nrReceiverInfo, nrEventInfo, callback);
        }
        NTPendingEvent nrPendingEvent = pendingEventPool.remove(0);
        nrPendingEvent.receiverInfo = nrReceiverInfo;
        nrPendingEvent.eventInfo = nrEventInfo;
        nrPendingEvent.callback = callback;
        return nrPendingEvent;

    }

    // eventInfo must be non-null because its data set is released first. When the pool already
    // holds 50, the cleared object is dropped for collection.
    public static void recycle(NTPendingEvent event) {
        event.eventInfo.recycleDataSet();
        event.eventInfo = null;
        event.receiverInfo = null;
        event.callback = null;
        if (pendingEventPool.size() < MAX_POOL_SIZE) {
            pendingEventPool.add(event);
        }
    }
}
