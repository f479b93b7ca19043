/*
 * Holds the current session id and start time in memory and mirrors them into the galaxy_pref
 * preferences so they survive a restart. It also counts resume calls against pause calls. start
 * and clear rewrite the id, start time and pause time together in one commit, while savePauseTime
 * writes the pause time on its own.
 */
package com.netease.galaxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Random;

class Session {
    private String sessionId;
    private long startTime;
    private Integer counter = new Integer(0);

    int decrementCounter() {
        synchronized (this) {
            // Floors at 0, so extra pause calls cannot drive the count negative and hide the next
            // first resume.
            if (counter > 0) {
                counter--;
            }
            return counter;
        }
    }

    int incrementCounter() {
        synchronized (this) {
            return ++counter;
        }
    }

    synchronized boolean isEmpty() {
        return TextUtils.isEmpty(sessionId);
    }

    synchronized String getId() {
        return sessionId;
    }

    synchronized long getStartTime() {
        return startTime;
    }

    synchronized void start(Context context) {
        sessionId = generateId();
        startTime = DeviceInfo.getCurrentTime();
        saveSession(context, sessionId, startTime);
        Logger.info("Start session, sessionId:" + sessionId
                + "; session start time:" + startTime);
    }

    synchronized void savePauseTime(Context context, long pauseTime) {
        Prefs.putLong(context, "galaxy_pref", Constants.KEY_SESSION_PAUSE_TIME, pauseTime);
    }

    synchronized String loadId(Context context) {
        return Prefs.getString(context, "galaxy_pref", Constants.KEY_SESSION_ID, "");
    }

    synchronized long loadStartTime(Context context) {
        return Prefs.getLong(context, "galaxy_pref", Constants.KEY_SESSION_START_TIME, 0L);
    }

    synchronized long loadPauseTime(Context context) {
        return Prefs.getLong(context, "galaxy_pref", Constants.KEY_SESSION_PAUSE_TIME, 0L);
    }

    synchronized void clear(Context context) {
        Logger.info("clear session, sessionId:" + sessionId
                + "; session start time:" + startTime);
        sessionId = "";
        startTime = 0;
        counter = new Integer(0);
        saveSession(context, sessionId, startTime);
    }

    private void saveSession(Context context, String id, long startTime) {
        SharedPreferences.Editor editor = Prefs.getPrefs(context, "galaxy_pref").edit();
        editor.putString(Constants.KEY_SESSION_ID, id);
        editor.putLong(Constants.KEY_SESSION_START_TIME, startTime);
        // A pause time of zero marks the saved session as still open, and recoverLastSession in
        // EventTask skips sessions with no pause time.
        editor.putLong(Constants.KEY_SESSION_PAUSE_TIME, 0);
        // commit writes synchronously, so the values are on disk when this returns.
        editor.commit();
    }

    private String generateId() {
        long time = DeviceInfo.getCurrentTime();
        String random = randomLetters(6);
        // The id is six random letters followed by the current millisecond clock value.
        return random + String.valueOf(time);
    }

    private String randomLetters(int count) {
        char[] letters = new char[count];
        Random rand = new Random();
        for (int i = 0; i < count; i++) {
            // nextInt(9) yields 0 to 8, so each letter falls between a and i.
            letters[i] = (char) ('a' + rand.nextInt('j' - 'a'));
        }
        return new String(letters);
    }
}
