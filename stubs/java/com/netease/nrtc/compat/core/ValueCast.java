// Stand-in for the engine's missing value casts (com.netease.nrtc.compat.core.ValueCast), written from its caller
// CompatConverter: reads a raw config value (number, boolean or string) as the asked type, or null.
package com.netease.nrtc.compat.core;

public final class ValueCast {

    private ValueCast() {
    }

    public static Integer asInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static Long asLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static Float asFloat(Object value) {
        Double d = asDouble(value);
        return d == null ? null : d.floatValue();
    }

    public static Double asDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** Booleans, the strings "true"/"false", and numbers (non-zero is true). */
    public static Boolean asBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s)) {
                return false;
            }
        }
        return null;
    }

    public static String asString(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        return (value instanceof Number || value instanceof Boolean) ? String.valueOf(value) : null;
    }
}
