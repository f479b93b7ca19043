/*
 * Core of the event bus. register scans a receiver's methods for NTReceiverFun and files each
 * annotated method under its event type through addReversedOrder; sendEvent packs its varargs into
 * a pooled NTDataSet and queues the event on per-thread state. The first send on a thread drains
 * that queue, so events sent from inside a synchronously running receiver are delivered after the
 * current one, not recursively. Each event goes to a snapshot of its receivers, and
 * ThreadPosterManager picks the thread for each one. mReceiverTypes records the types each
 * receiver joined, so unregister touches only those lists.
 */
package com.netease.cm.core.event;

import android.content.Context;
import android.os.Looper;

import com.netease.cm.core.a.c;
import com.netease.cm.core.event.poster.ThreadPosterManager;
import com.netease.cm.core.event.receiver.NTReceiverFun;
import com.netease.cm.core.event.receiver.NTReceiverInfo;
import com.netease.cm.core.utils.SortedCopyOnWriteArrayList;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * 总入口，策略中心
 */
public class NTImpl extends NT{
    private final String TAG = "NR EVENT";

    /**
     * Maps an event type to its receiver entries, one entry per annotated method of one receiver
     * object.
     */
    private Map<String, SortedCopyOnWriteArrayList<NTReceiverInfo>> mReceivers;
    /**
     * Maps a receiver object to the types it registered, one element per annotated method, so a
     * type can appear more than once.
     */
    private Map<Object,List<String>> mReceiverTypes;
    private NTDataSetPool mDataSetPool;
    private ThreadPosterManager mThreadPosterManager;
    /**
     * A ThreadLocal, so each sending thread drains only its own queue and keeps its own flags.
     */
    private ThreadLocal<SendingThreadState> mCurrentSendingThreadState;

    public NTImpl(){
        this.mReceivers = new ConcurrentHashMap<>();
        this.mReceiverTypes = new ConcurrentHashMap<>();
        this.mDataSetPool = NTDataSetPool.getInstance();
        this.mThreadPosterManager = ThreadPosterManager.getInstance();
        this.mCurrentSendingThreadState = new ThreadLocal<SendingThreadState>() {
            @Override
            protected SendingThreadState initialValue() {
                return new SendingThreadState();
            }
        };
    }

    /**
     * getDeclaredMethods covers only methods declared on the receiver's own class, so annotated
     * methods it inherits are not registered.
     */
    private void registerInner(Object receiver) {
        Class<?> receiverClass = receiver.getClass();
        Method[] methods = receiverClass.getDeclaredMethods();
        List<String> eventTypeList;
        if (mReceiverTypes.containsKey(receiver)) {
            eventTypeList = mReceiverTypes.get(receiver);
        } else {
            eventTypeList = new CopyOnWriteArrayList<>();
            mReceiverTypes.put(receiver, eventTypeList);
        }
        boolean add = false;
        for(Method method : methods) {
            c.b(TAG,"registerInner(NRImpl.java:62)--->>: method=" + method.toString());
            NTReceiverFun receiverFun = method.getAnnotation(NTReceiverFun.class);
            c.b(TAG,"registerInner(NRImpl.java:63)--->>: receiverFun = " + receiverFun);
            if (receiverFun != null) {
                add = true;
                String eventType = receiverFun.type();
                int threadMode = receiverFun.threadMode();
                int priority = receiverFun.priority();
                boolean isAborted = receiverFun.aborted();
                eventTypeList.add(eventType);
                // Lets private receiver methods be invoked reflectively later.
                method.setAccessible(true);
                c.b(TAG,"registerInner(NRImpl.java:75)--->>: mReceivers = " + mReceivers.toString());
                c.b(TAG,"registerInner(NRImpl.java:75)--->>: eventType="+ eventType+":threadMode="+threadMode+
                        ":priority="+priority+":aborted+" + isAborted
                );
                if (mReceivers.containsKey(eventType)) {
                    SortedCopyOnWriteArrayList<NTReceiverInfo> receiverInfoList = mReceivers.get(eventType);
                    receiverInfoList.addReversedOrder(new NTReceiverInfo(eventType, receiver, method, threadMode, priority, isAborted));
                } else {
                    SortedCopyOnWriteArrayList<NTReceiverInfo> receiverInfoList = new SortedCopyOnWriteArrayList<>();
                    receiverInfoList.addReversedOrder(new NTReceiverInfo(eventType, receiver, method, threadMode, priority, isAborted));
                    mReceivers.put(eventType,receiverInfoList);
                    c.b(TAG,"registerInner(NRImpl.java:83)--->>: ");
                }
            }
        }
        // A receiver without annotated methods keeps no record, so a later unregister of it does
        // nothing.
        if (!add) {
            mReceiverTypes.remove(receiver);
        }
    }

    /**
     * Visits only the types recorded for this receiver and removes entries whose receiver is the
     * same object by identity, then drops the record. An object that was never registered is
     * ignored.
     */
    private void unregisterInner(Object receiver) {
        List<String> eventTypeList = mReceiverTypes.get(receiver);
        if (eventTypeList != null) {
            int size = eventTypeList.size();
            for (int i = 0;i < size;i++) {
                String eventType = eventTypeList.get(i);
                List<NTReceiverInfo> receiverInfoList = mReceivers.get(eventType);
                Iterator<NTReceiverInfo> iterator = receiverInfoList.listIterator();
                while (iterator.hasNext()) {
                    NTReceiverInfo next = iterator.next();
                    if (next.getReceiver() == receiver) {
                        iterator.remove();
                    }
                }
            }
            mReceiverTypes.remove(receiver);
        }
    }

    @Override
    public void register(Object receiver) {
        registerInner(receiver);
    }

    @Override
    public void unregister(Object receiver) {
        unregisterInner(receiver);
    }

    @Override
    public void sendEvent(Context context, String eventType, INTCallback callback, Object... data) {
        NTDataSet eventData = mDataSetPool.obtain();
        if (data != null) {
            if (data.length == 1) {
                eventData.putObj(data[0]);
            }else {
                if (data.length % 2 == 0) {
                    for (int i = 0, count = data.length; i < count; i += 2) {
                        eventData.put(data[i], data[i + 1]);
                    }
                }else{
                    throw new IllegalArgumentException("sendEvent data must be pairs. eg: sendEvent(1, callback, key1, value1, key2, value2)");
                }
            }
        }
        c.b(TAG,"type="+eventType+":callback="+callback+":dataSet"+eventData.toString());
        sendEventInner(context,eventType,eventData,callback);
    }

    @Override
    public void sendEvent(Context context, String eventType, Object... data) {
        sendEvent(context, eventType, null, data);
    }

    /**
     * The event is queued first, and the drain runs only if this thread is not already sending. A
     * send made by a receiver running inline therefore joins the same queue and is delivered once
     * the current event's loop returns. isMainThread is captured once per drain and passed to
     * every dispatch in it.
     */
    public void sendEventInner(Context context ,String eventType, NTDataSet dataSet, INTCallback callback) {
        SendingThreadState sendingThreadState = mCurrentSendingThreadState.get();
        NTEventInfo eventInfo = new NTEventInfo(context,eventType,dataSet,callback);
        sendingThreadState.enqueue(eventInfo);
        c.b(TAG,"sendingThreadState.isSending = " + sendingThreadState.isSending);
        if (!sendingThreadState.isSending) {
            sendingThreadState.isMainThread = Looper.getMainLooper() == Looper.myLooper();
            sendingThreadState.isSending = true;
            if (sendingThreadState.isCanceled) {
                c.b(TAG,"sendingThreadState.isCanceled = true");
                return;
            }
            List<NTEventInfo> eventQueue = sendingThreadState.eventQueue;
            // The finally block resets the flags even if a receiver throws. Events left in the
            // queue are then delivered by the next send on this thread.
            try {
                while (!eventQueue.isEmpty()) {
                    // Taking from the front keeps delivery in send order.
                    NTEventInfo singleEvent = eventQueue.remove(0);
                    sendSingleEventBy(singleEvent,sendingThreadState);
                }
            }finally {
                sendingThreadState.isMainThread = false;
                sendingThreadState.isSending = false;
            }
        }
    }

    /**
     * Copies the receiver list first, so registering or unregistering during dispatch does not
     * change who receives this event.
     */
    private void sendSingleEventBy(NTEventInfo eventInfo, SendingThreadState sendThreadState) {
        if (eventInfo == null || sendThreadState == null) {return;}
        c.b(TAG,"sendSingleEventBy(NRImpl.java:172)--->>: " + eventInfo.toString());
        List<NTReceiverInfo> registerReceivers = new ArrayList<>();
        List<NTReceiverInfo> receivers = mReceivers.get(eventInfo.type);
        if (receivers != null && !receivers.isEmpty()) {
            registerReceivers.addAll(receivers);
        }
        c.b(TAG,"sendSingleEventBy(NRImpl.java:180)--->>: registerReceivers = " + registerReceivers.toString());
        if (!registerReceivers.isEmpty()) {
            int size = registerReceivers.size();
            for (int i = 0;i < size;i++) {
                NTReceiverInfo receiver = registerReceivers.get(i);
                mThreadPosterManager.dsipatchEventToReceiver(receiver,eventInfo,sendThreadState.isMainThread);
                // An aborted entry still gets the event but stops delivery to every later entry. A
                // posted receiver may not have run yet when the loop stops.
                if (receiver.isAborted() || sendThreadState.isCanceled) {return;}
            }
        }
    }

    /**
     * isSending marks a drain in progress on this thread; while it is true, nested sends only
     * enqueue.
     */
    class SendingThreadState{
        final List<NTEventInfo> eventQueue = new ArrayList<>();
        boolean isMainThread;
        boolean isSending;
        boolean isCanceled = false;

        public SendingThreadState() {
        }

        public void enqueue(NTEventInfo eventInfo) {
            eventQueue.add(eventInfo);
        }
    }
}
