/*
 * Mutable record of one tracking event that EventTask turns into JSON. The constructor fixes the
 * name, the timestamp and the tracker's current Session, and may draw a sequence number from a
 * process-wide counter. The chained setters then add a tag or params, a group, a duration, a
 * progress value and routing flags before the event is queued.
 */
package com.netease.galaxy;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

class Event {
    /**
     * Seeded lazily in the constructor under the Event class lock and shared by every event, so
     * sequence numbers rise in creation order.
     */
    private static AtomicLong sequenceCounter;

    private String name;
    private String eventTag;
    private Map<String, Object> params;
    private long time;
    private Session session;
    private int flag = 1; // 会话标志：非会话
    private boolean isSession;
    private boolean isAppend;
    private boolean isPrefixed;
    private boolean isChecked;
    private boolean isBlocked;
    private Map<String, Object> extras;
    private String eventType;
    private String group;
    /**
     * A value of -1 for progress, duration or sequence means unset. EventTask writes progress and
     * duration only when they are zero or more.
     */
    private float progress = -1f;
    private long duration = -1;
    private long sequence = -1;

    Event(String id, long time, boolean isSession, boolean isAppend) {
        name = id;
        if (name == null) {
            name = "";
        }
        // A time of zero or less means now, so the convenience constructors that pass 0 stamp the
        // current time.
        this.time = (time > 0) ? time : DeviceInfo.getCurrentTime();
        // This is null when Tracker has no instance.
        session = Tracker.getSessionHolder();
        setSessionFlag(isSession);
        setAppend(isAppend);
        synchronized (Event.class) {
            if (sequenceCounter == null) {
                initSequence();
            }
            // Only named events get a sequence, and only if they are not session events or are
            // session events being appended. A session event that opens a pending pair keeps -1.
            if (!TextUtils.isEmpty(name) && (!isSession || isSession && isAppend)) {
                sequence = sequenceCounter.getAndIncrement();
            }
        }
    }

    Event() {
        this(null);
    }

    Event(String id) {
        this(id, 0);
    }

    Event(String id, long time) {
        this(id, time, false, false);
    }

    String getName() {
        return name;
    }

    String getTag() {
        return eventTag;
    }

    Event setTag(String tag) {
        eventTag = tag;
        // Tag and params exclude each other and the later setter wins, so setTag("x") after
        // setParams(map) leaves params null.
        if (!TextUtils.isEmpty(tag)) {
            params = null; // 以 tag 为主
        }
        return this;
    }

    Map<String, Object> getExtras() {
        return extras;
    }

    Map<String, Object> getParams() {
        return params;
    }

    Event setParams(Map<String, Object> params) {
        this.params = params;
        if (this.params != null) {
            eventTag = null; // 以 params 为主
        }
        return this;
    }

    long getTime() {
        return time;
    }

    final Session getSession() {
        return session;
    }

    int getFlag() {
        return flag;
    }

    boolean isSession() {
        return isSession;
    }

    private void setSessionFlag(boolean isSession) {
        this.isSession = isSession;
        if (isSession) {
            flag = 0; // 会话标志：会话事件
        }
    }

    boolean isAppend() {
        return isAppend;
    }

    private void setAppend(boolean isAppend) {
        this.isAppend = isAppend;
    }

    boolean isPrefixed() {
        return isPrefixed;
    }

    Event setPrefixed(boolean prefixed) {
        isPrefixed = prefixed;
        return this;
    }

    boolean isChecked() {
        return isChecked;
    }

    Event markChecked() {
        isChecked = true;
        return this;
    }

    boolean isBlocked() {
        return isBlocked;
    }

    Event setBlocked(boolean block) {
        isBlocked = block;
        return this;
    }

    String getEventType() {
        return eventType;
    }

    float getProgress() {
        return progress;
    }

    Event setProgress(float progress) {
        this.progress = progress;
        return this;
    }

    String getGroup() {
        return group;
    }

    Event setGroup(String group) {
        this.group = group;
        return this;
    }

    long getDuration() {
        return duration;
    }

    Event setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    long getSequence() {
        return sequence;
    }

    private synchronized static void initSequence() {
        if (sequenceCounter == null) {
            // Seeds the counter with the wall clock in milliseconds times one million. This leaves
            // room for a million events per elapsed millisecond before a later restart's range
            // could meet this one.
            long base = System.currentTimeMillis() * 1000000;
            sequenceCounter = new AtomicLong(base);
        }
    }
}
