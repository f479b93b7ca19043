/*
 * Records delivery progress from system broadcasts in the NetEasePushService preferences, choosing
 * the action from the intent's topic extra read as a MessageType name. It stores per-topic
 * timestamps and the newest broadcast and attachment timestamps, and it removes a topic's
 * signature on cancel_bindack. PushServiceReconnectReceiver reads these same keys when it builds
 * its reconnect request.
 */
package com.netease.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.netease.pushservice.core.MessageType;
import com.netease.pushservice.util.Logger;

public class PushServiceSystemReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = Logger.getTag(PushServiceSystemReceiver.class);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug(LOG_TAG, "onReceive()...");
		
		// A null intent is ignored, and so is an intent without a topic extra.
		if(intent == null) return;
		
		try {
			SharedPreferences preferences = context.getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			
			// retrieve topic and message
			String topic = intent.getStringExtra("topic");
			String message = intent.getStringExtra("message");
			
			MessageType messageType = null;
			
			if(topic != null) {
				// valueOf throws on an unknown name; the outer catch logs it and nothing is
				// written.
				messageType = MessageType.valueOf(topic);
				
				switch(messageType) {
				case specify:
					// The message must be "topic/timestamp". For example, "news/123" stores "123"
					// under the timestamp key for "news"; a message without '/' throws and is
					// logged.
					editor.putString("com.netase.pomelo.timestamp_G4" +
						message.split("/")[0], message.split("/")[1]);
					editor.commit();
					break;
				case broadcast:
					String lastBroadcastTimestamp = preferences.getString("LAST_RECEIVED_MESSAGE_TIMESTAMP", "0");
					// The stored value only moves forward: a value not greater than the current
					// one (default "0") is ignored, and non-numeric text throws
					// NumberFormatException.
					if(Long.parseLong(message) > Long.parseLong(lastBroadcastTimestamp)) {
						editor.putString("LAST_RECEIVED_MESSAGE_TIMESTAMP", message);
						editor.commit();
					}
					break;
				case attachment:
					String lastAttachmentTimestamp = preferences.getString("LAST_ATTACHMENT_MESSAGE_TIMESTAMP", "0");
					if(Long.parseLong(message) > Long.parseLong(lastAttachmentTimestamp)) {
						editor.putString("LAST_ATTACHMENT_MESSAGE_TIMESTAMP", message);
						editor.commit();
					}
					break;
				case cancel_bindack:
					// Here the message is the topic whose stored signature is removed.
					editor.remove("com.netase.pomelo.signature_G4" + message);
					editor.commit();
					break;
				default:
					break;
				}
			}
		}
		catch(Throwable e) {
			Logger.error(LOG_TAG, "error occurs.", e);
		}
	}
}
