package com.netease.pushservice.core;

import com.netease.pushservice.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMessage {

  private static final String LOG_TAG = Logger.getTag(JsonMessage.class);

  private String topic;
  private JSONObject json;

  protected JSONObject getJson() {
    return json;
  }

  public JsonMessage(String topic, JSONObject json) {
    this.topic = topic;
    this.json = json;
  }

  /**
   * Two messages are equal when their JSON "msgId" strings match. The topic field is ignored,
   * and a missing key gives false.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof JsonMessage)) {
      return false;
    }

    JSONObject json1 = ((JsonMessage) obj).getJson();
    JSONObject json2 = getJson();
    try {
    	if(json2.getString("msgId").equals(json1.getString("msgId"))) return true;
    } catch (JSONException e) {
      Logger.error(LOG_TAG, "transform to json failed --> exception ", e);
    }
    return false;

  }

}
