// Stand-in for the engine's missing metrics interface (com.netease.nrtc.monitor.statistics.b.a.ConnectionMetrics),
// written from ConnectionReport. It extends the report.metrics interface of the same name, which SessionStatistics
// uses for the same report; ReportBase proxies it.
package com.netease.nrtc.monitor.statistics.b.a;

public interface ConnectionMetrics extends com.netease.nrtc.monitor.statistics.report.metrics.ConnectionMetrics {
}
