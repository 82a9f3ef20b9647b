/*
 * Parses the JSON reply of a config request into an RtcConfig, plus a result code, description and
 * record flag. The constructor does all the parsing. A non-200 code stores only desc, while 200
 * fills the channel, token, server lists and optional settings. Required fields such as code, cid,
 * token, ips and turnaddrs throw JSONException when missing. Optional sections are skipped when
 * absent or null.
 */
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

    /**
     * An empty string is rejected with IllegalArgumentException before any parsing. Malformed JSON
     * propagates out of the constructor as JSONException.
     */
    public RtcConfigParser(String responseJson)
            throws JSONException {
        if (StringUtil2.isEmpty(responseJson))
            throw new IllegalArgumentException("config json is empty!");
        parseResponse(responseJson);
    }

    /**
     * Converts the server quality level to the local one. Levels 1 to 4 and 7 stay the same, and 5
     * and 6 are swapped. Any other value, such as 0 or 8, returns the fallback, so the current
     * limit is kept.
     */
    private int mapQualityLevel(int level, int fallback) {
        switch (level) {
            case 1:
            case 2:
            case 3:
            case 4:
                return level;
            case 5:
                return 6;
            case 6:
                return 5;
            case 7:
                return 7;
        }
        return fallback;
    }

    private void parseResponse(String responseJson) throws JSONException {
        JSONObject response = new JSONObject(responseJson);
        this.code = response.getInt("code");
        if (this.code != 200) {
            if (!response.isNull("desc"))
                this.desc = response.getString("desc");
        } else {
            this.config.appKeyChannel = response.optInt("source", 0);
            this.config.channel = response.getLong("cid");
            // The token string is turned into bytes with the platform default charset.
            this.config.encryptToken = response.getString("token").getBytes();
            parseIps(response.getJSONObject("ips"));
            if (!response.isNull("config"))
                parseConfig(response.getJSONObject("config"));
        }
    }

    private void parseIps(JSONObject ips)
            throws JSONException {
        // turnaddrs is an array of arrays, and each inner array of strings becomes one server
        // entry. Empty inner arrays are dropped. config.turn is replaced only when at least one
        // entry remains.
        JSONArray turnAddrs = ips.getJSONArray("turnaddrs");
        ArrayList<List<String>> turnServers = new ArrayList<>();
        for (int i = 0; i < turnAddrs.length(); ++i) {
            ArrayList<String> server = new ArrayList<>();
            JSONArray serverAddrs = turnAddrs.getJSONArray(i);
            for (int j = 0; j < serverAddrs.length(); ++j)
                server.add(serverAddrs.getString(j));
            if (server.size() > 0)
                turnServers.add(server);
        }
        if (turnServers.size() > 0)
            this.config.turn = turnServers;
        // Any error while reading proxyaddrs is caught and printed, so it never fails the whole
        // parse. config.proxy keeps its previous value in that case.
        try {
            if (!ips.isNull("proxyaddrs")) {
                ArrayList<String> proxies = new ArrayList<>();
                JSONArray proxyAddrs = ips.getJSONArray("proxyaddrs");
                for (int k = 0; k < proxyAddrs.length(); k++) {
                    proxies.add(proxyAddrs.getString(k));
                }
                if (proxies.size() > 0) {
                    this.config.proxy = proxies;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The grey flag and the room server token are optional. When absent or null, the RtcConfig
        // defaults stay.
        if (!ips.isNull("grey")) {
            this.config.grayReleased = ips.getBoolean("grey");
        }

        if (!ips.isNull("token")) {
            this.config.roomServerToken = ips.getString("token");
        }
    }

    /**
     * Each setting is read only when present and non-null, and optBoolean falls back to the
     * current RtcConfig value. A JSONException, for example from a net or sdk entry that isn't an
     * object, is caught and printed, and the remaining settings are skipped.
     */
    private void parseConfig(JSONObject configJson) {
        if (configJson != null)
            try {
                if (!configJson.isNull("net")) {
                    JSONObject net = configJson.getJSONObject("net");
                    if (!net.isNull("p2p"))
                        this.config.p2p = net.optBoolean("p2p", this.config.p2p);
                    if (!net.isNull("dtunnel"))
                        this.config.dTunnel = net.optBoolean("dtunnel", this.config.dTunnel);
                    if (!net.isNull("record"))
                        this.recordEnabled = net.optBoolean("record", this.recordEnabled);
                }
                if (!configJson.isNull("sdk")) {
                    JSONObject sdk = configJson.getJSONObject("sdk");
                    if (!sdk.isNull("gpl"))
                        this.config.gpl = sdk.optBoolean("gpl", this.config.gpl);
                }
                // Returning here skips only the quality limit, which is the last step.
                if (configJson.isNull("quality_level_limit"))
                    return;
                this.config.limitVideoQuality = mapQualityLevel(configJson.optInt("quality_level_limit"), this.config.limitVideoQuality);
            } catch (JSONException e) {
                e.printStackTrace();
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
