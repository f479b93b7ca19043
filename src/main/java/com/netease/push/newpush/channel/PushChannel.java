/*
 * Declares the single startPush operation that every push channel exposes.
 */
package com.netease.push.newpush.channel;

public interface PushChannel {
    void startPush();
}
