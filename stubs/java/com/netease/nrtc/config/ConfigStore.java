// Stand-in for the engine's missing config reader (com.netease.nrtc.config.ConfigStore), written from its callers
// (AudioDeviceCompat, HardwareCodecSelector, DeviceInfoStatistics): answers by key name from the device compat
// config that com.netease.nrtc.compat.ConfigStore loads.
package com.netease.nrtc.config;

import com.netease.nrtc.compat.core.ValueCast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class ConfigStore {

    private ConfigStore() {
    }

    public static boolean contains(String key) {
        return com.netease.nrtc.compat.ConfigStore.has(key);
    }

    public static boolean has(String key) {
        return contains(key);
    }

    public static Object get(String key) {
        return com.netease.nrtc.compat.ConfigStore.find(key);
    }

    public static int getInt(String key, int defaultValue) {
        Integer value = ValueCast.asInteger(get(key));
        return value == null ? defaultValue : value;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = ValueCast.asBoolean(get(key));
        return value == null ? defaultValue : value;
    }

    /** The values in force for the keys of config.CompatKeys, or null before the compat config is started. */
    public static AppConfig get() {
        if (!com.netease.nrtc.compat.ConfigStore.isStarted()) {
            return null;
        }
        Map<String, Object> values = new HashMap<>();
        for (Field f : CompatKeys.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                try {
                    Object value = get((String) f.get(null));
                    if (value != null) {
                        values.put((String) f.get(null), value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return new AppConfig(values);
    }
}
