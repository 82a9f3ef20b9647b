// Stand-in for the engine's missing report metric (com.netease.nrtc.monitor.statistics.anno.Metric), written from
// ReportBase and ConnectionReport: one value of a metrics interface, set when the proxied method is called,
// written to a Parcel per sample and read back from it into the JSON array of its key.
package com.netease.nrtc.monitor.statistics.anno;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Metric {

    enum Kind { INT, LONG, FLOAT, STRING, INT_ARRAY }

    private final String key;
    private final Kind kind;
    private final boolean hidden;
    private Object value;

    Metric(String key, Kind kind, boolean hidden) {
        this.key = key;
        this.kind = kind;
        this.hidden = hidden;
        reset();
    }

    public String getKey() {
        return key;
    }

    public boolean isHidden() {
        return hidden;
    }

    /** The current value as JSON can hold it. */
    public Object getValue() {
        return kind == Kind.INT_ARRAY ? toJson((int[]) value) : value;
    }

    /** Called with the arguments of the proxied metrics method: its one argument is the new value. */
    public void invoke(Object[] args) {
        if (args != null && args.length > 0) {
            // a flag is kept as 1 or 0
            value = kind == Kind.INT && args[0] instanceof Boolean ? ((Boolean) args[0] ? 1 : 0) : args[0];
        }
    }

    public void reset() {
        switch (kind) {
            case INT:
                value = 0;
                break;
            case LONG:
                value = 0L;
                break;
            case FLOAT:
                value = 0f;
                break;
            case STRING:
                value = "";
                break;
            default:
                value = null;
        }
    }

    public boolean write(Parcel parcel) {
        switch (kind) {
            case INT:
                parcel.writeInt((Integer) value);
                break;
            case LONG:
                parcel.writeLong((Long) value);
                break;
            case FLOAT:
                parcel.writeFloat((Float) value);
                break;
            case STRING:
                parcel.writeString((String) value);
                break;
            default:
                parcel.writeIntArray((int[]) value);
        }
        return true;
    }

    /** Reads the value that write put into the parcel and appends it to the array. */
    public void read(JSONArray array, Parcel parcel) throws JSONException {
        switch (kind) {
            case INT:
                array.put(parcel.readInt());
                break;
            case LONG:
                array.put(parcel.readLong());
                break;
            case FLOAT:
                array.put((double) parcel.readFloat());
                break;
            case STRING:
                array.put(parcel.readString());
                break;
            default:
                array.put(toJson(parcel.createIntArray()));
        }
    }

    private static Object toJson(int[] values) {
        if (values == null) {
            return JSONObject.NULL;
        }
        JSONArray array = new JSONArray();
        for (int v : values) {
            array.put(v);
        }
        return array;
    }
}
