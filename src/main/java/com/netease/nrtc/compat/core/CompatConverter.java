/*
 * Converts a raw config value to the Java type named by a ValueType, optionally limited to a set
 * of allowed values given as strings. The CompatField annotation supplies the type, element type
 * and allowed values for a field, and the first convert overload unpacks it into the second. A
 * null result means the value could not be cast or was not among the allowed values.
 */
package com.netease.nrtc.compat.core;

import com.netease.nrtc.base.JsonUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class CompatConverter {

    public static Object convert(Object value, CompatField field) {
        return (value == null || field == null) ? null :
                convert(value, field.type(), field.elementType(), field.values());
    }

    public static Object convert(Object value, ValueType type, ValueType componentType, String[] values) {
        if (value == null) {
            return null;
        }

        Object ret = null;
        switch (type) {
            case INT:
                // Each numeric case parses every allowed string and compares it with the cast
                // value, and an empty list accepts any value. With values {"1","2"}, input 2
                // yields 2 and input 3 yields null; an allowed string that is not a number throws
                // NumberFormatException.
                Integer ival = ValueCast.asInteger(value);
                if (ival != null) {
                    boolean valid = false;
                    for (String v : values) {
                        if (Integer.parseInt(v) == ival) {
                            valid = true;
                            break;
                        }
                    }
                    valid = valid || values.length == 0;
                    ret = valid ? ival : null;
                }
                break;
            case LONG:
                Long lval = ValueCast.asLong(value);
                if (lval != null) {
                    boolean valid = false;
                    for (String v : values) {
                        if (Long.parseLong(v) == lval) {
                            valid = true;
                            break;
                        }
                    }
                    valid = valid || values.length == 0;
                    ret = valid ? lval : null;
                }
                break;
            case FLOAT:
                Float fval = ValueCast.asFloat(value);
                if (fval != null) {
                    boolean valid = false;
                    for (String v : values) {
                        // Float comparison is exact, so an allowed "0.1" matches only a value that
                        // casts to that same float.
                        if (Float.parseFloat(v) == fval) {
                            valid = true;
                            break;
                        }
                    }
                    valid = valid || values.length == 0;
                    ret = valid ? fval : null;
                }
                break;
            case DOUBLE:
                Double dval = ValueCast.asDouble(value);
                if (dval != null) {
                    boolean valid = false;
                    for (String v : values) {
                        if (Double.parseDouble(v) == dval) {
                            valid = true;
                            break;
                        }
                    }
                    valid = valid || values.length == 0;
                    ret = valid ? dval : null;
                }
                break;
            case BOOL:
                // Booleans skip the allowed-values check entirely.
                ret = ValueCast.asBoolean(value);
                break;
            case STRING:
                String sval = ValueCast.asString(value);
                if (sval != null) {
                    boolean valid = false;
                    for (String v : values) {
                        if (v.equals(sval)) {
                            valid = true;
                            break;
                        }
                    }
                    valid = valid || values.length == 0;
                    ret = valid ? sval : null;
                }
                break;
            case IMA:
                // Array types delegate to IncludedValues or FilteredValues, passing the class that
                // componentType carries.
                ret = IncludedValues.convert(componentType.type, value);
                break;
            case MA:
                ret = FilteredValues.convert(componentType.type, value);
                break;
            case JSON:
            case COLLECTION:
                // For both JSON and COLLECTION, anything other than a JSONObject becomes an empty
                // immutable map, never null.
                ret = (value instanceof JSONObject) ? JsonUtil.toMap((JSONObject) value) : Collections.emptyMap();
                break;
        }
        return ret;
    }

    /**
     * Kept at runtime so the annotation can be read from fields through reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface CompatField {

        ValueType type() default ValueType.STRING;

        ValueType elementType() default ValueType.STRING;

        /**
         * Allowed values as strings; an empty array means any value is accepted.
         */
        String[] values() default {};
    }

    public enum ValueType {

        INT(Integer.class),

        LONG(Long.class),

        FLOAT(Float.class),

        DOUBLE(Double.class),

        BOOL(Boolean.class),

        STRING(String.class),

        IMA(IncludedValues.class),

        MA(FilteredValues.class),

        JSON(Map.class),

        COLLECTION(JSONObject.class);

        /**
         * The class each constant stands for; for IMA and MA, convert reads it from componentType
         * as the element class.
         */
        final Class<?> type;

        ValueType(Class<?> type) {
            this.type = type;
        }
    }
}
