// Stand-in for the engine's call monitor (com.netease.nrtc.monitor.StatsMonitor), written from RtcEngineImpl, which
// feeds it through Callback. While started it samples the session every two seconds into the in-tree
// SessionStatistics (through the callback's fillSessionStatistics) and hands a SessionStats to
// onSessionStatsUpdate (state 0 while joined, 2 before); stop ends the session with state 1. It also keeps the call
// timings and the traffic counts. Uploading to the statistics server is not done here (the server can't be had).
package com.netease.nrtc.monitor;

import android.os.SystemClock;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.visitor.RemoteUserVisitor;
import com.netease.nrtc.engine.rawapi.VoiceRxStatistics;
import com.netease.nrtc.monitor.statistics.QosStrategyStatistics;
import com.netease.nrtc.monitor.statistics.SessionStatistics;
import com.netease.nrtc.sdk.common.statistics.RtcStats;
import com.netease.nrtc.sdk.common.statistics.SessionStats;
import com.netease.nrtc.video.engine.ReceiverStats;
import com.netease.nrtc.voice.AudioJitterStats;
import com.netease.nrtc.voice.AudioReceiverStats;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StatsMonitor {

    public interface Callback {
        void fillSessionStatistics(SessionStatistics.StatisticsUpdater updater);

        void fillQosStrategy(QosStrategyStatistics.QosStrategyBuilder builder);

        void onSessionStatsUpdate(SessionStats stats);

        boolean isJoined();

        void forEachRemoteUser(RemoteUserVisitor visitor, boolean ignoreSelf);

        AudioJitterStats getAudioJitterStats(long uid);

        AudioReceiverStats getAudioReceiverStats(long uid);

        ReceiverStats getReceiverStats(long uid);

        int getVoiceLevels(long[] uids);
    }

    /** When the call was asked for, when the server answered, and so how long joining took. */
    public static class CallTimer {
        private long initCallTime;
        private long startTime;
        private long connectedTime;

        public synchronized void setInitCallTime(long time) {
            initCallTime = time;
            startTime = SystemClock.elapsedRealtime();
            connectedTime = 0;
        }

        public synchronized void markConnected() {
            connectedTime = SystemClock.elapsedRealtime();
        }

        /** From the app's call request (its own clock, ms) to now. */
        public synchronized long getSignalElapsed() {
            return initCallTime <= 0 ? 0 : Math.max(0, System.currentTimeMillis() - initCallTime);
        }

        public synchronized long getConnectElapsed() {
            return connectedTime == 0 ? 0 : connectedTime - startTime;
        }

        public synchronized long getJoinElapsed() {
            return getConnectElapsed();
        }
    }

    /** Bytes sent and received, in total and per user. */
    public static class TrafficCounter {
        long audioSent;
        long videoSent;
        final Map<Long, long[]> received = new HashMap<>();

        public synchronized void countAudioSent(int bytes) {
            audioSent += bytes;
        }

        public synchronized void countVideoSent(int bytes) {
            videoSent += bytes;
        }

        public synchronized void countAudioReceived(long uid, int bytes) {
            of(uid)[0] += bytes;
        }

        public synchronized void countVideoReceived(long uid, int bytes) {
            of(uid)[1] += bytes;
        }

        private long[] of(long uid) {
            long[] counts = received.get(uid);
            if (counts == null) {
                counts = new long[2];
                received.put(uid, counts);
            }
            return counts;
        }
    }

    private static final long SAMPLE_MS = 2000;

    private final String appKey;
    private final String statisticsUrl;
    private final Callback callback;
    private final CallTimer callTimer = new CallTimer();
    private final TrafficCounter traffic = new TrafficCounter();
    private final VoiceRxStatistics voiceRx = new VoiceRxStatistics();
    private SessionStatistics session = new SessionStatistics();
    private ScheduledExecutorService sampler;
    private long startTime;

    public StatsMonitor(String appKey, String statisticsUrl, Callback callback) {
        this.appKey = appKey;
        this.statisticsUrl = statisticsUrl;
        this.callback = callback;
    }

    public CallTimer getCallTimer() {
        return callTimer;
    }

    public TrafficCounter getTrafficCounter() {
        return traffic;
    }

    public VoiceRxStatistics getVoiceRxStatistics() {
        return voiceRx;
    }

    public synchronized void reset() {
        session = new SessionStatistics();
        synchronized (traffic) {
            traffic.audioSent = 0;
            traffic.videoSent = 0;
            traffic.received.clear();
        }
    }

    public synchronized void start() {
        if (sampler != null) {
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        session.getUpdater().setStartTime(System.currentTimeMillis());
        sampler = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "nrtc_stats"));
        sampler.scheduleAtFixedRate(this::sample, SAMPLE_MS, SAMPLE_MS, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        synchronized (this) {
            if (sampler == null) {
                return;
            }
            sampler.shutdownNow();
            sampler = null;
            session.getUpdater().setEndTime(System.currentTimeMillis());
        }
        callback.onSessionStatsUpdate(stats(1));
    }

    public void addLocalUser(long uid) {
        synchronized (traffic) {
            traffic.of(uid);
        }
    }

    public void addUser(long uid) {
        synchronized (traffic) {
            traffic.of(uid);
        }
    }

    public void removeVoiceUser(long uid) {
    }

    public RtcStats removeUser(long uid) {
        RtcStats stats = new RtcStats();
        stats.uid = uid;
        synchronized (traffic) {
            long[] counts = traffic.received.remove(uid);
            if (counts != null) {
                stats.rxAudioBytes = counts[0];
                stats.rxVideoBytes = counts[1];
            }
        }
        return stats;
    }

    public void onConnectTimeout() {
        Trace.warn("StatsMonitor", "connect timeout");
    }

    public void onSelfLeave() {
        Trace.info("StatsMonitor", "self leave");
    }

    private void sample() {
        try {
            boolean joined = callback.isJoined();
            if (joined) {
                SessionStatistics s;
                synchronized (this) {
                    s = session;
                }
                callback.fillSessionStatistics(s.getUpdater());
                s.sample();
            }
            callback.onSessionStatsUpdate(stats(joined ? 0 : 2));
        } catch (RuntimeException e) {
            Trace.error("StatsMonitor", "sample failed: " + e);
        }
    }

    private SessionStats stats(int state) {
        SessionStats stats = new SessionStats();
        stats.sessionState = state;
        synchronized (this) {
            stats.duration = startTime == 0 ? 0 : SystemClock.elapsedRealtime() - startTime;
        }
        synchronized (traffic) {
            stats.txAudioBytes = traffic.audioSent;
            stats.txVideoBytes = traffic.videoSent;
            for (long[] counts : traffic.received.values()) {
                stats.rxAudioBytes += counts[0];
                stats.rxVideoBytes += counts[1];
            }
        }
        return stats;
    }
}
