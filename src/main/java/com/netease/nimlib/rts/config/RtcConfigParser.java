/*
 * Reads a JSON string describing a real-time session and copies its known keys into one RtcConfig
 * held by the parser, plus a record flag kept on the parser itself. Each key is optional. An
 * absent or JSON-null key leaves the earlier value untouched, so repeated parse calls accumulate
 * into the same object. getRtcConfig returns that same instance.
 */
package com.netease.nimlib.rts.config;

import com.netease.nrtc.engine.rawapi.RtcConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RtcConfigParser
{
    private RtcConfig rtcConfig = new RtcConfig();

    /**
     * Set only from net.record; it stays false until a parse sees that key.
     */
    private boolean recordEnabled = false;

    public final boolean isRecordEnabled()
    {
        return recordEnabled;
    }

    public final boolean parse(String rtsInfo)
    {
        try
        {
            // A malformed string or a key of the wrong type throws into the catch below. Any
            // fields set before that point keep their new values.
            JSONObject jsonObject = new JSONObject(rtsInfo);
            // optString does not throw when "token" is missing, unlike the typed getters used
            // below.
            if (!jsonObject.isNull("token"))
            {
                rtcConfig.roomServerToken = jsonObject.optString("token");
            }

            if (!jsonObject.isNull("turnaddrs"))
            {
                JSONArray temp = jsonObject.getJSONArray("turnaddrs");
                List<List<String>> turnaddrs = new ArrayList<List<String>>();
                // Each entry must itself be an array of strings, and empty inner arrays are
                // dropped. Example: [[],["a","b"]] yields the single group ["a","b"].
                for (int i = 0; i < temp.length(); i++)
                {
                    List<String> turnaddr = new ArrayList<String>();
                    JSONArray turn = temp.getJSONArray(i);
                    for (int j = 0; j < turn.length(); j++)
                    {
                        turnaddr.add(turn.getString(j));
                    }

                    if (turnaddr.size() > 0)
                    {
                        turnaddrs.add(turnaddr);
                    }
                }

                // Only a non-empty result replaces turn, so an array holding only empty groups
                // keeps the previous value.
                if(turnaddrs.size() > 0)
                {
                    rtcConfig.turn = turnaddrs;
                }
            }

            if (!jsonObject.isNull("proxyaddrs"))
            {
                List<String> proxyaddrs = new ArrayList<String>();
                JSONArray temp = jsonObject.getJSONArray("proxyaddrs");
                for (int i = 0; i < temp.length(); i++)
                {
                    proxyaddrs.add(temp.getString(i));
                }

                if(proxyaddrs.size() > 0)
                {
                    rtcConfig.proxy = proxyaddrs;
                }
            }

            if (!jsonObject.isNull("net"))
            {
                JSONObject netObj = jsonObject.getJSONObject("net");
                if (!netObj.isNull("p2p"))
                {
                    rtcConfig.p2p = netObj.getBoolean("p2p");
                }

                if (!netObj.isNull("dtunnel"))
                {
                    rtcConfig.dTunnel = netObj.getBoolean("dtunnel");
                }

                if(!netObj.isNull("record"))
                {
                    // The record flag lives on the parser, not on RtcConfig; read it through
                    // isRecordEnabled after parse.
                    recordEnabled = netObj.getBoolean("record");
                }
            }

            if (!jsonObject.isNull("sdk"))
            {
                JSONObject sdkObj = jsonObject.getJSONObject("sdk");
                if (!sdkObj.isNull("gpl"))
                {
                    rtcConfig.gpl = sdkObj.getBoolean("gpl");
                }
            }

            if (!jsonObject.isNull("grey"))
            {
                rtcConfig.grayReleased = jsonObject.getBoolean("grey");
            }
        }
        catch (Exception e)
        {
            // Failure is reported only by the false return and the printed trace.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public final RtcConfig getRtcConfig()
    {
        return rtcConfig;
    }
}
