/*
 * Parses a JSON document into a map with at most two entries, "default" and "extra", each a flat
 * map of filtered values. With no keys set, each section's own top-level members are filtered;
 * with keys, only the sub-objects named by those keys are flattened and merged in key order. Empty
 * input or malformed JSON yields an empty map, which callers can treat as a failed parse.
 */
package com.netease.nrtc.parser;

import android.text.TextUtils;

import com.netease.nrtc.base.Trace;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser extends ConfigParser {

    /**
     * An empty list selects whole-section mode; setKeys keeps it free of duplicates and empty
     * strings.
     */
    private final List<String> keys = new ArrayList(0);

    public JsonParser(ValueFilter valueFilter) {
        super(valueFilter);
    }

    /**
     * A null section, as optJSONObject returns for a missing or non-object key, gives an empty
     * map, so callers can putAll without checking.
     */
    private Map<String, Object> parseObject(JSONObject section) {
        if (section == null) {
            return Collections.emptyMap();
        }
        Iterator<String> keys = section.keys();
        HashMap hashMap = new HashMap();
        while (keys.hasNext()) {
            String key = keys.next();
            Object filterValue = filterValue(key, section.opt(key));
            if (filterValue != null) {
                hashMap.put(key, filterValue);
            } else {
                Trace.warn("JsonParser", "verify fails, discard by key -> " + key);
            }
        }
        return hashMap;
    }

    @Override
    public Map<String, Object> parse(InputStream inputStream) throws IOException {
        // Lines are joined without separators, so line breaks are dropped before parsing.
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        while (true) {
            String readLine = bufferedReader.readLine();
            if (readLine == null) {
                break;
            }
            sb.append(readLine);
        }
        bufferedReader.close();
        if (sb.length() <= 0) {
            return Collections.emptyMap();
        }
        try {
            JSONObject root = new JSONObject(sb.toString());
            HashMap hashMap = new HashMap();
            // without configured keys the whole section is parsed, otherwise only the listed sub-objects
            boolean parseWholeSection = false;
            if (this.keys.size() == 0) {
                parseWholeSection = true;
            }
            // isNull is true for a missing key or a JSON null; a non-object value makes
            // optJSONObject return null and the section is skipped.
            if (!root.isNull("default")) {
                JSONObject defaults = root.optJSONObject("default");
                if (defaults != null) {
                    HashMap defaultValues = new HashMap();
                    if (parseWholeSection) {
                        defaultValues.putAll(parseObject(defaults));
                    } else {
                        // Example: keys ["audio","video"] with default
                        // {"audio":{"a":1},"video":{"a":2}} gives the default map {"a":2}, because
                        // the later key overwrites the same inner key.
                        for (String key : this.keys) {
                            defaultValues.putAll(parseObject(defaults.optJSONObject(key)));
                        }
                    }
                    hashMap.put("default", defaultValues);
                }
            }
            if (!root.isNull("extra")) {
                JSONObject extra = root.optJSONObject("extra");
                if (extra != null) {
                    HashMap extraValues = new HashMap();
                    if (parseWholeSection) {
                        extraValues.putAll(parseObject(extra));
                    } else {
                        for (String key : this.keys) {
                            extraValues.putAll(parseObject(extra.optJSONObject(key)));
                        }
                    }
                    hashMap.put("extra", extraValues);
                }
            }
            return hashMap;
        } catch (JSONException e) {
            Trace.error("JsonParser", "parse error: " + e.getMessage());
            return Collections.emptyMap();
        }
    }

    @Override
    public Map<String, Object> parseFile(String path) throws IOException {
        return parse(new FileInputStream(path));
    }

    /**
     * The list is cleared first, so a null or empty argument restores whole-section mode.
     */
    public void setKeys(List<String> list) {
        this.keys.clear();
        if (list != null && list.size() > 0) {
            for (String key : list) {
                if (!TextUtils.isEmpty(key) && !this.keys.contains(key)) {
                    this.keys.add(key);
                }
            }
        }
    }
}
