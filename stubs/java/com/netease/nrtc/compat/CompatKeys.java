// Stand-in for the engine's missing compat key table (com.netease.nrtc.compat.CompatKeys), written from its callers
// (BuiltinCompatItem, MemoryCompatItem, CompatManager, RtcEngineImpl). Each key carries a @CompatField that says its value type;
// validate converts a raw value to that type through CompatConverter (null when it does not fit). The key names
// are this stand-in's own. validate has the shape of ConfigParser.ValueFilter, so it can be a parser's filter.
package com.netease.nrtc.compat;

import com.netease.nrtc.compat.core.CompatConverter;
import com.netease.nrtc.compat.core.CompatConverter.CompatField;
import com.netease.nrtc.compat.core.CompatConverter.ValueType;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class CompatKeys {

    public static final class Key {
        public final String key;

        Key(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    @CompatField(type = ValueType.BOOL)
    public static final Key HIGH_DELAY = new Key("high_delay");
    @CompatField(type = ValueType.BOOL)
    public static final Key NO_PROTOBUF = new Key("no_protobuf");
    @CompatField(type = ValueType.BOOL)
    public static final Key BOOL_FALSE = new Key("bool_false");
    @CompatField(type = ValueType.BOOL)
    public static final Key NAME_BUG = new Key("name_bug");
    @CompatField(type = ValueType.BOOL)
    public static final Key HTC_FLAG = new Key("htc_flag");
    @CompatField(type = ValueType.BOOL)
    public static final Key FALSE_FLAG = new Key("false_flag");
    @CompatField(type = ValueType.MA)
    public static final Key MIME_TYPES = new Key("mime_types");
    @CompatField(type = ValueType.JSON)
    public static final Key JSON_VALUES = new Key("json_values");
    @CompatField(type = ValueType.INT, values = {"0", "1", "2"})
    public static final Key CHANNEL_FLAG = new Key("channel_flag");
    @CompatField(type = ValueType.INT)
    public static final Key ROB6_FLAG = new Key("rob6_flag");
    @CompatField(type = ValueType.FLOAT)
    public static final Key FIRST_RATIO = new Key("first_ratio");
    @CompatField(type = ValueType.FLOAT)
    public static final Key SECOND_RATIO = new Key("second_ratio");

    @CompatField(type = ValueType.INT)
    public static final Key QOS_VIDEO_INIT_BITRATE_MODE = new Key("qos_video_init_bitrate_mode");
    @CompatField(type = ValueType.INT)
    public static final Key QOS_MUSIC_QOS_ROLLBACK = new Key("qos_music_qos_rollback");
    @CompatField(type = ValueType.INT)
    public static final Key QOS_TURN_OFF_VIDEO = new Key("qos_turn_off_video");
    @CompatField(type = ValueType.INT)
    public static final Key QOS_MIN_KEEP_AUDIO_MODE = new Key("qos_min_keep_audio_mode");
    @CompatField(type = ValueType.INT)
    public static final Key JITTER_AUDIO_TYPE = new Key("jitter_audio_type");
    @CompatField(type = ValueType.INT)
    public static final Key ARQ_MODE = new Key("arq_mode");
    @CompatField(type = ValueType.BOOL)
    public static final Key LIVE_AEC_DELAY = new Key("live_aec_delay");
    @CompatField(type = ValueType.STRING)
    public static final Key PROXY = new Key("proxy");
    @CompatField(type = ValueType.STRING)
    public static final Key TURN = new Key("turn");

    private static final Map<String, CompatField> FIELDS = new HashMap<>();

    static {
        for (Field f : CompatKeys.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == Key.class) {
                CompatField anno = f.getAnnotation(CompatField.class);
                try {
                    FIELDS.put(((Key) f.get(null)).key, anno);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private CompatKeys() {
    }

    /**
     * Converts the value of a known key to the key's type; null when it does not fit. Values of keys this table
     * does not know pass unchanged. A map given for a JSON key is read as the JSON object it stands for.
     */
    @SuppressWarnings("unchecked")
    public static Object validate(String name, Object value) {
        CompatField field = FIELDS.get(name);
        if (field == null) {
            return value;
        }
        if (value instanceof Map && (field.type() == ValueType.JSON || field.type() == ValueType.COLLECTION)) {
            value = new JSONObject((Map<String, Object>) value);
        }
        return CompatConverter.convert(value, field);
    }
}
