/*
 * Plain holder for push state: two string timestamps, plus two string-to-string maps of per-user
 * timestamps and signatures. It has no logic beyond its getters and setters.
 */
package com.netease.pushservice.core;

import java.util.HashMap;
import java.util.Map;

public class PushParams {
	/**
	 * The broadcast and attachment timestamps default to the string "0". The user timestamps and
	 * signatures start empty, and the getters return the live maps.
	 */
	private String broadcastTimestamp = "0";

	private String attachmentTimestamp = "0";

	private Map<String, String> userTimestamps = new HashMap<String, String>();

	private Map<String, String> userSignatures = new HashMap<String, String>();

	public String getBroadcastTimestamp() {
		return broadcastTimestamp;
	}

	public void setBroadcastTimestamp(String broadcastTimestamp) {
		this.broadcastTimestamp = broadcastTimestamp;
	}

	public String getAttachmentTimestamp() {
		return attachmentTimestamp;
	}

	public void setAttachmentTimestamp(String attachmentTimestamp) {
		this.attachmentTimestamp = attachmentTimestamp;
	}

	public Map<String, String> getUserTimestamps() {
		return userTimestamps;
	}

	/**
	 * Replaces the map reference, so a map taken earlier from getUserTimestamps no longer changes
	 * this object; a null argument is stored as given and returned by later getters.
	 */
	public void setUserTimestamps(Map<String, String> userTimestamps) {
		this.userTimestamps = userTimestamps;
	}

	public Map<String, String> getUserSignatures() {
		return userSignatures;
	}

	/**
	 * Follows the same replacement rule as setUserTimestamps, null included.
	 */
	public void setUserSignatures(Map<String, String> userSignatures) {
		this.userSignatures = userSignatures;
	}
}
