/*
 * Chooses the thread on which a receiver or callback runs, through a lazily created singleton that
 * owns one main-thread poster and one background poster. For receivers the mode comes from
 * NTReceiverInfo. For callbacks it comes from an NTThreadMode annotation on the callback class's
 * own result method. Code runs inline when the current thread already fits the mode and is posted
 * otherwise; mode 2 posts only from the main thread.
 */
package com.netease.cm.core.event.poster;

import android.content.Context;
import android.os.Looper;

import com.netease.cm.core.a.c;
import com.netease.cm.core.event.INTCallback;
import com.netease.cm.core.event.NTDataSet;
import com.netease.cm.core.event.NTEventInfo;
import com.netease.cm.core.event.NTPendingEvent;
import com.netease.cm.core.event.NTThreadMode;
import com.netease.cm.core.event.receiver.NTReceiverInfo;

import java.lang.reflect.Method;

public class ThreadPosterManager {
    private static final String TAG = "ThreadPosterManager";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ThreadPosterManager mInstance;
    private MainThreadPoster mainThreadPoster;
    private BackGroundThreadPoster backGroundThreadPoster;
    private ThreadPosterManager(){
        this.mainThreadPoster = new MainThreadPoster();
        this.backGroundThreadPoster = new BackGroundThreadPoster();
    }
    public static ThreadPosterManager getInstance(){
        if(mInstance == null){
            synchronized (ThreadPosterManager.class){
                if(mInstance == null){
                    mInstance = new ThreadPosterManager();
                }
            }
        }
        return mInstance;
    }

    // threadMode: 0 = posting thread, 1 = main thread, 2 = background thread
    public void dsipatchEventToReceiver(NTReceiverInfo receiverInfo ,NTEventInfo eventInfo,boolean isMainThread) {
        // isMainThread is the flag captured at the start of the sender's drain, not re-read here.
        // For example, a mode 1 receiver reached from a worker thread becomes a pending event on
        // the main handler, and the sender's loop continues without waiting. Modes other than 0, 1
        // and 2 match no case, so that receiver is not invoked.
        int receiverNeedThreadMode = receiverInfo.getThreadMode();
        c.b(TAG,"receiverNeedThreadMode = " + receiverNeedThreadMode);
        switch (receiverNeedThreadMode) {
            case 0:
                receiverInfo.invokeReceiverMethod(eventInfo);
                break;
            case 1:
                if (isMainThread) {
                    receiverInfo.invokeReceiverMethod(eventInfo);
                }else {
                    mainThreadPoster.enqueue(NTPendingEvent.obtain(receiverInfo,eventInfo));
                }
                break;
            case 2:
                if (isMainThread) {
                    backGroundThreadPoster.enqueue(NTPendingEvent.obtain(receiverInfo,eventInfo));
                }else {
                    receiverInfo.invokeReceiverMethod(eventInfo);
                }
                break;
        }
    }

    @SuppressWarnings("all")
    public void dispatchNRCallback(Context context, INTCallback callback , String eventType, NTDataSet eventDataSet) {
        // A null callback ends here, so callers need no check of their own.
        if (callback == null) {return;}
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        Method callbackMethod = null;
        try {
            // If result is only inherited, the lookup throws, the stack trace is printed and mode
            // 0 applies.
            callbackMethod = callback.getClass().getDeclaredMethod("result",String.class,NTDataSet.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        int threadModel = 0;
        if (callbackMethod != null) {
            NTThreadMode annotation = callbackMethod.getAnnotation(NTThreadMode.class);
            // For example, a result method annotated with 1 and called from a worker thread is
            // posted to the main handler; without the annotation it runs inline.
            threadModel = annotation != null ? annotation.value() : 0;
        }
        switch (threadModel){
            case 1:
                if (isMainThread){callback.result(eventType,eventDataSet);}
                else {mainThreadPoster.postNREventCallback(callback,eventType,eventDataSet);}
                break;
            case 2:
                // context is used only to build the NTEventInfo that carries the callback to the
                // worker.
                if (isMainThread){backGroundThreadPoster.postNREventCallback(context, callback,eventType,eventDataSet);}
                else {callback.result(eventType,eventDataSet);}
                break;
            case 0:
            default:
                callback.result(eventType,eventDataSet);
                break;
        }
    }

}
