// Stand-in for the engine's missing rate counter (com.netease.nrtc.monitor.statistics.RateCounter), written from
// SessionStatistics: record() counts packets and bytes, tick() turns what was counted since the previous tick into
// a bit rate and a packet rate over the time elapsed (SystemClock.elapsedRealtime), and starts a new period.
package com.netease.nrtc.monitor.statistics;

import android.os.SystemClock;

public class RateCounter {

    private long bytes;
    private int packets;
    private long periodStart = SystemClock.elapsedRealtime();
    private long bitrate;
    private int packetsPerSecond;

    public synchronized void record(long size) {
        bytes += size;
        packets++;
    }

    public synchronized void tick() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - periodStart;
        if (elapsed > 0) {
            bitrate = bytes * 8 * 1000 / elapsed;
            packetsPerSecond = (int) (packets * 1000L / elapsed);
        }
        bytes = 0;
        packets = 0;
        periodStart = now;
    }

    /** Bits per second over the last period. */
    public synchronized long bitrate() {
        return bitrate;
    }

    public synchronized int packetsPerSecond() {
        return packetsPerSecond;
    }

    public synchronized void reset() {
        bytes = 0;
        packets = 0;
        bitrate = 0;
        packetsPerSecond = 0;
        periodStart = SystemClock.elapsedRealtime();
    }
}
