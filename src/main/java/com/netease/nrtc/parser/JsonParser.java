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

    private final List<String> keys = new ArrayList(0);

    public JsonParser(ValueFilter valueFilter) {
        super(valueFilter);
    }

    private Map<String, Object> parseObject(JSONObject jSONObject) {
        if (jSONObject == null) {
            return Collections.emptyMap();
        }
        Iterator keys = jSONObject.keys();
        HashMap hashMap = new HashMap();
        while (keys.hasNext()) {
            String str = (String) keys.next();
            Object filterValue = filterValue(str, jSONObject.opt(str));
            if (filterValue != null) {
                hashMap.put(str, filterValue);
            } else {
                Trace.warn("JsonParser", "verify fails, discard by key -> " + str);
            }
        }
        return hashMap;
    }

    @Override
    public Map<String, Object> parse(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = sb;
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        while (true) {
            String readLine = bufferedReader.readLine();
            if (readLine == null) {
                break;
            }
            sb2.append(readLine);
        }
        bufferedReader.close();
        if (sb2.length() <= 0) {
            return Collections.emptyMap();
        }
        try {
            JSONObject jSONObject = new JSONObject(sb2.toString());
            HashMap hashMap = new HashMap();
            // without configured keys the whole section is parsed, otherwise only the listed sub-objects
            boolean z = false;
            if (this.keys.size() == 0) {
                z = true;
            }
            if (!jSONObject.isNull("default")) {
                JSONObject optJSONObject = jSONObject.optJSONObject("default");
                if (optJSONObject != null) {
                    HashMap hashMap2 = new HashMap();
                    if (z) {
                        hashMap2.putAll(parseObject(optJSONObject));
                    } else {
                        for (String key : this.keys) {
                            hashMap2.putAll(parseObject(optJSONObject.optJSONObject(key)));
                        }
                    }
                    hashMap.put("default", hashMap2);
                }
            }
            if (!jSONObject.isNull("extra")) {
                JSONObject optJSONObject3 = jSONObject.optJSONObject("extra");
                if (optJSONObject3 != null) {
                    HashMap hashMap3 = new HashMap();
                    if (z) {
                        hashMap3.putAll(parseObject(optJSONObject3));
                    } else {
                        for (String key : this.keys) {
                            hashMap3.putAll(parseObject(optJSONObject3.optJSONObject(key)));
                        }
                    }
                    hashMap.put("extra", hashMap3);
                }
            }
            return hashMap;
        } catch (JSONException e) {
            Trace.error("JsonParser", "parse error: " + e.getMessage());
            return Collections.emptyMap();
        }
    }

    @Override
    public Map<String, Object> parseFile(String str) throws IOException {
        return parse(new FileInputStream(str));
    }

    public void setKeys(List<String> list) {
        this.keys.clear();
        if (list != null && list.size() > 0) {
            for (String str : list) {
                if (!TextUtils.isEmpty(str) && !this.keys.contains(str)) {
                    this.keys.add(str);
                }
            }
        }
    }
}
