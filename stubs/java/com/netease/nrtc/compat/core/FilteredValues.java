// Stand-in for the engine's missing filtered list (com.netease.nrtc.compat.core.FilteredValues), written from its
// callers (BuiltinCompatItem, CompatConverter, CompatManager.findAll): included values plus excluded values. In a
// config document it is an object with "include" and "exclude" arrays.
package com.netease.nrtc.compat.core;

import org.json.JSONObject;

public class FilteredValues extends IncludedValues {

    public final Object[] mExcludes;

    FilteredValues(Object[] includes, Object[] excludes) {
        super(includes);
        this.mExcludes = excludes != null ? excludes : new Object[0];
    }

    public static <T> FilteredValues create(T[] includes, T[] excludes, Class<T> type) {
        return new FilteredValues(includes, excludes);
    }

    public static Object convert(Class<?> elementType, Object raw) {
        if (raw instanceof FilteredValues) {
            return raw;
        }
        if (!(raw instanceof JSONObject)) {
            return null;
        }
        JSONObject json = (JSONObject) raw;
        Object[] includes = json.has("include") ? read(elementType, json.opt("include")) : new Object[0];
        Object[] excludes = json.has("exclude") ? read(elementType, json.opt("exclude")) : new Object[0];
        return includes == null || excludes == null ? null : new FilteredValues(includes, excludes);
    }
}
