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
    private static Context loadedFrom;

    private static SharedPreferences prefs() {
        Context context = MyApp.context;
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Reads the persisted values once for each app context (a new start of the app). */
    private static void load() {
        if (loadedFrom == MyApp.context || MyApp.context == null) {
            return;
        }
        if (loadedFrom != null) {
            values.clear();
        }
        SharedPreferences prefs = prefs();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!values.containsKey(entry.getKey())) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        loadedFrom = MyApp.context;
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
