/*
 * Holds an event's payload as an untyped key-to-value map on a HashMap, with typed getters that
 * cast on read. One value can sit under a fixed default key through putObj and getObj, and a JSON
 * string under a second fixed key. The primitive getters return 0, false or a given default when
 * the key is absent or maps to null. recycle empties the map so a pooled instance can be filled
 * again.
 */
package com.netease.cm.core.event;

import java.util.HashMap;

public class NTDataSet {
    private final String TAG = "NRDataSet";
    private final String DEFAULT_OBJ_KEY = "nr_data_set_default_obj";
    private final String JSON_RESULT_KEY = "nr_data_set_json_result";
    private HashMap<Object,Object> dataList = new HashMap<>();

    public NTDataSet(){}

    public void put(Object key, Object value){
        dataList.put(key,value);
    }

    public boolean contains(Object key) {
        return dataList.containsKey(key);
    }

    /**
     * 这个get没有时没有类型检测，但是Java的泛型类型对于基本类型也是无效的
     * @param key
     * @return
     */
    public Object get(String key) {
        return dataList.get(key);
    }

    public void recycle() {
        dataList.clear();
    }
    
    /**
     * Uses the same slot as any put with that default key, so putObj and such a put overwrite each
     * other.
     */
    public void putObj(Object obj) {
        dataList.put(DEFAULT_OBJ_KEY, obj);
    }
    public <T> T getObj(Class<T> clazz){
        return get(clazz, DEFAULT_OBJ_KEY);
    }

    public String getJsonResult(){
        return get(String.class, JSON_RESULT_KEY);
    }
    public void putJsonResult(String jsonResult){
        dataList.put(JSON_RESULT_KEY, jsonResult);
    }

    /**
     * The cast is unchecked because of erasure, so a value of another type is returned unchanged.
     * It fails with ClassCastException only where the caller assigns it; for example, getInt on a
     * key that holds a String throws at its Integer assignment.
     */
    public <T>T get(Class<T> clazz, String key) {
        return (T) dataList.get(key);
    }

    public String getString(String key) {
        return get(String.class, key);
    }

    /**
     * An absent key and a key mapped to null both give 0. A Long stored under the key throws
     * ClassCastException instead of being narrowed.
     */
    public int getInt(String key) {
        Integer result = get(Integer.class, key);
        return result == null ? 0 : result;
    }
    public int getInt(String key, int defaultValue) {
        Integer result = get(Integer.class, key);
        return result != null ? result : defaultValue;
    }

    public float getFloat(String key) {
        Float result = get(Float.class, key);
        return result == null ? 0 : result;
    }
    public float getFloat(String key, float defaultValue) {
        Float result = get(Float.class, key);
        return result != null ? result : defaultValue;
    }

    public long getLong(String key) {
        Long result = get(Long.class, key);
        return result == null ? 0 : result;
    }

    public boolean getBoolean(String key) {
        Boolean result = get(Boolean.class, key);
        return result == null ? false : result;
    }

    public String[] getStringArray(String key){
        return get(String[].class, key);
    }

    @Override
    public String toString() {
        return dataList.toString();
    }
}
