// Stand-in for the engine's missing snapshot supplier (com.netease.nrtc.monitor.statistics.b.SnapshotSource), written
// from StatsSnapshot.parseSnapshots, which takes a snapshot, resets it and reads one received snapshot into it: the
// same scratch snapshot is handed out each time.
package com.netease.nrtc.monitor.statistics.b;

public class SnapshotSource {

    private final StatsSnapshot snapshot = new StatsSnapshot();

    public StatsSnapshot getSnapshot() {
        return snapshot;
    }
}
