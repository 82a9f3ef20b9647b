// Stand-in for the engine's missing metrics interface (com.netease.nrtc.monitor.statistics.b.a.NetworkMetrics),
// written from StatsSnapshot and SessionStatistics. It extends the report.metrics interface of the same name, which
// SessionStatistics uses for the same report; ReportBase proxies it.
package com.netease.nrtc.monitor.statistics.b.a;

import com.netease.nrtc.monitor.statistics.anno.MetricAnnotations.*;

public interface NetworkMetrics extends com.netease.nrtc.monitor.statistics.report.metrics.NetworkMetrics {

    @LongMetric("audioBitrate")
    NetworkMetrics audioBitrate(long value);

    @IntMetric("audioLostRate")
    NetworkMetrics audioLostRate(int value);

    @IntMetric("audio_arq_delay")
    NetworkMetrics audio_arq_delay(int value);

    @IntMetric("audio_retransmit_failed_count")
    NetworkMetrics audio_retransmit_failed_count(int value);
}
