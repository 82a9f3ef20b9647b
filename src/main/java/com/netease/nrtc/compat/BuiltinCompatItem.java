/*
 * Builds the compiled-in compatibility defaults for the running device from Build.MANUFACTURER,
 * Build.BOARD and Build.MODEL. The constructor calls loadBuiltin, which runs each put helper into
 * one top-level map and a second nested map stored under CompatKeys.JSON_VALUES. Each top-level
 * entry is then checked with CompatKeys.validate and dropped if the check returns null. The rest
 * are handed to load as non-extra defaults, and they appear through get only after reload copies
 * defaults into the live values.
 */
package com.netease.nrtc.compat;

import android.os.Build;

import com.netease.nrtc.compat.CompatKeys;
import com.netease.nrtc.compat.core.FilteredValues;
import com.netease.nrtc.base.Trace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BuiltinCompatItem extends CompatItem {

    /**
     * Manufacturer, board and model joined by '#', matched as one whole string in putMimeTypes;
     * computed once when the class loads.
     */
    private static final String FINGERPRINT = Build.MANUFACTURER + "#" + Build.BOARD + "#" + Build.MODEL;

    public BuiltinCompatItem(CompatInfo compat) {
        super(compat);
        // Runs inside the constructor, so the defaults are already loaded when construction
        // returns.
        loadBuiltin();
    }

    /**
     * 三星的机型参数
     */
    private static void putSamsungFlags(Map<String, Object> map) {
        // HIGH_DELAY starts as true on any device whose manufacturer string is not exactly
        // "samsung" (case-sensitive), and false when it is.
        boolean highDelay = !Build.MANUFACTURER.equals("samsung");
        map.put(CompatKeys.HIGH_DELAY.key, highDelay);

        boolean samsung = false;
        // A model in this list forces HIGH_DELAY to true afterwards, overriding the value set
        // above; any other model keeps that value.
        switch (Build.MODEL) {
            case "D6503":
            case "ONE A2005":
            case "MotoG3":
            case "Lenovo S860e":
                samsung = true;
                break;
        }
        if (samsung) {
            map.put(CompatKeys.HIGH_DELAY.key, true);
        }
    }

    /**
     * nexus的机型参数
     */
    private static void putNexusFlags(Map<String, Object> map) {
        // NO_PROTOBUF follows the same rule: true unless the manufacturer is exactly "samsung".
        boolean noProtobuf = !Build.MANUFACTURER.equals("samsung");
        map.put(CompatKeys.NO_PROTOBUF.key, noProtobuf);

        boolean nexus = false;
        // A model in this list overrides NO_PROTOBUF to true, whatever the manufacturer check
        // gave.
        switch (Build.MODEL) {
            case "Nexus 10":
            case "Nexus 9":
            case "ONE A2005":
            case "Lenovo S860e":
                nexus = true;
                break;
        }
        if (nexus) {
            map.put(CompatKeys.NO_PROTOBUF.key, true);
        }
    }

    /**
     * 固定写入 false
     */
    private static void putBoolFalse(Map<String, Object> map) {
        map.put(CompatKeys.BOOL_FALSE.key, false);
    }

    /**
     * ROB6_QW 与 HTC_D820u 的参数
     */
    private static void putRob6Flags(Map<String, Object> map) {
        // ROB6_FLAG is written as 0 only for model ROB6_QW (exact case), or, ignoring case, for
        // manufacturer HTC with model HTC_D820u; other devices get no entry in the nested map.
        if (Build.MODEL.equals("ROB6_QW") || (Build.MANUFACTURER.equalsIgnoreCase("HTC") && Build.MODEL.equalsIgnoreCase("HTC_D820u"))) {
            map.put(CompatKeys.ROB6_FLAG.key, 0);
        }
    }

    private static void putModelFlags(Map<String, Object> map) {
        boolean nameBug = false;

        // Each element is evaluated at once to whether the model equals one listed name; the loop
        // below only asks whether any of them is true.
        final Boolean[] nameBugModels = new Boolean[]{
                (Build.MODEL.equals("SAMSUNG-SGH-I337")),
                Build.MODEL.equals("Nexus 7"),
                Build.MODEL.equals("Nexus 4"),
                Build.MODEL.equals("MI 2S")
        };
        for (boolean nameBugModel : nameBugModels) {
            if (nameBugModel) {
                nameBug = true;
                break;
            }
        }
        // NAME_BUG is always written, false by default, then overwritten with true when any listed
        // model matched.
        map.put(CompatKeys.NAME_BUG.key, false);
        if (nameBug) {
            map.put(CompatKeys.NAME_BUG.key, true);
        }
    }

    private static void putHtcFlag(Map<String, Object> map) {
        Boolean htc = false;
        switch (Build.MODEL) {
            case "HTC 802t":
                htc = true;
                break;
        }
        // HTC_FLAG is always written as false first and becomes true only for model "HTC 802t".
        map.put(CompatKeys.HTC_FLAG.key, false);
        if (htc) {
            map.put(CompatKeys.HTC_FLAG.key, true);
        }
    }

    private static void putFalseFlag(Map<String, Object> map) {
        map.put(CompatKeys.FALSE_FLAG.key, false);
    }

    /**
     * Only two devices get a MIME_TYPES entry, each a FilteredValues created from a one-element
     * String array, a null second argument and String.class. The first is matched by model alone,
     * the second by the full FINGERPRINT; a device matching both keeps the second, which is
     * written last.
     */
    private static void putMimeTypes(Map<String, Object> map) {
        switch (Build.MODEL) {
            case "vivo X5V":
                map.put(CompatKeys.MIME_TYPES.key, FilteredValues.create(
                        new String[]{"audio/x-ms-wma"}, null, String.class));
                break;
        }
        switch (FINGERPRINT) {
            case "HUAWEI#EVA-AL00#EVA-AL00":
                map.put(CompatKeys.MIME_TYPES.key, FilteredValues.create(
                        new String[]{"audio/flac"}, null, String.class));
                break;
            default:
                break;
        }
    }

    /**
     * 指定机型写入 2
     *
     * @param map
     */
    private static void putChannelFlag(Map<String, Object> map) {
        boolean needsChannelFlag2;
        // True when the manufacturer and model match one of the listed pairs, or when the model
        // alone matches one of the listed names. "9070" and "SM701" are compared case-sensitively;
        // the other names ignore case.
        needsChannelFlag2 = (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && (
                Build.MODEL.equalsIgnoreCase("MI 3C")
                        || Build.MODEL.equalsIgnoreCase("MI 5")))
                || (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") && (
                Build.MODEL.equalsIgnoreCase("HUAWEI G510-0010")
                        || Build.MODEL.equalsIgnoreCase("HUAWEI A199")))
                || (Build.MANUFACTURER.equalsIgnoreCase("LENOVO") && (
                Build.MODEL.equalsIgnoreCase("Lenovo K910e")
                        || Build.MODEL.equalsIgnoreCase("Lenovo S860e")
                        || Build.MODEL.equalsIgnoreCase("Lenovo A750e")))
                || (Build.MANUFACTURER.equalsIgnoreCase("YuLong") && Build.MODEL.equals("9070"))
                || Build.MODEL.equals("SM701")
                || Build.MODEL.equalsIgnoreCase("A0001")
                || Build.MODEL.equalsIgnoreCase("XT1058")
                || Build.MODEL.equalsIgnoreCase("XT1053")
                || Build.MODEL.equalsIgnoreCase("XT1060")
                || (Build.MANUFACTURER.equalsIgnoreCase("Sony") && Build.MODEL.equalsIgnoreCase("L39h"))
                || (Build.MANUFACTURER.equalsIgnoreCase("Meizu") && Build.MODEL.equalsIgnoreCase("MX4 Pro"));
        // Devices outside the list get no CHANNEL_FLAG entry at all, not a default value.
        if (needsChannelFlag2) {
            map.put(CompatKeys.CHANNEL_FLAG.key, 2);
        }
    }

    public void loadBuiltin() {
        // The initial capacity of 16 only sizes the table; it does not limit the number of
        // entries.
        Map<String, Object> values = new HashMap<>(16);
        putSamsungFlags(values);
        putNexusFlags(values);
        putBoolFalse(values);
        putModelFlags(values);
        putHtcFlag(values);
        putFalseFlag(values);
        putMimeTypes(values);

        // CHANNEL_FLAG and ROB6_FLAG go into this nested map, which is stored under JSON_VALUES.
        // It may be empty and is still added and validated as a single entry.
        Map<String, Object> jsonValues = new HashMap<>();
        putChannelFlag(jsonValues);
        putRob6Flags(jsonValues);

        values.put(CompatKeys.JSON_VALUES.key, jsonValues);
        // Removal goes through the iterator, so invalid entries can be dropped from the HashMap
        // during the loop without a ConcurrentModificationException.
        Iterator<Map.Entry<String, Object>> iterator = values.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            // Only top-level keys are checked here; the entries inside the nested jsonValues map
            // are not validated one by one.
            if (CompatKeys.validate(entry.getKey(), entry.getValue()) == null) {
                Trace.warn("BuiltinCompatItem", "verify fails, discard by key -> " + entry.getKey());
                iterator.remove();
            }
        }
        // false stores these entries as defaults rather than extras.
        load(values, false);
    }
}
