/*
 * Package-private key names, so only classes in this package read or write these preference
 * entries. Each key names one stored value.
 */
package com.netease.galaxy;

/**
 * Keys in the "galaxy_pref" preferences.
 */
class Constants {
    // Time of the last successful send of LocalDataStore and of PersistentSender.
    static final String PREF_KEY = "galaxy_last_send_time";
    /**
     * Kept apart from PREF_KEY, so the high-priority send time is stored on its own.
     */
    static final String HIGH_PRIORITY_PREF_KEY = "galaxy_last_send_time_high_priority";
    // The current session, kept so that the last session can be closed on the next start.
    static final String KEY_SESSION_ID = "galaxy_session_id";
    static final String KEY_SESSION_START_TIME = "galaxy_session_start_time";
    static final String KEY_SESSION_PAUSE_TIME = "galaxy_session_pause_time";
}
