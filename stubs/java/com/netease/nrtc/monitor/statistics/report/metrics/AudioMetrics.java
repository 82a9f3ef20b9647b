// Stand-in for the engine's missing metrics interface (com.netease.nrtc.monitor.statistics.report.metrics.AudioMetrics), written
// from SessionStatistics (the session-wide audio samples). ReportBase proxies it: each annotated method records its one value under the given key.
package com.netease.nrtc.monitor.statistics.report.metrics;

import com.netease.nrtc.monitor.statistics.anno.MetricAnnotations.*;

public interface AudioMetrics {

    @IntMetric("audioPlaybackVolume")
    AudioMetrics setAudioPlaybackVolume(int value);

    @IntMetric("audioCollectInterval")
    AudioMetrics setAudioCollectInterval(int value);

    @IntMetric("audioPlaybackInterval")
    AudioMetrics setAudioPlaybackInterval(int value);

    @IntMetric("sampleInterval")
    AudioMetrics setSampleInterval(int value);

    @IntMetric("otherNetLibVersion")
    AudioMetrics otherNetLibVersion(int value);
}
