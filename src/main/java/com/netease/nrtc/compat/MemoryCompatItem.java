/*
 * Serves two fixed values, FIRST_RATIO and SECOND_RATIO, both 1.0f, from a private store instead
 * of the inherited maps, gated by a version number set through setVersion.
 */
package com.netease.nrtc.compat;

import com.netease.nrtc.compat.CompatKeys;

import java.util.HashMap;
import java.util.Map;

public class MemoryCompatItem extends CompatItem {

    private ValueStore store = new ValueStore();

    public MemoryCompatItem(CompatInfo info) {
        super(info);
        prepare();
    }

    @Override
    public Object get(String key) {
        return this.store.hasKey(key) ? this.store.getValue(key) : null;
    }

    public void prepare() {
    }

    public void setVersion(int version) {
        this.store.version = version;
    }

    @Override
    public boolean contains(String key) {
        if (this.store.hasKey(key)) {
            return true;
        }
        return false;
    }

    private static class ValueStore {

        private int version;

        private Map<String, Object> values = new HashMap<>();

        ValueStore() {
            values.put(CompatKeys.FIRST_RATIO.key, 1.0f);
            values.put(CompatKeys.SECOND_RATIO.key, 1.0f);
        }

        private boolean isEnabled() {
            // Only versions 1 and 3 enable the values. With the default version 0, get returns
            // null while contains still returns true for the two keys.
            return this.version == 1 || this.version == 3;
        }

        boolean hasKey(String key) {
            return this.values.containsKey(key);
        }

        Object getValue(String key) {
            return isEnabled() ? values.get(key) : null;
        }
    }
}
