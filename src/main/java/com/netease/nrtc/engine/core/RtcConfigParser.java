package com.netease.nrtc.engine.core;

import com.netease.nrtc.base.StringUtil2;
import com.netease.nrtc.engine.rawapi.RtcConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtcConfigParser {
    private int code;
    private String desc = "";
    private boolean recordEnabled = false;
    private RtcConfig config = new RtcConfig();

    public RtcConfigParser(String paramString)
            throws JSONException {
        if (StringUtil2.isEmpty(paramString))
            throw new IllegalArgumentException("config json is empty!");
        parseResponse(paramString);
    }

    private int mapQualityLevel(int paramInt1, int paramInt2) {
        switch (paramInt1) {
            case 1:
            case 2:
            case 3:
            case 4:
                return paramInt1;
            case 5:
                return 6;
            case 6:
                return 5;
            case 7:
                return 7;
        }
        return paramInt2;
    }

    private void parseResponse(String paramString) throws JSONException {
        JSONObject localJSONObject = new JSONObject(paramString);
        this.code = localJSONObject.getInt("code");
        if (this.code != 200) {
            if (!localJSONObject.isNull("desc"))
                this.desc = localJSONObject.getString("desc");
        } else {
            this.config.appKeyChannel = localJSONObject.optInt("source", 0);
            this.config.channel = localJSONObject.getLong("cid");
            this.config.encryptToken = localJSONObject.getString("token").getBytes();
            parseIps(localJSONObject.getJSONObject("ips"));
            if (!localJSONObject.isNull("config"))
                parseConfig(localJSONObject.getJSONObject("config"));
        }
    }

    private void parseIps(JSONObject paramJSONObject)
            throws JSONException {
        JSONArray localJSONArray1 = paramJSONObject.getJSONArray("turnaddrs");
        ArrayList<List<String>> localArrayList1 = new ArrayList<>();
        for (int i = 0; i < localJSONArray1.length(); ++i) {
            ArrayList<String> localArrayList = new ArrayList<>();
            JSONArray localJSONArray2 = localJSONArray1.getJSONArray(i);
            for (int j = 0; j < localJSONArray2.length(); ++j)
                localArrayList.add(localJSONArray2.getString(j));
            if (localArrayList.size() > 0)
                localArrayList1.add(localArrayList);
        }
        if (localArrayList1.size() > 0)
            this.config.turn = localArrayList1;
        try {
            if (!paramJSONObject.isNull("proxyaddrs")) {
                ArrayList<String> localArrayList = new ArrayList<>();
                localJSONArray1 = paramJSONObject.getJSONArray("proxyaddrs");
                for (int k = 0; k < localJSONArray1.length(); k++) {
                    localArrayList.add(localJSONArray1.getString(k));
                }
                if (localArrayList.size() > 0) {
                    this.config.proxy = localArrayList;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!paramJSONObject.isNull("grey")) {
            this.config.grayReleased = paramJSONObject.getBoolean("grey");
        }

        if (!paramJSONObject.isNull("token")) {
            this.config.roomServerToken = paramJSONObject.getString("token");
        }
    }

    private void parseConfig(JSONObject paramJSONObject) {
        if (paramJSONObject != null)
            try {
                if (!paramJSONObject.isNull("net")) {
                    JSONObject localJSONObject = paramJSONObject.getJSONObject("net");
                    if (!localJSONObject.isNull("p2p"))
                        this.config.p2p = localJSONObject.optBoolean("p2p", this.config.p2p);
                    if (!localJSONObject.isNull("dtunnel"))
                        this.config.dTunnel = localJSONObject.optBoolean("dtunnel", this.config.dTunnel);
                    if (!localJSONObject.isNull("record"))
                        this.recordEnabled = localJSONObject.optBoolean("record", this.recordEnabled);
                }
                if (!paramJSONObject.isNull("sdk")) {
                    JSONObject localJSONObject = paramJSONObject.getJSONObject("sdk");
                    if (!localJSONObject.isNull("gpl"))
                        this.config.gpl = localJSONObject.optBoolean("gpl", this.config.gpl);
                }
                if (paramJSONObject.isNull("quality_level_limit"))
                    return;
                this.config.limitVideoQuality = mapQualityLevel(paramJSONObject.optInt("quality_level_limit"), this.config.limitVideoQuality);
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
    }

    public boolean isRecordEnabled() {
        return this.recordEnabled;
    }

    public RtcConfig getConfig() {
        return this.config;
    }

    public int getCode() {
        return this.code;
    }

    public String getDesc() {
        return this.desc;
    }
}
