/*
 * Runs SessionCache tasks on one lazily started background looper thread, shared through a single
 * static instance. post and postDelayed fetch the handler, which starts the thread on first use,
 * and queue the task either at once or after the delay.
 */
package com.netease.galaxy;

import android.os.Handler;
import android.os.HandlerThread;

class BackgroundHandler {

    private static BackgroundHandler instance = new BackgroundHandler();

    private static HandlerThread thread;

    private Handler handler;

    /**
     * Quits any earlier thread before starting a fresh one, so only one looper thread is left
     * running.
     */
    private synchronized void restartThread() {
        if (thread != null) {
            try {
                thread.quit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        thread = new HandlerThread("Netease Galaxy");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    synchronized Handler getHandler() {
        if (instance.handler == null) {
            instance.restartThread();
        }
        return instance.handler;
    }

    static BackgroundHandler getInstance() {
        return instance;
    }

    static void post(SessionCache task) {
        postDelayed(task, 0);
    }

    static void postDelayed(SessionCache task, int delayTime) {
        if (task == null) {
            return;
        }
        Handler handler = instance.getHandler();
        // A delay of zero or less queues the task at once.
        if (delayTime > 0) {
            handler.postDelayed(task, delayTime);
        } else {
            handler.post(task);
        }
    }
}
