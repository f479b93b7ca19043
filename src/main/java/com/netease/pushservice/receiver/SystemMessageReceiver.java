/*
 * Forwards system broadcasts to one EventListener after filtering them. The owner sets the
 * listener, topic and expected message id. onReceive maps the topic extra to a MessageType and
 * builds an Event with PushUtil.transformEvent. The event is delivered if its payload's msgId
 * equals the expected id or, when the payload has no msgId, if the received topic equals the
 * configured topic ignoring case.
 */
package com.netease.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.pushservice.core.MessageType;
import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventListener;
import com.netease.pushservice.util.Logger;
import com.netease.pushservice.util.PushUtil;

import org.json.JSONException;

/**
 * <p>系统消息接收器</p>
 */
public class SystemMessageReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = Logger.getTag(SystemMessageReceiver.class);
	/**
	 * Compared with equals against the payload's msgId, so while it is null no payload that
	 * carries a msgId is delivered.
	 */
	private String expectedMsgId;
    private EventListener listener;
    private String topic;
    /**
     * Overwritten on every accepted broadcast; it holds the most recently built event.
     */
    private Event currentEvent;
	
    /**
     * <p>设置本地消息Id</p>
     * @param msgId
     */
    public void setMsgId(String msgId) {
		expectedMsgId = msgId;
	}
	
    /**
     * <p>设置事件监听器</p>
     * @param listener_
     */
    public void setListener(EventListener listener_) {
		listener = listener_;
	}
	
    /**
     * <p>设置订阅主题</p>
     * @param topic_
     */
	public void setTopic(String topic_) {
		topic = topic_;
	}
	
	@Override
	/**
	 * <p>系统消息接收处理函数</p>
	 */
	public void onReceive(Context context, Intent intent) {
		if(intent == null) return;
		
		try {
			Logger.info(LOG_TAG, "receive system message.");
			String receivedTopic = intent.getStringExtra("topic");
			String message = intent.getStringExtra("message");
			Logger.info("register receivce", "topic: " + receivedTopic + ", message: " + message);
			
			// Without a listener the message is dropped before any parsing.
			if(listener == null) {
				Logger.debug(LOG_TAG, "there is no event handler to receive system message.");
				return;
			}
			
			
			// A topic containing '/' uses its second segment as the type; for example,
			// "abc/specify" gives MessageType.specify. An unknown name throws and is logged by the
			// outer catch.
			currentEvent = PushUtil.transformEvent(receivedTopic.contains("/")?
				MessageType.valueOf(receivedTopic.split("/")[1]):MessageType.valueOf(receivedTopic), message);
			
			if(!currentEvent.getPayload().has("msgId")) {
		    	if(receivedTopic.equalsIgnoreCase(topic))
		    		listener.onEvent(currentEvent);
		    }
		    else {
		    	try {
					if(currentEvent.getPayload().getString("msgId").equals(expectedMsgId))
						listener.onEvent(currentEvent);
				} catch (JSONException e) {
					Logger.error(LOG_TAG, "get msgId failed --> JSON exception", e);
				}
		    }
		}
		catch(Throwable e) {
			Logger.error(LOG_TAG, "error occurs.", e);
		}
	}
}
