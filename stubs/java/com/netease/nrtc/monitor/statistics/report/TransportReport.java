// Stand-in for the engine's missing send-side report (com.netease.nrtc.monitor.statistics.report.TransportReport),
// written from SessionStatistics: a ReportBase over report.metrics.TransportMetrics with the clear and getMetrics
// that SessionStatistics calls on it.
package com.netease.nrtc.monitor.statistics.report;

import com.netease.nrtc.monitor.statistics.b.ReportBase;
import com.netease.nrtc.monitor.statistics.report.metrics.TransportMetrics;

public class TransportReport extends ReportBase<TransportMetrics> {

    @Override
    protected Class<TransportMetrics> getType() {
        return TransportMetrics.class;
    }

    public void clear() {
        resetAll();
    }

    public TransportMetrics getMetrics() {
        return getProxy();
    }
}
