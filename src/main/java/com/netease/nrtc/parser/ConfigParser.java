/*
 * Base for parsers that turn input into a string-keyed map, passing each value through an optional
 * ValueFilter that can transform it or, by returning null, drop it.
 */
package com.netease.nrtc.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ConfigParser {

    private final ValueFilter filter;

    public interface ValueFilter {
        Object filter(String key, Object value);
    }

    public abstract Map<String, Object> parse(InputStream inputStream) throws IOException;

    public abstract Map<String, Object> parseFile(String path) throws IOException;

    public ConfigParser(ValueFilter valueFilter) {
        this.filter = valueFilter;
    }

    /**
     * Without a filter every value passes through unchanged.
     */
    protected Object filterValue(String key, Object value) {
        ValueFilter valueFilter = this.filter;
        return valueFilter == null ? value : valueFilter.filter(key, value);
    }

    /**
     * Builds a new map and leaves the input untouched; a null input yields an empty immutable map,
     * and keys whose filtered value is null are left out.
     */
    public Map<String, Object> filterMap(Map<String, Object> map) {
        if (map == null) {
            return Collections.emptyMap();
        }
        Iterator<String> it = map.keySet().iterator();
        HashMap<String, Object> hashMap = new HashMap<>();
        while (it.hasNext()) {
            String key = it.next();
            Object filterValue = filterValue(key, map.get(key));
            if (filterValue != null) {
                hashMap.put(key, filterValue);
            }
        }
        return hashMap;
    }
}
