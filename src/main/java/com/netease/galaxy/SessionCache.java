/*
 * Provides a template task, run on the background handler, that persists, restores or creates a
 * session. It also keeps a soft-referenced in-memory cache of session JSON, backed by a single
 * private file. run holds the class-wide lock, picks hooks from isDisabled and shouldPersist, then
 * trims the memory cache to the current session id. getSession and putSession share the same lock
 * and cache, and they read or overwrite the one file whatever session id is passed.
 */
package com.netease.galaxy;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class SessionCache implements Runnable {

    /**
     * Static, so all instances share the map; it is created lazily, and the methods here touch it
     * only under lock.
     */
    private static Map<String, SoftReference<JSONObject>> memoryCache;

    final static Object lock = new Object();

    public SessionCache() {}

    /**
     * With the defaults, isDisabled is false and shouldPersist is true, so onSessionSave runs.
     * getSessionId is null, so onSessionCreate is skipped, and removeStaleSessions then clears the
     * whole memory cache. An exception from a hook is logged, and eviction still runs in finally
     * if an earlier hook had already set hasSession.
     */
    @Override
    public final void run() {
        synchronized (lock) {
            boolean hasSession = false;
            try {
                if (isDisabled()) {
                    if (!shouldPersist()) {
                        onSessionRestore();
                        hasSession = true;
                    }
                } else {
                    if (shouldPersist()) {
                        onSessionSave();
                        hasSession = true;
                    } else {
                        shouldClearOnStart();
                    }
                    if (!TextUtils.isEmpty(getSessionId())) {
                        onSessionCreate();
                        hasSession = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (hasSession) {
                    removeStaleSessions();
                }
            }
        }
    }

    protected boolean shouldClearOnStart() {
        return false;
    }

    protected boolean isDisabled() {
        return false;
    }

    protected void onSessionSave() {}

    protected void onSessionRestore() {}

    protected void onSessionCreate() {}

    protected void removeStaleSessions() {
        evictOthers(getSessionId());
    }

    protected String getSessionId() {
        return null;
    }

    protected boolean shouldPersist() {
        return true;
    }

    public final Context getContext() {
        return Analytics.getContext();
    }

    /**
     * Serves from the soft reference first. If the entry is missing or its object has been
     * collected, it parses the file and caches the result under sessionId; it drops the stale
     * entry when the file is absent, empty or not valid JSON.
     */
    protected JSONObject getSession(Context context, String sessionId) {
        synchronized (lock) {
            if (TextUtils.isEmpty(sessionId)) {
                return null;
            }

            JSONObject session = null;
            SoftReference<JSONObject> sessionReference = getMemoryCache().get(sessionId);
            if (sessionReference != null) {
                session = sessionReference.get();
            }
            if (session != null) {
                return session;
            }

            try {
                // The file holds whatever session was last written, under any id, so its content
                // is taken as this id's session.
                String content = readSessionFile(context);
                if (!TextUtils.isEmpty(content)) {
                    session = new JSONObject(content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (session == null) {
                getMemoryCache().remove(sessionId);
            } else {
                getMemoryCache().put(sessionId, new SoftReference<JSONObject>(session));
            }
            return session;
        }
    }

    protected Map<String, SoftReference<JSONObject>> getMemoryCache() {
        if (memoryCache == null) {
            memoryCache = new HashMap<>();
        }
        return memoryCache;
    }

    protected void putSession(Context context, String sessionId, JSONObject session) {
        synchronized (lock) {
            if (TextUtils.isEmpty(sessionId) || session == null) {
                return;
            }
            SoftReference<JSONObject> sessionReference = getMemoryCache().get(sessionId);
            JSONObject memoryCachedSession = sessionReference == null ? null : sessionReference.get();
            // Only a different object replaces the cache entry, but the file is rewritten every
            // time, so in-place changes to a cached object still reach disk.
            if (memoryCachedSession != session) {
                getMemoryCache().put(sessionId, new SoftReference<JSONObject>(session));
            }
            try {
                writeSessionFile(context, sessionId, session.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty id clears the whole cache; otherwise every entry except sessionId is removed
     * through the iterator, which avoids concurrent modification during the loop.
     */
    void evictOthers(String sessionId) {
        synchronized (lock) {
            if (TextUtils.isEmpty(sessionId)) {
                getMemoryCache().clear();
                return;
            }
            Iterator<Map.Entry<String, SoftReference<JSONObject>>> iterator = getMemoryCache()
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                if (!sessionId.equals(iterator.next().getKey())) {
                    iterator.remove();
                }
            }
        }
    }

    protected boolean hasSessionFile(Context context) {
        if (context == null) {
            return false;
        }
        String path = context.getFilesDir() + "/" + getFileName();
        return new File(path).exists();
    }

    protected boolean deleteSessionFile(Context context) {
        return context.deleteFile(getFileName());
    }

    protected String getFileName() {
        return "galaxy_session";
    }

    /**
     * Non-empty lines are joined without separators. Returns null when no file exists, and
     * whatever was read so far if reading fails.
     */
    protected String readSessionFile(Context context) {
        if (!hasSessionFile(context)) {
            return null;
        }
        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(getFileName())));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    content.append(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    /**
     * MODE_PRIVATE replaces the previous file, so only one session is stored at a time; the id is
     * checked but not written.
     */
    protected void writeSessionFile(Context context, String sessionId, String content) {
        if (context == null || TextUtils.isEmpty(content) || TextUtils.isEmpty(sessionId)) {
            return;
        }
        FileOutputStream stream = null;
        try {
            stream = context.openFileOutput(getFileName(), Context.MODE_PRIVATE);
            stream.write(content.getBytes());
            stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
