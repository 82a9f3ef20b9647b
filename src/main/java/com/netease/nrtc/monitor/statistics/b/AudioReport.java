/*
 * Binds ReportBase to the AudioMetrics interface so its annotated methods record metrics.
 */
package com.netease.nrtc.monitor.statistics.b;

import com.netease.nrtc.monitor.statistics.b.a.AudioMetrics;

public class AudioReport extends ReportBase<AudioMetrics> {

    @Override
    protected Class<AudioMetrics> getType() {
        return AudioMetrics.class;
    }
}
