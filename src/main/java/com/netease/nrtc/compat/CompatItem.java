/*
 * Holds one compatibility source's values in three concurrent maps. load fills defaults and
 * extras, while values is the live view that reload rebuilds. get and contains read only values,
 * so nothing loaded is visible until reload runs. loadSubConfig merges a nested map stored under a
 * key into values, and ordering and equality both follow the CompatInfo.
 */
package com.netease.nrtc.compat;

import com.netease.nrtc.base.StringUtil2;
import com.netease.nrtc.base.Trace;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CompatItem implements Comparable {

    /**
     * Live map read by get and contains; each reload clears and rebuilds it, which also discards
     * anything loadSubConfig merged.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private final Map<String, Object> defaults = new ConcurrentHashMap<>();

    private final Map<String, Object> extras = new ConcurrentHashMap<>();

    private final CompatInfo info;

    CompatItem(CompatInfo info) {
        this.info = info;
        // The field is assigned before the check, but a null info still ends construction with a
        // NullPointerException.
        if (this.info == null) {
            throw new NullPointerException("Illegal compat with null compat info");
        }
    }

    public Object get(String key) {
        return StringUtil2.isNotEmpty(key) ? values.get(key) : null;
    }

    void load(Map<String, Object> vals, boolean isExtra) {
        // Null or empty input is ignored; a later load overwrites earlier entries that have the
        // same key.
        if (vals == null || vals.isEmpty()) {
            return;
        }
        if (isExtra) {
            this.extras.putAll(vals);
        } else {
            this.defaults.putAll(vals);
        }
    }

    public void reload(boolean reloadExtra) {
        this.values.clear();
        // Defaults are copied first, so extras, when requested, win for any key both maps share.
        this.values.putAll(defaults);
        StringBuilder builder = new StringBuilder();
        builder.append("reload ").append(info.name).append(". default has ").append(values.size()).append(" items");
        if (reloadExtra) {
            this.values.putAll(this.extras);
            builder.append(", extra has ").append(this.extras.size()).append(" items.");
        }
        Trace.info("Compat", builder.toString());
    }

    public CompatInfo getInfo() {
        return info;
    }

    public boolean contains(String key) {
        return StringUtil2.isNotEmpty(key) && this.values.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public void loadSubConfig(String key) {
        if (StringUtil2.isNotEmpty(key)) {
            try {
                // A value that is not a Map throws ClassCastException here, and the catch below
                // swallows it.
                Map<String, Object> map = (Map<String, Object>) this.values.get(key);
                if (map != null) {
                    // The parser may return null, in which case nothing is merged.
                    map = this.info.parser.filterMap(map);
                    if (map != null) {
                        this.values.putAll(map);
                        Trace.info("Compat",
                                "load " + this.info.name + "[" + key + "], has " + map.size() + " items");
                    }
                }
            } catch (Exception e) {
                // failures are ignored
            }
        }
    }

    @Override
    public int compareTo(Object item) {
        return this.getInfo().compareTo(((CompatItem) item).getInfo());
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof CompatItem
                && this.info.equals(((CompatItem) obj).info));
    }
}
