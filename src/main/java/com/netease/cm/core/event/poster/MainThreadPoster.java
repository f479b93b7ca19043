/*
 * A Handler on the main looper that carries two kinds of message, told apart by what: pending
 * receiver deliveries and callback runnables. A delivery to an Activity receiver is dropped when
 * that Activity is destroyed, or finishing before API 17. Otherwise the receiver method runs on
 * the main thread and the pending event is recycled.
 */
package com.netease.cm.core.event.poster;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.cm.core.event.INTCallback;
import com.netease.cm.core.event.NTDataSet;
import com.netease.cm.core.event.NTEventInfo;
import com.netease.cm.core.event.NTPendingEvent;
import com.netease.cm.core.event.receiver.NTReceiverInfo;

public class MainThreadPoster extends Handler{

    private final int NR_PENDING_EVENT = 0X00000001;
    private final int NR_RUNNABLE = 0X00000002;

    public MainThreadPoster () {
        super(Looper.getMainLooper());
    }

    // 交给主线程处理的待分发事件
    public void enqueue(NTPendingEvent event) {
        // Messages are processed in the main looper's queue order, after anything already posted
        // there.
        Message message = Message.obtain();
        message.obj = event;
        message.what = NR_PENDING_EVENT;
        sendMessage(message);
    }

    /**
     * Only references are captured, so changes made to dataSet after posting are seen when the
     * main thread runs the callback.
     */
    public void postNREventCallback(final INTCallback callback,final String type,final NTDataSet dataSet) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callback.result(type,dataSet);
            }
        };
        Message message = Message.obtain();
        message.obj = runnable;
        message.what = NR_RUNNABLE;
        sendMessage(message);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case NR_PENDING_EVENT:
                handleNRPendingEvent(msg);
                break;
            case NR_RUNNABLE:
                ((Runnable)msg.obj).run();
                break;
            default:
                break;
        }
    }

    private void handleNRPendingEvent(Message msg) {
        if (msg.obj instanceof NTPendingEvent) {
            NTPendingEvent nrPendingEvent = (NTPendingEvent) msg.obj;
            NTReceiverInfo receiverInfo = nrPendingEvent.receiverInfo;
            NTEventInfo eventInfo = nrPendingEvent.eventInfo;
            if (receiverInfo.isActivity()) {
                Activity receiver = (Activity) receiverInfo.getReceiver();
                // isDestroyed exists only from API 17, so older devices fall back to isFinishing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (receiver.isDestroyed()) {return;}
                }else {
                    if (receiver == null || receiver.isFinishing()) {return;}
                }
            }
            receiverInfo.invokeReceiverMethod(eventInfo);
            NTPendingEvent.recycle(nrPendingEvent);
        }
    }
}
