// Stand-in for the engine's missing metrics interface (com.netease.nrtc.monitor.statistics.report.metrics.ConnectionMetrics):
// the connection facts ConnectionReport writes once per report; no member is set by the classes built so far.
package com.netease.nrtc.monitor.statistics.report.metrics;

public interface ConnectionMetrics {
}
