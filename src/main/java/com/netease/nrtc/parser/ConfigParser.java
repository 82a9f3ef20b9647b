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
        Object filter(String str, Object obj);
    }

    public abstract Map<String, Object> parse(InputStream inputStream) throws IOException;

    public abstract Map<String, Object> parseFile(String str) throws IOException;

    public ConfigParser(ValueFilter valueFilter) {
        this.filter = valueFilter;
    }

    protected Object filterValue(String str, Object obj) {
        ValueFilter valueFilter = this.filter;
        return valueFilter == null ? obj : valueFilter.filter(str, obj);
    }

    public Map<String, Object> filterMap(Map<String, Object> map) {
        if (map == null) {
            return Collections.emptyMap();
        }
        Iterator<String> it = map.keySet().iterator();
        HashMap<String, Object> hashMap = new HashMap<>();
        while (it.hasNext()) {
            String str = it.next();
            Object filterValue = filterValue(str, map.get(str));
            if (filterValue != null) {
                hashMap.put(str, filterValue);
            }
        }
        return hashMap;
    }
}
