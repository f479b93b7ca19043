/*
 * Runs one Event against the session store inherited from SessionCache and turns it into JSON
 * inside the current session document. In onSessionSave, a start event ("^") first closes out the
 * last persisted session, flushes the stored file to a sender and opens a new Session. Other
 * events are rendered by handleEvent and merged into the document stored under the session id.
 * Session-scoped events come in pairs: the first copy is parked in the static pendingEvents map,
 * and only its later appended match is written, with the gap as its duration. Events marked
 * checked use a separate memory cache, file name and sender.
 */
package com.netease.galaxy;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class EventTask extends SessionCache {
    /**
     * Holds the pending first halves of session event pairs, keyed by session id. The lists are
     * plain ArrayLists, so every access goes through the lock field.
     */
    private static final Map<String, List<JSONObject>> pendingEvents = new ConcurrentHashMap<>();
    /**
     * Memory cache used only for checked events, created on first use.
     */
    private static Map<String, SoftReference<JSONObject>> sessionCache;
    protected Event event;

    EventTask(Event event) {
        this.event = event;
        // A null event becomes an empty, unnamed one, which handleEvent later drops.
        if (this.event == null) {
            this.event = new Event();
        }
    }

    @Override
    protected boolean shouldClearOnStart() {
        return "^".equals(event.getName());
    }

    @Override
    protected boolean isDisabled() {
        return "$".equals(event.getName());
    }

    @Override
    protected String getSessionId() {
        return event.getSession().getId();
    }

    @Override
    protected boolean shouldPersist() {
        // True while the Session has no id, that is, before start or after clear.
        return event.getSession().isEmpty();
    }

    @Override
    protected void onSessionSave() {
        // The previous session is closed and the stored file sent before the new id replaces the
        // one that recoverLastSession reads from preferences.
        recoverLastSession();
        sendPending();
        // For any event other than "^", a blocked start event is run synchronously first, and this
        // task then returns. Because that start event is blocked, its needSend check returns
        // false.
        if (!shouldClearOnStart()) {
            Logger.info("Append start event.");
            Event start = new Event("^");
            start.setBlocked(true);
            new EventTask(start).run();
            return;
        }
        event.getSession().start(getContext());
        String id = getSessionId();
        // Passing true adds the device block under i and custom data under ui, so only the opening
        // document of a session carries them.
        JSONObject json = createSessionJson(getContext(), id, true);
        Logger.info("Start session json: " + json);
        putSession(getContext(), id, json);
    }

    @Override
    protected void onSessionRestore() {
        // Writes the event first, then wipes the Session's id and start time both in memory and in
        // preferences.
        onSessionCreate();
        event.getSession().clear(getContext());
    }

    @Override
    protected void onSessionCreate() {
        String id = getSessionId();
        JSONObject session = getSession(getContext(), id);
        // A cached document whose s differs from the current id belongs to an older session, so
        // the stored file is flushed and a fresh document is built.
        if (session != null && !id.equals(JsonUtil.getString(session, "s"))) {
            sendPending();
            session = null;
        }
        if (session == null) {
            session = createSessionJson(getContext(), id, false);
        }
        // handleEvent returns null when nothing should be written, such as the parked half of a
        // session pair, and the store is then left untouched.
        session = handleEvent(session);
        if (session != null) {
            putSession(getContext(), id, session);
        }
    }

    @Override
    protected void removeStaleSessions() {
        super.removeStaleSessions();
        // Keeps pending pairs only for the current session id. An empty id clears them all.
        clearCache(getSessionId());
        if (needSend()) {
            sendPending();
        }
    }

    @Override
    protected Map<String, SoftReference<JSONObject>> getMemoryCache() {
        // Checked events keep their documents apart from unchecked ones, matching the separate
        // file name and sender below.
        if (isMultiProcess()) {
            if (sessionCache == null) {
                sessionCache = new HashMap<>();
            }
            return sessionCache;
        }
        return super.getMemoryCache();
    }

    private void recoverLastSession() {
        String lastId = event.getSession().loadId(getContext());
        long start = event.getSession().loadStartTime(getContext());
        long pause = event.getSession().loadPauseTime(getContext());
        // There is nothing to recover unless preferences still hold an id, a start time and a
        // non-zero pause time. Session.start and clear both reset the pause time to 0.
        if (TextUtils.isEmpty(lastId) || start <= 0 || pause <= 0) {
            return;
        }
        Logger.info("Last session, sessionId:" + lastId + "; session start time: " + start + "; session pause time: " + pause);
        JSONObject json = getSession(getContext(), lastId);
        if (json == null) {
            json = createSessionJson(getContext(), lastId, false);
        }
        // Skips the recovery when the document found for lastId carries a different s value.
        if (!lastId.equals(JsonUtil.getString(json, "s"))) {
            return;
        }
        JSONObject leaveEvent = new JSONObject();
        JsonUtil.putValue(leaveEvent, "$", "n");
        JsonUtil.putValue(leaveEvent, pause, "ts");
        // The closing event's duration spans start to pause. For example, start 1000 and pause
        // 61000 give du 60000, and a pause before the start gives 0.
        JsonUtil.putValue(leaveEvent, Math.max(pause - start, 0), "du");
        appendEvent(json, leaveEvent);
        Logger.info("Last session json: " + json.toString());
        putSession(getContext(), lastId, json);
    }

    /**
     * Builds the header shared by every session document: the id under s, the device id under u,
     * the channel name under p and the app key under id.
     */
    private JSONObject createSessionJson(Context context, String id, boolean start) {
        Logger.info("Create session json for sessionId: " + id);
        JSONObject json = new JSONObject();
        JsonUtil.putValue(json, id, "s");
        String did = DeviceInfo.getDeviceId(context);
        JsonUtil.putValue(json, did, "u");
        String cName = Tracker.getChannelName();
        JsonUtil.putValue(json, cName, "p");
        String appKey = DeviceInfo.getAppKey(context);
        JsonUtil.putValue(json, appKey, "id");
        if (start) {
            JSONObject ext = DeviceInfo.buildDeviceJson(context, id);
            if (ext != null) {
                JsonUtil.putValue(json, ext, "i");
            }
            ext = DeviceInfo.getCustomJson();
            if (ext != null) {
                JsonUtil.putValue(json, ext, "ui");
            }
        }
        return json;
    }

    private void appendEvent(JSONObject session, JSONObject eventJson) {
        if (session == null || eventJson == null) {
            return;
        }
        JSONArray events = getEventArray(session);
        if (events == null) {
            return;
        }
        events.put(eventJson);
    }

    private void putNamedEvent(JSONObject session, JSONObject eventJson, String eventType) {
        if (session == null || eventJson == null || TextUtils.isEmpty(eventType)) {
            return;
        }
        // Events of a named type go into an object stored under the type key instead of the e
        // array.
        JsonUtil.merge(getOrCreateObject(session, eventType), eventJson);
    }

    private JSONArray getEventArray(JSONObject session) {
        if (session == null) {
            return null;
        }
        // Creates and attaches an empty e array on first use, so callers can always append.
        JSONArray events = JsonUtil.getJSONArray(session, "e");
        if (events == null) {
            events = new JSONArray();
            JsonUtil.putValue(session, events, "e");
        }
        return events;
    }

    private JSONObject getOrCreateObject(JSONObject root, String key) {
        if (root == null || TextUtils.isEmpty(key)) {
            return null;
        }
        JSONObject obj = JsonUtil.getJSONObject(root, key);
        if (obj == null) {
            obj = new JSONObject();
            JsonUtil.putValue(root, obj, key);
        }
        return obj;
    }

    private JSONObject handleEvent(JSONObject session) {
        if (session == null) {
            return null;
        }
        // A document without an s id is refused, and the caller then stores nothing.
        String id = JsonUtil.getString(session, "s");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Logger.info("Do event for session: " + id);
        String eventType = event.getEventType();
        // An empty or "e" type means a plain named event rendered into the e array. Any other type
        // takes the params-only branch below.
        if (TextUtils.isEmpty(eventType) || "e".equals(eventType)) {
            String name = event.getName();
            if (TextUtils.isEmpty(name)) {
                return null;
            } else {
                JSONObject eventJson = null;
                // "^" opens a session, "$" closes it
                if ("^".equals(name)) {
                    eventJson = new JSONObject();
                    JsonUtil.putValue(eventJson, name, "n");
                    JsonUtil.putValue(eventJson, event.getSequence(), "seq");
                    JsonUtil.putValue(eventJson, event.getTime(), "ts");
                    Logger.info("AddEvent: eventType:" + eventType + "; eventJson:" + eventJson.toString());
                    appendEvent(session, eventJson);
                    return session;
                } else if ("$".equals(name)) {
                    eventJson = new JSONObject();
                    JsonUtil.putValue(eventJson, name, "n");
                    JsonUtil.putValue(eventJson, event.getSequence(), "seq");
                    JsonUtil.putValue(eventJson, event.getTime(), "ts");
                    long start = event.getSession().getStartTime();
                    // du is the time since the Session started, clamped at 0. For example, an end
                    // at 5000 after a start at 2000 records 3000.
                    JsonUtil.putValue(eventJson, Math.max(event.getTime() - start, 0), "du");
                    Logger.info("AddEvent: eventType:" + eventType + "; eventJson:" + eventJson.toString());
                    appendEvent(session, eventJson);
                    return session;
                } else {
                    eventJson = new JSONObject();
                    JsonUtil.putValue(eventJson, name, "n");
                    JsonUtil.putValue(eventJson, event.getSequence(), "seq");
                    String eventTag = event.getTag();
                    if (!TextUtils.isEmpty(eventTag)) {
                        JsonUtil.putValue(eventJson, eventTag, "g");
                    }
                    Map<String, Object> param = event.getParams();
                    if (param != null && !param.isEmpty()) {
                        JSONObject para = new JSONObject(param);
                        JsonUtil.putValue(eventJson, para, "kv");
                    }
                    long time = event.getTime();
                    JsonUtil.putValue(eventJson, time, "ts");
                    String group = event.getGroup();
                    if (!TextUtils.isEmpty(group)) {
                        JsonUtil.putValue(eventJson, group, "tp");
                    }
                    long duration = event.getDuration();
                    // Duration and progress are written only when set, so their -1 defaults keep
                    // them out.
                    if (duration >= 0) {
                        JsonUtil.putValue(eventJson, Math.max(0, duration), "du");
                    }
                    float progress = event.getProgress();
                    if (progress >= 0f) {
                        JsonUtil.putValue(eventJson, progress, "pg");
                    }
                    if (event.isSession()) {
                        // This is the first half of a session pair. It is parked with du forced to
                        // 0 when not positive, and nothing is written yet. cacheEvent ignores a
                        // second copy that isSameEvent matches.
                        if (!event.isAppend()) {
                            if (JsonUtil.getLong(eventJson, "du") <= 0) {
                                JsonUtil.putValue(eventJson, 0, "du");
                            }
                            cacheEvent(id, eventJson);
                            return null;
                        }
                        // An appended half is written only if a matching parked half exists.
                        // Otherwise it is discarded.
                        JSONObject cached = findCached(id, eventJson);
                        if (cached == null) {
                            removeCached(id, eventJson);
                            return null;
                        }
                        // The written du is the gap between the two halves, clamped at 0. For
                        // example, a half parked at ts 1000 and appended at 4500 gives 3500.
                        JsonUtil.putValue(eventJson, Math.max(0, time - JsonUtil.getLong(cached, "ts")), "du");
                        // Extras land only in an existing kv object, so events without params get
                        // none.
                        putKeyValues(eventJson, event.getExtras());
                        removeCached(id, cached);
                    } else {
                        // t is always 1 here, since flag becomes 0 only for session events.
                        JsonUtil.putValue(eventJson, event.getFlag(), "t");
                    }
                    Logger.info("AddEvent: eventType:" + eventType + "; eventJson:" + eventJson.toString());
                    appendEvent(session, eventJson);
                    return session;
                }
            }
        } else {
            Map<String, Object> param = event.getParams();
            // Typed events need params; without them the event is dropped.
            if (param == null || param.isEmpty()) {
                return null;
            }
            JSONObject eventJson = new JSONObject(param);
            Logger.info("AddEvent: eventType:" + eventType + "; eventJson:" + eventJson.toString());
            putNamedEvent(session, eventJson, eventType);
            return session;
        }
    }

    private void putKeyValues(JSONObject eventJson, Map<String, Object> extras) {
        if (eventJson == null || extras == null || extras.isEmpty()) {
            return;
        }
        JSONObject kv = JsonUtil.getJSONObject(eventJson, "kv");
        if (kv == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            if (entry == null) {
                continue;
            }
            JsonUtil.putValue(kv, entry.getValue(), entry.getKey());
        }
    }

    private JSONObject findCached(String id, JSONObject json) {
        // This method is called directly and also from cacheEvent and removeCached, which already
        // hold the same lock. Java monitors are reentrant, so this does not block.
        synchronized (lock) {
            if (!TextUtils.isEmpty(id) || json != null) {
                List<JSONObject> pendings = pendingEvents.get(id);
                if (pendings == null) {
                    return null;
                }
                int size = pendings.size();
                JSONObject jo = null;
                for (int i = 0; i < size; i++) {
                    jo = pendings.get(i);
                    // Returns the first parked event that isSameEvent accepts, so ts and du play
                    // no part in matching.
                    if (isSameEvent(json, jo)) {
                        return jo;
                    }
                }
            }
            return null;
        }
    }

    private void cacheEvent(String id, JSONObject json) {
        synchronized (lock) {
            if (!TextUtils.isEmpty(id) || json != null) {
                // Skips the add when an equal event is already parked, so the earliest parked copy
                // and its ts are the ones kept.
                if (findCached(id, json) == null) {
                    List<JSONObject> pending = pendingEvents.get(id);
                    if (pending == null) {
                        pending = new ArrayList<>();
                        pendingEvents.put(id, pending);
                    }
                    pending.add(json);
                }
            }
        }
    }

    private void removeCached(String id, JSONObject eventJson) {
        synchronized (lock) {
            if (eventJson == null) {
                return;
            }
            JSONObject start = findCached(id, eventJson);
            if (start != null) {
                List<JSONObject> pending = pendingEvents.get(id);
                if (pending != null) {
                    pending.remove(start);
                    // Empty lists are removed, so the map holds only ids that have parked events.
                    if (pending.isEmpty()) {
                        pendingEvents.remove(id);
                    }
                }
            }
        }
    }

    private void clearCache(String id) {
        synchronized (lock) {
            if (TextUtils.isEmpty(id)) {
                pendingEvents.clear();
                return;
            }
            Iterator<String> keys = pendingEvents.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // Iterators over a ConcurrentHashMap key set support remove, which drops that id's
                // whole list.
                if (!id.equals(key)) {
                    keys.remove();
                }
            }
        }
    }

    /**
     * Two events match only with the same non-empty name, equal tags (two nulls count as equal)
     * and kv objects that JsonUtil.isSameJson accepts.
     */
    private boolean isSameEvent(JSONObject pending, JSONObject jo) {
        String n1 = JsonUtil.getString(pending, "n");
        String n2 = JsonUtil.getString(jo, "n");
        if (TextUtils.isEmpty(n1) || TextUtils.isEmpty(n2) || !n1.equals(n2)) {
            return false;
        }
        String eventTag1 = JsonUtil.getString(pending, "g");
        String eventTag2 = JsonUtil.getString(jo, "g");
        if (!TextUtils.equals(eventTag1, eventTag2)) {
            return false;
        }
        JSONObject kv1 = JsonUtil.getJSONObject(pending, "kv");
        JSONObject kv2 = JsonUtil.getJSONObject(jo, "kv");
        return JsonUtil.isSameJson(kv1, kv2);
    }

    protected boolean needSend() {
        // Blocked events never send and prefixed ones always do. Otherwise a send is due on first
        // use, when the clock reads earlier than the saved time, or once the sender's delay has
        // passed. With delay 60000 and saved time 1000, a check at 50000 gives diff 49000 and no
        // send.
        if (event.isBlocked()) {
            return false;
        }
        if (event.isPrefixed()) {
            return true;
        }
        long st = getSender().getSavedTime(getContext());
        if (st == 0) {
            return true;
        }
        long period = getSender().getSendDelay();
        long diff = DeviceInfo.getCurrentTime() - st;
        return diff < 0 || diff > period;
    }

    private void sendPending() {
        String data = readSessionFile(getContext());
        if (TextUtils.isEmpty(data)) {
            return;
        }
        Logger.info("Prepare to send session data: " + data);
        // Saving comes before deletion, so the file is removed only after the sender has the data,
        // together with the tracker's last time.
        getSender().saveData(getContext(), data, Tracker.getLastTime());
        deleteSessionFile(getContext());
        evictOthers(null);
    }

    protected LocalDataStore getSender() {
        // Checked events go to PersistentSender, and the rest go to the shared LocalDataStore
        // instance.
        if (isMultiProcess()) {
            return PersistentSender.getInstance();
        }
        return LocalDataStore.getInstance();
    }

    @Override
    protected String getFileName() {
        if (isMultiProcess()) {
            // The suffix 1 keeps the checked events' file separate from the default one.
            return super.getFileName() + "1";
        }
        return super.getFileName();
    }

    private boolean isMultiProcess() {
        return event.isChecked();
    }
}
