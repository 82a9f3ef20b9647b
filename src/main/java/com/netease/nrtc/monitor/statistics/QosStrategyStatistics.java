/*
 * Holds one QoS strategy number and writes it as "qos_strategy". The builder's setter writes
 * straight into the instance that created it.
 */
package com.netease.nrtc.monitor.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class QosStrategyStatistics implements JsonStatistic {
    private int qosStrategy;

    public QosStrategyBuilder builder() {
        return new QosStrategyBuilder();
    }

    @Override
    public void write(JSONObject json) throws JSONException {
        // A null target is ignored instead of failing.
        if (json != null) {
            json.put("qos_strategy", qosStrategy);
        }
    }

    public class QosStrategyBuilder {

        QosStrategyBuilder() {
        }

        public QosStrategyBuilder setStrategy(int strategy) {
            qosStrategy = strategy;
            return this;
        }
    }
}
