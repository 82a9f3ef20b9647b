// Stand-in for the engine's missing metrics interface (com.netease.nrtc.monitor.statistics.report.metrics.TransportMetrics), written
// from SessionStatistics (the session-wide send samples, "tx" in the report). ReportBase proxies it: each annotated method records its one value under the given key.
package com.netease.nrtc.monitor.statistics.report.metrics;

import com.netease.nrtc.monitor.statistics.anno.MetricAnnotations.*;

public interface TransportMetrics {

    @IntMetric("arqDelayHistogram")
    TransportMetrics arqDelayHistogram(int value);

    @IntMetric("incomingSeqHistogram")
    TransportMetrics incomingSeqHistogram(int value);

    @IntMetric("skipNum")
    TransportMetrics skipNum(int value);

    @IntMetric("bweNetDelayMax")
    TransportMetrics bweNetDelayMax(int value);

    @IntMetric("bweNetDelayMin")
    TransportMetrics bweNetDelayMin(int value);

    @IntMetric("videoClientSetQuality")
    TransportMetrics videoClientSetQuality(int value);

    @StringMetric("videoSenderResolution")
    TransportMetrics videoSenderResolution(String value);

    @IntMetric("videoCaptureFps")
    TransportMetrics videoCaptureFps(int value);

    @FloatMetric("factorDiff")
    TransportMetrics factorDiff(float value);

    @IntMetric("video_total_ptks")
    TransportMetrics video_total_ptks(int value);

    @IntMetric("video_arq_pkts")
    TransportMetrics video_arq_pkts(int value);

    @IntMetric("video_max_respond_pkts")
    TransportMetrics video_max_respond_pkts(int value);

    @IntMetric("audio_total_ptks")
    TransportMetrics audio_total_ptks(int value);

    @IntMetric("audio_arq_pkts")
    TransportMetrics audio_arq_pkts(int value);

    @IntMetric("audio_max_respond_pkts")
    TransportMetrics audio_max_respond_pkts(int value);

    @LongMetric("videoClientSetRate")
    TransportMetrics videoClientSetRate(long value);

    @LongMetric("videoQosSetRate")
    TransportMetrics videoQosSetRate(long value);

    @LongMetric("audioNetworkRate")
    TransportMetrics audioNetworkRate(long value);

    @LongMetric("audioEncoderRate")
    TransportMetrics audioEncoderRate(long value);

    @LongMetric("videoNetworkRate")
    TransportMetrics videoNetworkRate(long value);

    @LongMetric("videoEncoderRate")
    TransportMetrics videoEncoderRate(long value);

    @IntMetric("videoDelayNewBitrate")
    TransportMetrics videoDelayNewBitrate(int value);

    @IntMetric("videoRttAndLostNewBitrate")
    TransportMetrics videoRttAndLostNewBitrate(int value);

    @IntMetric("paddingSendBitrate")
    TransportMetrics paddingSendBitrate(int value);

    @IntMetric("videoRedundancyRate")
    TransportMetrics videoRedundancyRate(int value);

    @IntMetric("videoDropFrameNum")
    TransportMetrics videoDropFrameNum(int value);

    @IntMetric("videoIframeNum")
    TransportMetrics videoIframeNum(int value);

    @LongMetric("videoPFrameK")
    TransportMetrics videoPFrameK(long value);

    @LongMetric("videoPFrameN")
    TransportMetrics videoPFrameN(long value);

    @IntArrayMetric("lostDistribution")
    TransportMetrics lostDistribution(int[] value);

    @IntMetric("txRtt")
    TransportMetrics setTxRtt(int value);

    @IntMetric("videoClientSetFps")
    TransportMetrics videoClientSetFps(int value);

    @IntMetric("videoQosSetFps")
    TransportMetrics videoQosSetFps(int value);

    @IntMetric("audioVolume")
    TransportMetrics audioVolume(int value);

    @IntMetric("audioRedRate")
    TransportMetrics audioRedRate(int value);

    @IntMetric("audioCaptureVolume")
    TransportMetrics audioCaptureVolume(int value);

    @LongMetric("audioK")
    TransportMetrics audioK(long value);

    @LongMetric("audioN")
    TransportMetrics audioN(long value);

    @IntMetric("txJitter")
    TransportMetrics setTxJitter(int value);

    @IntMetric("longJumpFrameFlag")
    TransportMetrics longJumpFrameFlag(int value);

    @IntMetric("otherNetLibVersion")
    TransportMetrics otherNetLibVersion(int value);

    @IntMetric("txAudioLostRate")
    TransportMetrics setTxAudioLostRate(int value);

    @IntMetric("txVideoLostRate")
    TransportMetrics setTxVideoLostRate(int value);

    @IntMetric("txAudioPacketsPerSecond")
    TransportMetrics setTxAudioPacketsPerSecond(int value);

    @IntMetric("txVideoPacketsPerSecond")
    TransportMetrics setTxVideoPacketsPerSecond(int value);
}
