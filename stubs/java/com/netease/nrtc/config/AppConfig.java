// Stand-in for the engine's missing config snapshot (com.netease.nrtc.config.AppConfig), written from its caller
// DeviceInfoStatistics, which reports its text as the device's detail info: the device config values in force.
package com.netease.nrtc.config;

import java.util.Map;
import java.util.TreeMap;

public class AppConfig {

    private final Map<String, Object> values;

    AppConfig(Map<String, Object> values) {
        this.values = new TreeMap<>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
