package com.zaltatro.shortvideoapp.module.homepage.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the home page keeps while it lives; HomePageFragment clears them when it is destroyed.
 */
public class HomePageCache {

    private static final HomePageCache INSTANCE = new HomePageCache();

    private final Map<String, Object> values = new HashMap<String, Object>();

    public static HomePageCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void clear() {
        values.clear();
    }
}
