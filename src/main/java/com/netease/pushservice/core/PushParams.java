package com.netease.pushservice.core;

import java.util.HashMap;
import java.util.Map;

public class PushParams {
	/**
	 * Alias and token default to the string "0". Tags and extras start empty, and the getters
	 * return the live maps.
	 */
	private String alias = "0";

	private String token = "0";

	private Map<String, String> tags = new HashMap<String, String>();

	private Map<String, String> extras = new HashMap<String, String>();

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Map<String, String> getTags() {
		return tags;
	}

	public void setTags(Map<String, String> tags) {
		this.tags = tags;
	}

	public Map<String, String> getExtras() {
		return extras;
	}

	public void setExtras(Map<String, String> extras) {
		this.extras = extras;
	}
}
