// Stand-in for the engine's missing value list (com.netease.nrtc.compat.core.IncludedValues), written from its
// callers (CompatConverter, CompatManager.findAll): a list of included values. In a config document it is a JSON
// array, or an object with an "include" array.
package com.netease.nrtc.compat.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class IncludedValues {

    public final Object[] mIncludes;

    IncludedValues(Object[] includes) {
        this.mIncludes = includes != null ? includes : new Object[0];
    }

    public static Object convert(Class<?> elementType, Object raw) {
        if (raw instanceof IncludedValues) {
            return raw;
        }
        Object[] includes = read(elementType, raw instanceof JSONObject ? ((JSONObject) raw).optJSONArray("include") : raw);
        return includes == null ? null : new IncludedValues(includes);
    }

    /** The elements of a JSON array cast to the element type; null when raw is no array or an element does not fit. */
    static Object[] read(Class<?> elementType, Object raw) {
        if (!(raw instanceof JSONArray)) {
            return null;
        }
        JSONArray array = (JSONArray) raw;
        List<Object> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            Object v = cast(elementType, array.opt(i));
            if (v == null) {
                return null;
            }
            list.add(v);
        }
        Object[] typed = (Object[]) java.lang.reflect.Array.newInstance(elementType, list.size());
        return list.toArray(typed);
    }

    private static Object cast(Class<?> type, Object v) {
        if (type == Integer.class) {
            return ValueCast.asInteger(v);
        }
        if (type == Long.class) {
            return ValueCast.asLong(v);
        }
        if (type == Float.class) {
            return ValueCast.asFloat(v);
        }
        if (type == Double.class) {
            return ValueCast.asDouble(v);
        }
        if (type == Boolean.class) {
            return ValueCast.asBoolean(v);
        }
        return ValueCast.asString(v);
    }
}
