// Stand-in for the engine's missing metrics interface (com.netease.nrtc.monitor.statistics.b.a.VideoMetrics), written
// from StatsSnapshot and SessionStatistics. It extends the report.metrics interface of the same name, which
// SessionStatistics uses for the same report; ReportBase proxies it.
package com.netease.nrtc.monitor.statistics.b.a;

import com.netease.nrtc.monitor.statistics.anno.MetricAnnotations.*;

public interface VideoMetrics extends com.netease.nrtc.monitor.statistics.report.metrics.VideoMetrics {

    @LongMetric("uid")
    VideoMetrics setUid(long value);

    @LongMetric("videoBitrate")
    VideoMetrics videoBitrate(long value);

    @IntMetric("videoFps")
    VideoMetrics videoFps(int value);

    @IntMetric("videoFrameInterval")
    VideoMetrics videoFrameInterval(int value);

    @IntMetric("videoFrameNetDelayMax")
    VideoMetrics videoFrameNetDelayMax(int value);

    @IntMetric("videoFrameNetDelayMin")
    VideoMetrics videoFrameNetDelayMin(int value);

    @IntMetric("videoFrameRecoverRatio")
    VideoMetrics videoFrameRecoverRatio(int value);

    @IntMetric("videoJBBufferDelayMax")
    VideoMetrics videoJBBufferDelayMax(int value);

    @IntMetric("videoJBBufferDelayMin")
    VideoMetrics videoJBBufferDelayMin(int value);

    @IntMetric("videoLostRate")
    VideoMetrics videoLostRate(int value);

    @IntMetric("videoRedundancyRate")
    VideoMetrics videoRedundancyRate(int value);

    @IntMetric("videoRenderDiftimeOverHighlevelRatio")
    VideoMetrics videoRenderDiftimeOverHighlevelRatio(int value);

    @IntMetric("videoRenderDiftimeOverLowlevelRatio")
    VideoMetrics videoRenderDiftimeOverLowlevelRatio(int value);

    @StringMetric("videoResolution")
    VideoMetrics videoResolution(String value);

    @IntMetric("video_arq_delay")
    VideoMetrics video_arq_delay(int value);

    @IntMetric("video_retransmit_failed_count")
    VideoMetrics video_retransmit_failed_count(int value);
}
