/*
 * The data map belongs to the enum constant, so it is shared across the whole process. One reply
 * must be finished with toMap before the next one is built on the same constant. The lock only
 * makes each put, and each copy-then-clear, atomic.
 */
package com.netease.cm.login.base;

import java.util.HashMap;
import java.util.Map;

/**
 * A reply to the "login" channel: {"result": "success"|"fail", "data": {key: value, ...}}. Each
 * constant collects the data of the reply being built through addData, and toMap hands it out and
 * starts the next reply empty.
 */
public enum LoginResult {
    SUCCESS("success"),
    FAIL("fail");

    private final String result;
    private final Map<String, String> data = new HashMap<>();

    LoginResult(String result) {
        this.result = result;
    }

    public LoginResult addData(String key, String value) {
        synchronized (data) {
            data.put(key, value);
        }
        return this;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("result", result);
        synchronized (data) {
            // The copy is taken before clear, so the returned map keeps the entries. For example,
            // SUCCESS.addData("uid","1").toMap() gives {result: success, data: {uid: 1}} and
            // leaves the constant empty.
            map.put("data", new HashMap<>(data));
            data.clear();
        }
        return map;
    }
}
