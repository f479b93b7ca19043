package com.netease.gulu.login.arch;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public enum SimpleLoginResult implements LoginResult {
  SUCCESS("success"),
  FAIL("fail");

  private String mResult;

  /**
   * Each constant is a single shared instance, so this map holds the data of the result being
   * built through add; toJson renders it and starts the next result empty.
   */
  private Map<String, String> mDataMap = new HashMap<>();

  SimpleLoginResult(String result) {
    mResult = result;
  }



  @Override
  public LoginResult add(String key, String value) {
    mDataMap.put(key, value);
    return this;
  }

  @Override
  public String toJson() {
    JsonObject jsonObject = new JsonObject();
    // Output shape is {"result": ..., "data": {key: value, ...}}.
    jsonObject.addProperty("result", mResult);
    JsonObject dataJson = new JsonObject();
    for (Map.Entry<String, String> entry : mDataMap.entrySet()) {
      dataJson.addProperty(entry.getKey(), entry.getValue());
    }
    jsonObject.add("data", dataJson);
    mDataMap.clear();
    return jsonObject.toString();
  }
}
