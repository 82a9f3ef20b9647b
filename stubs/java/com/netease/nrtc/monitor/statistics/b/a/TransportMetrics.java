// Stand-in for the engine's missing metrics interface (com.netease.nrtc.monitor.statistics.b.a.TransportMetrics),
// written from StatsSnapshot and SessionStatistics: a remote user's transport samples. ReportBase proxies it.
package com.netease.nrtc.monitor.statistics.b.a;

import com.netease.nrtc.monitor.statistics.anno.MetricAnnotations.*;

public interface TransportMetrics {

    @LongMetric("uid")
    TransportMetrics setUid(long value);

    @IntArrayMetric("recorderDistribution")
    TransportMetrics recorderDistribution(int[] value);
}
