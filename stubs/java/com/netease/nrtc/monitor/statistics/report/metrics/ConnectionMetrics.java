// Stand-in for the engine's missing metrics interface (com.netease.nrtc.monitor.statistics.report.metrics.ConnectionMetrics):
// the connection facts of a session that ConnectionReport writes once per report, set by RtcEngineImpl's statistics
// callback. The report keys are this stand-in's own; flags are reported as 1 or 0.
package com.netease.nrtc.monitor.statistics.report.metrics;

import com.netease.nrtc.monitor.statistics.anno.MetricAnnotations.IntMetric;
import com.netease.nrtc.monitor.statistics.anno.MetricAnnotations.LongMetric;
import com.netease.nrtc.monitor.statistics.anno.MetricAnnotations.StringMetric;

public interface ConnectionMetrics {

    @StringMetric("turnIp")
    ConnectionMetrics setTurnIp(String value);

    @StringMetric("proxyIp")
    ConnectionMetrics setProxyIp(String value);

    @IntMetric("live")
    ConnectionMetrics setLive(boolean value);

    @IntMetric("meeting")
    ConnectionMetrics setMeeting(boolean value);

    @LongMetric("cid")
    ConnectionMetrics setChannelId(long value);

    @IntMetric("audioJBStrategy")
    ConnectionMetrics setAudioJBStrategy(int value);

    @IntMetric("qosGrayScaleType1")
    ConnectionMetrics setQosGrayScaleType1(int value);

    @IntMetric("qosGrayScaleType2")
    ConnectionMetrics setQosGrayScaleType2(int value);

    @IntMetric("qosGrayScaleType3")
    ConnectionMetrics setQosGrayScaleType3(int value);

    @IntMetric("qosGrayScaleType4")
    ConnectionMetrics setQosGrayScaleType4(int value);

    @LongMetric("uid")
    ConnectionMetrics setUid(long value);

    @IntMetric("connectState")
    ConnectionMetrics setConnectState(int value);

    @StringMetric("pushUrl")
    ConnectionMetrics setPushUrl(String value);

    @IntMetric("p2p")
    ConnectionMetrics setPeerToPeer(boolean value);

    @IntMetric("apmAecDelay")
    ConnectionMetrics setApmAecDelay(int value);

    @IntMetric("apmAecNonlinear")
    ConnectionMetrics setApmAecNonlinear(int value);

    @IntMetric("apmAecType")
    ConnectionMetrics setApmAecType(int value);

    @IntMetric("apmAecCompressLevel")
    ConnectionMetrics setApmAecCompressLevel(int value);

    @IntMetric("apmNsType")
    ConnectionMetrics setApmNsType(int value);

    @IntMetric("apmNsLevel")
    ConnectionMetrics setApmNsLevel(int value);

    @IntMetric("apmAgcType")
    ConnectionMetrics setApmAgcType(int value);
}
