/*
 * Gives every push channel the same two-step lifecycle. The constructor that takes a context
 * stores it and runs initPush, which calls the onInit hook; a later startPush calls the onStart
 * hook. Both hooks are empty by default, and any Throwable from either hook is logged and printed
 * instead of being thrown to the caller.
 */
package com.netease.push.newpush.channel;

import android.content.Context;

import com.netease.push.newpush.util.PushLog;

public class BasePushChannel implements PushChannel {
    protected final String tag = getClass().getSimpleName();
    protected Context context;


    /**
     * This constructor leaves context null and does not call initPush, so a subclass that uses it
     * must set context and call initPush itself.
     */
    public BasePushChannel() {
    }

    public BasePushChannel(Context context) {
        this.context = context;

        // onInit runs here, inside the superclass constructor, before the subclass constructor
        // body runs.
        initPush();
    }

    public final void initPush() {
        PushLog.info(tag, "initPush");
        try {
            onInit();
        } catch (Throwable t) {
            PushLog.error(tag, t.getMessage());
            t.printStackTrace();
        }
    }

    protected void onInit() throws Exception{

    }

    @Override
    public final void startPush() {
        PushLog.info(tag, "startPush");
        try {
            onStart();
        } catch (Throwable t) {
            PushLog.error(tag, t.getMessage());
            t.printStackTrace();
        }
    }

    protected void onStart() throws Exception {
    }

}
