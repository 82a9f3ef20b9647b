// Stand-in for the engine's missing metrics interface (com.netease.nrtc.monitor.statistics.report.metrics.VideoMetrics), written
// from SessionStatistics (a remote user's video receive samples). ReportBase proxies it: each annotated method records its one value under the given key.
package com.netease.nrtc.monitor.statistics.report.metrics;

import com.netease.nrtc.monitor.statistics.anno.MetricAnnotations.*;

public interface VideoMetrics {

    @LongMetric("videoDecoderBitrate")
    VideoMetrics videoDecoderBitrate(long value);
}
