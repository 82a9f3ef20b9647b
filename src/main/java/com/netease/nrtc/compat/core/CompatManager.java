/*
 * Keeps a sorted list of CompatItems and answers lookups across them under one lock. Items are
 * ordered by their CompatInfo through compareTo, so find returns the value from the earliest item
 * that has a non-null one. findAll walks the list from the end, adding each item's includes and
 * letting its excludes remove entries gathered so far. reload and putValue forward to every item,
 * and the last MemoryCompatItem added is also kept for direct access.
 */
package com.netease.nrtc.compat.core;

import com.netease.nrtc.compat.CompatKeys;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.compat.CompatItem;
import com.netease.nrtc.compat.MemoryCompatItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CompatManager {

    private final Object lock = new Object();
    /**
     * Guarded by lock and re-sorted on every add.
     */
    private final List<CompatItem> items = new ArrayList<>(5);
    private MemoryCompatItem memoryItem;

    public CompatManager(CompatItem... items) {
        if (items != null) {
            for (CompatItem item : items) {
                add(item);
            }
        }
    }

    /**
     * Returns the first non-null value found for the name.
     *
     * @param name value name to be queried
     * @return T
     */
    public <T> T find(String name) {
        T ret = null;
        if (name != null && name.length() > 0) {
            synchronized (lock) {
                for (CompatItem item : items) {
                    try {
                        // A null from an item, or a ClassCastException, moves on to the next item
                        // in sorted order.
                        ret = (T) item.get(name);
                    } catch (ClassCastException e) {
                        ret = null;
                        Trace.error("Compat", e.getMessage());
                    }
                    if (ret != null) {
                        break;
                    }
                }
            }
        }
        Trace.debug("Compat", "find: " + name + " -> " + ret);
        return ret;
    }

    /**
     * Collects the included values of all items, minus their excluded values.
     *
     * @param name value name to be queried
     * @return T
     */
    public <T> List<T> findAll(String name) {
        synchronized (lock) {
            List<T> ret = new ArrayList<>();
            // Reverse order applies earlier items last. For example, if the last item includes
            // {a,b} and the first includes {c} and excludes {a}, the result is [b, c]; duplicates
            // are kept, and removeAll drops every copy.
            for (int i = items.size() - 1; i >= 0; i--) {
                Object value = items.get(i).get(name);
                if (value != null) {
                    try {
                        if (value instanceof IncludedValues) {
                            Collections.addAll(ret, (T[]) ((IncludedValues) value).mIncludes);
                            if (value instanceof FilteredValues) {
                                ret.removeAll(Arrays.asList((T[]) ((FilteredValues) value).mExcludes));
                            }
                        }
                    } catch (ClassCastException e) {
                        // A type mismatch replaces everything gathered so far with an empty list.
                        ret = Collections.emptyList();
                        Trace.error("Compat", e.getMessage());
                    }
                }
            }
            Trace.debug("Compat", "find: " + name + " -> " + ret);
            return ret;
        }
    }

    /**
     * clear。
     */
    public void clear() {
        synchronized (lock) {
            items.clear();
            memoryItem = null;
        }
    }

    /**
     * add。
     *
     * @param item The compat Item
     */
    public void add(CompatItem item) {
        if (item == null) {
            return;
        }
        synchronized (lock) {
            // Removing first, by equality of CompatInfo, makes a new item replace an existing one
            // with equal info instead of adding a duplicate.
            items.remove(item);
            items.add(item);
            Collections.sort(items);
            // Only the most recently added MemoryCompatItem is remembered, and it also stays in
            // the list.
            if (item instanceof MemoryCompatItem) {
                memoryItem = (MemoryCompatItem) item;
            }
        }
    }

    /**
     * Loads the sub configuration stored under the key in every item.
     *
     * @param key key
     */
    public void putValue(CompatKeys.Key key) {
        synchronized (lock) {
            for (CompatItem item : items) {
                // Merges the nested map stored under this key into each item's live values; a
                // later reload discards the merge.
                item.loadSubConfig(key.key);
            }
        }
    }

    /**
     * reload。
     *
     * @param includeExtra include extra
     */
    public void reload(boolean includeExtra) {
        synchronized (lock) {
            for (CompatItem item : items) {
                item.reload(includeExtra);
            }
        }
    }

    public MemoryCompatItem getMemoryItem() {
        return memoryItem;
    }

    public boolean contains(String key) {
        if (key == null || key.length() <= 0) {
            return false;
        }
        synchronized (lock) {
            for (CompatItem item : items) {
                if (item.contains(key)) {
                    return true;
                }
            }
        }
        return false;
    }
}
