/*
 * A service that only stays alive: START_STICKY asks Android to recreate it after it is killed,
 * and onBind returns null, so no client can bind to it.
 */
package com.netease.push.newpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service GeTui's SDK runs in; it is started by PushManager.initialize and stays started.
 */
public class PushNewGTCoreService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
