/*
 * Mutable holder for one push event, filled through setters: its type, a handled flag, extra code
 * and detail, and the JSON payload that receivers inspect before passing the event to an
 * EventListener.
 */
package com.netease.pushservice.event;

import org.json.JSONObject;

public class Event {
	private EventType type;
	private boolean handled;
	private EventExtra extra;
	private JSONObject payload;
	
	public EventType getType() {
		return type;
	}
	
	public void setType(EventType type) {
		this.type = type;
	}
	
	public boolean isHandled() {
		return handled;
	}
	
	public void setHandled(boolean handled) {
		this.handled = handled;
	}
	
	public void setExtra(EventExtra extra) {
		this.extra = extra;
	}
	
	public JSONObject getPayload() {
		return payload;
	}
	
	public void setPayload(JSONObject payload) {
		this.payload = payload;
	}
}
