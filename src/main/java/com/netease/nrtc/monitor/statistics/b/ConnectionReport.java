/*
 * Report over ConnectionMetrics that can also copy its current metric values straight into a JSON
 * object.
 */
package com.netease.nrtc.monitor.statistics.b;

import com.netease.nrtc.monitor.statistics.b.a.ConnectionMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionReport extends ReportBase<ConnectionMetrics> {
    @Override
    protected Class<ConnectionMetrics> getType() {
        return ConnectionMetrics.class;
    }

    /**
     * Writes the key and current value of every metric not marked hidden; put replaces any
     * existing entry with the same key.
     */
    public void putVisible(JSONObject json) throws JSONException {
        for (com.netease.nrtc.monitor.statistics.anno.Metric metric : annotatedMethods.values()) {
            if (metric.isHidden()) {
                continue;
            }
            json.put(metric.getKey(), metric.getValue());
        }
    }
}
