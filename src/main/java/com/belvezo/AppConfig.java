package com.belvezo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings. Every value is kept in memory; a value put with persist set to true is also
 * written to SharedPreferences, as its text, and read back at the next start.
 */
public class AppConfig {

    private static final String PREFS_NAME = "app_config";
    private static final Map<String, Object> values = new HashMap<>();
    private static boolean loaded;

    private static SharedPreferences prefs() {
        Context context = MyApp.context;
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void load() {
        if (loaded) {
            return;
        }
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!values.containsKey(entry.getKey())) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        loaded = true;
    }

    public static synchronized void put(String key, Object value, boolean persist) {
        load();
        values.put(key, value);
        SharedPreferences prefs = prefs();
        if (persist && prefs != null) {
            if (value == null) {
                prefs.edit().remove(key).apply();
            } else {
                prefs.edit().putString(key, value.toString()).apply();
            }
        }
    }

    public static synchronized Object get(String key) {
        load();
        return values.get(key);
    }

    public static Object getConfig(String key) {
        return get(key);
    }

    public static Object getValue(String key) {
        return get(key);
    }

    public static String getString(String key, String def) {
        Object value = get(key);
        return value == null ? def : value.toString();
    }

    public static synchronized boolean contains(String key) {
        load();
        return values.containsKey(key);
    }

    public static boolean has(String key) {
        return contains(key);
    }

    public static synchronized void remove(String key) {
        load();
        values.remove(key);
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
    }
}
