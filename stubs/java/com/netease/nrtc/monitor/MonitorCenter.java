// Stand-in for the engine's missing feature-use counter (com.netease.nrtc.monitor.MonitorCenter), written from
// VideoSender2, which records that an external capturer is in use. Counts are kept per event.
package com.netease.nrtc.monitor;

import java.util.HashMap;
import java.util.Map;

public final class MonitorCenter {

    public static final int EXTERNAL_CAPTURE = 1;

    private static final Map<Integer, Integer> COUNTS = new HashMap<>();

    private MonitorCenter() {
    }

    public static synchronized void record(int event) {
        Integer n = COUNTS.get(event);
        COUNTS.put(event, n == null ? 1 : n + 1);
    }

    public static synchronized int count(int event) {
        Integer n = COUNTS.get(event);
        return n == null ? 0 : n;
    }
}
