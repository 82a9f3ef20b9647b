// Stand-in for the engine's missing statistics interface (com.netease.nrtc.monitor.statistics.JsonStatistic),
// implemented by DeviceInfoStatistics, QosStrategyStatistics and SessionStatistics: writes its part of a report.
package com.netease.nrtc.monitor.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonStatistic {

    void write(JSONObject json) throws JSONException;
}
