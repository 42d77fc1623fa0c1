// Stand-in for the tag manager's DataLayer: a thread-safe map of the values the app pushes, read by key.
package com.google.tagmanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataLayer {
    public final Map<String, Object> values = new ConcurrentHashMap<>();

    public void push(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
