/*
 * Process-wide singleton that holds the configuration read from Config and the one Session. Its
 * static methods return defaults until create has run. Resume and pause calls are counted: the
 * first resume cancels any scheduled finish and posts a start event, and the last pause schedules
 * finishAction 30 seconds later and saves the pause time. Events are not handled here; each
 * becomes an EventTask posted to BackgroundHandler.
 */
package com.netease.galaxy;

import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /**
     * Read only by sendFinishEvent, which clears it on every call. event_id and event_tag are
     * expected as Strings, and event_append_tag as a List of Strings.
     */
    private static final Map<String, Object> globalParams = new HashMap<>();
    private static Tracker instance;

    private final Config callback;
    private final long timeout;
    private final String appKey;
    private final String channelId;
    private final String preinstalledChannel;
    private final Session session = new Session();
    private String channel;
    private String userAgent;
    private String uploadUrl;
    /**
     * Handed to the sender with each flushed session file; startTiming sets it.
     */
    private long lastTime;
    private long highPriorityTimeout = -1;
    private boolean debugEnabled = false;

    /**
     * Runs 30000 ms after the last pause. Event times are backdated by the same 30000 ms so they
     * fall at the pause rather than when the timer fires.
     */
    private Runnable finishAction = new Runnable() {
        @Override
        public void run() {
            // Also returns when the session has no id, for example after an earlier end has
            // cleared it.
            if (!isInitialized()) {
                return;
            }
            if (isSessionEmpty()) {
                return;
            }
            Logger.info("Finish session action.");
            if (instance.callback != null) {
                instance.callback.onSessionFinish(Analytics.getContext());
            }
            // Passing true backdates the finish pair events as well.
            sendFinishEvent(true);
            Event finish = new Event("$", DeviceInfo.getCurrentTime() - 30000L);
            // Prefixed makes needSend true, so the closing session file is sent without waiting
            // for the send delay.
            finish.setPrefixed(true);
            BackgroundHandler.post(new EventTask(finish));
        }
    };

    private Tracker(Config callback) {
        this.callback = callback;
        this.lastTime = 0;
        // Without a callback, every string is empty and the timeout is 0, while userAgent and
        // uploadUrl stay null.
        if (callback != null) {
            this.appKey = callback.getMetaData(Analytics.getContext(),
                    "APPKEY");
            this.channelId = callback.getMetaData(Analytics.getContext(),
                    "Channel");
            this.preinstalledChannel = callback.getMetaData(Analytics.getContext(),
                    "Channel_preinstalled");
            this.timeout = callback.getTimeout();
            this.debugEnabled = callback.isDebug();
            this.userAgent = callback.getUserAgent();
            this.uploadUrl = callback.getUploadUrl();
        } else {
            this.appKey = "";
            this.channelId = "";
            this.preinstalledChannel = "";
            this.timeout = 0L;
            this.debugEnabled = false;
        }
    }

    static void create(Config callback) {
        // Only the first create takes effect; later configs are ignored until destroy clears the
        // instance.
        if (instance == null) {
            instance = new Tracker(callback);
        }
    }

    static void destroy() {
        if (instance != null) {
            // Else the dropped tracker's delayed finish would close the next tracker's session.
            BackgroundHandler.getInstance().getHandler().removeCallbacks(instance.finishAction);
            instance = null;
        }
    }

    /**
     * Also returns true when there is no instance.
     */
    static boolean isSessionEmpty() {
        if (!isInitialized() || instance.session == null) {
            return true;
        }
        return instance.session.isEmpty();
    }

    static Session getSessionHolder() {
        if (!isInitialized()) {
            return null;
        }
        return instance.session;
    }

    static String getAppKey() {
        if (!isInitialized()) {
            return null;
        }
        return instance.appKey;
    }

    static String getChannelId() {
        if (!isInitialized()) {
            return null;
        }
        return instance.channelId;
    }

    static String getPreinstalledChannel() {
        if (!isInitialized()) {
            return null;
        }
        return instance.preinstalledChannel;
    }

    static long getTimeout() {
        if (!isInitialized()) {
            return 0L;
        }
        return instance.timeout;
    }

    static boolean isDebug() {
        if (!isInitialized()) {
            return false;
        }
        return instance.debugEnabled;
    }

    static void collectCustomParams(Map<String, Object> properties) {
        if (!isInitialized()) {
            return;
        }
        if (instance.callback != null) {
            instance.callback.putCustomParams(Analytics.getContext(), properties);
        }
    }

    static synchronized long getLastTime() {
        if (!isInitialized()) {
            return 0;
        }
        return instance.lastTime;
    }

    static void setHighPriorityTimeout(long time) {
        if (!isInitialized()) {
            return;
        }
        instance.highPriorityTimeout = time;
    }

    static long getHighPriorityTimeout() {
        if (!isInitialized()) {
            return -1L;
        }
        return instance.highPriorityTimeout;
    }

    static void setChannelName(String name) {
        if (!isInitialized()) {
            return;
        }
        instance.channel = name;
    }

    static String getChannelName() {
        if (!isInitialized()) {
            return "";
        }
        // Null until setChannelName is called, even when initialized.
        return instance.channel;
    }

    static String getDigest(String value) {
        if (!isInitialized()) {
            // Without an instance, the value comes back unchanged rather than digested.
            return value;
        }
        return DeviceInfo.getDigest(value);
    }

    public static String getUserAgent() {
        if (!isInitialized()) {
            return "";
        }
        return instance.userAgent;
    }

    public static String getUploadUrl() {
        if (!isInitialized()) {
            return "";
        }
        return instance.uploadUrl;
    }

    static boolean isInitialized() {
        return instance != null;
    }

    static void resetTime() {
        startTiming(0L);
    }

    static void startTiming(long time) {
        if (!isInitialized()) {
            return;
        }
        // resetTime passes 0, and this value travels with the next flushed session file.
        instance.lastTime = time;
        Event start = new Event("^");
        start.setPrefixed(true);
        BackgroundHandler.post(new EventTask(start));
    }

    static void endSessionAction() {
        if (!isInitialized()) {
            return;
        }
        Handler handler = BackgroundHandler.getInstance().getHandler();
        synchronized (Tracker.class) {
            if (instance != null) {
                handler.removeCallbacks(instance.finishAction);
            }
        }
        // The finish pair events are stamped now, not backdated, because there is no timer delay
        // to make up.
        sendFinishEvent(false);
        Event finish = new Event("$");
        finish.setPrefixed(true);
        BackgroundHandler.post(new EventTask(finish));
    }

    static void resumeSessionAction() {
        if (!isInitialized()) {
            return;
        }
        int count = instance.session.incrementCounter();
        // Only the step from 0 to 1 starts a session; nested resumes just raise the count.
        if (count == 1) {
            Handler handler = BackgroundHandler.getInstance().getHandler();
            if (instance != null && instance.finishAction != null) {
                handler.removeCallbacks(instance.finishAction);
            }
            Event start = new Event("^");
            start.setPrefixed(true);
            BackgroundHandler.post(new EventTask(start));
        }
    }

    static void pauseSessionAction() {
        if (!isInitialized()) {
            return;
        }
        int count = instance.session.decrementCounter();
        // Only the last pause schedules a finish. A first resume within 30 seconds cancels it, so
        // brief switches stay one session.
        if (count == 0) {
            // Removing first keeps at most one pending finish.
            BackgroundHandler.getInstance().getHandler()
                    .removeCallbacks(instance.finishAction);
            BackgroundHandler.getInstance().getHandler()
                    .postDelayed(instance.finishAction, 30000L);
            instance.session.savePauseTime(Analytics.getContext(),
                    DeviceInfo.getCurrentTime());
        }
    }

    private static void sendFinishEvent(boolean append) {
        String eventId = "";
        String eventTag = "";
        if (globalParams.containsKey("event_id")) {
            eventId = (String) globalParams.get("event_id");
        }
        if (globalParams.containsKey("event_tag")) {
            eventTag = (String) globalParams.get("event_tag");
        }
        // Both the id and the tag must be non-empty, or no pair event is sent, yet the params are
        // still cleared.
        if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(eventTag)) {
            if (append) {
                // Posted as an appended session event, so EventTask writes it only if it finds a
                // matching parked half.
                BackgroundHandler.post(new EventTask(
                        new Event(eventId, DeviceInfo.getCurrentTime() - 30000L, true, true)
                                .setTag(eventTag)));
            } else {
                BackgroundHandler.post(new EventTask(
                        new Event(eventId, 0, true, true)
                                .setTag(eventTag)));
            }
            List<String> tags = null;
            Object appendTags = null;
            if (globalParams.containsKey("event_append_tag")) {
                appendTags = globalParams.get("event_append_tag");
            }
            // A non-List value is ignored.
            if (appendTags != null && appendTags instanceof List) {
                tags = (List<String>) appendTags;
            }
            sendAppendedEvents(eventId, tags, append);
        }
        globalParams.clear();
    }

    private static void sendAppendedEvents(String eventId,
                                           List<String> eventTags, boolean append) {
        if (TextUtils.isEmpty(eventId) || eventTags == null
                || eventTags.isEmpty()) {
            return;
        }
        for (int i = 0; i < eventTags.size(); i++) {
            String tag = eventTags.get(i);
            // Empty tags are skipped, and every other tag posts one more appended event under the
            // same id.
            if (TextUtils.isEmpty(tag)) {
                continue;
            }
            if (append) {
                BackgroundHandler.post(new EventTask(
                        new Event(eventId, DeviceInfo.getCurrentTime()
                                - 30000L, true, true).setTag(tag)));
            } else {
                BackgroundHandler.post(new EventTask(new Event(eventId, 0,
                        true, true).setTag(tag)));
            }
        }
    }

    static void onEventSimple(String eventType,
                              java.util.Map<String, Object> param) {
        if (!isInitialized() || TextUtils.isEmpty(eventType)) {
            return;
        }
        // markChecked routes the event to the separate checked cache, file and sender in
        // EventTask.
        BackgroundHandler.post(new EventTask(new Event(eventType)
                .setParams(param).markChecked()));
    }

    static void onEventFull(String eventType,
                            java.util.Map<String, Object> param, String tag, long eventDuration,
                            float progress) {
        if (!isInitialized() || TextUtils.isEmpty(eventType)) {
            return;
        }
        // Negative or zero durations become 0 (for example, -5 gives 0), so du is always written
        // for these events.
        long duration = eventDuration <= 0 ? 0L : eventDuration;
        Event event = new Event(eventType).setParams(param)
                .setDuration(duration);
        if (!TextUtils.isEmpty(tag)) {
            // The tag becomes the event's group (tp), not its tag (g), so params are kept.
            event = event.setGroup(tag);
        }
        if (progress >= 0) {
            // Negative progress stays at -1 and is omitted.
            event = event.setProgress(progress);
        }
        BackgroundHandler.post(new EventTask(event.markChecked()));
    }
}
