// Stand-in for the engine's statistics upload service (com.netease.nrtc.monitor.StatisticsManager). The statistics
// server can't be had: the service only keeps whether it runs.
package com.netease.nrtc.monitor;

public final class StatisticsManager {

    private static final StatisticsManager INSTANCE = new StatisticsManager();

    private volatile boolean running;

    private StatisticsManager() {
    }

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
