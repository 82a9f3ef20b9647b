// Stand-in for the engine's missing metrics interface (com.netease.nrtc.monitor.statistics.report.metrics.NetworkMetrics), written
// from SessionStatistics (a remote user's audio receive samples). ReportBase proxies it: each annotated method records its one value under the given key.
package com.netease.nrtc.monitor.statistics.report.metrics;

import com.netease.nrtc.monitor.statistics.anno.MetricAnnotations.*;

public interface NetworkMetrics {

    @LongMetric("uid")
    NetworkMetrics setUid(long value);

    @IntMetric("voiceGap")
    NetworkMetrics voiceGap(int value);

    @IntMetric("voiceCount")
    NetworkMetrics voiceCount(int value);

    @IntMetric("audiojbNormal")
    NetworkMetrics audiojbNormal(int value);

    @IntMetric("audiojbPlc")
    NetworkMetrics audiojbPlc(int value);

    @IntMetric("audiojbBlank")
    NetworkMetrics audiojbBlank(int value);

    @IntMetric("audiojbDelay")
    NetworkMetrics audiojbDelay(int value);

    @LongMetric("audioDecoderBitrate")
    NetworkMetrics audioDecoderBitrate(long value);
}
