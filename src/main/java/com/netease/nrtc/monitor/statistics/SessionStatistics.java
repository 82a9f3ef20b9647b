/*
 * Accumulates per-session send and receive statistics as a compressed stream of samples that is
 * later expanded into JSON. Raw packet sizes arrive through the record methods and metric values
 * through the chainable StatisticsUpdater. Each sample() call ticks the rate counters, copies the
 * derived rates into the metrics and appends one audio, one transport and one per-uid snapshot
 * record to the buffer. sample() returns true after every 30 samples, which a caller can use as
 * the cue to call write(). write() drains the buffer into JSON and zeroes the running values,
 * while reset() also drops all per-uid state.
 */
package com.netease.nrtc.monitor.statistics;

import android.os.SystemClock;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.nrtc.base.Preconditions;
import com.netease.nrtc.engine.rawapi.VideoRxStatistics;
import com.netease.nrtc.engine.rawapi.VoiceRxStatistics;
import com.netease.nrtc.monitor.statistics.a.GzipBufferFactory;
import com.netease.nrtc.monitor.statistics.b.AudioReport;
import com.netease.nrtc.monitor.statistics.b.ConnectionReport;
import com.netease.nrtc.monitor.statistics.b.ReportBase;
import com.netease.nrtc.monitor.statistics.b.SnapshotSource;
import com.netease.nrtc.monitor.statistics.b.StatsSnapshot;
import com.netease.nrtc.monitor.statistics.report.TransportReport;
import com.netease.nrtc.net.TransportStat;
import com.netease.nrtc.monitor.statistics.report.metrics.AudioMetrics;
import com.netease.nrtc.monitor.statistics.report.metrics.ConnectionMetrics;
import com.netease.nrtc.monitor.statistics.report.metrics.NetworkMetrics;
import com.netease.nrtc.monitor.statistics.report.metrics.TransportMetrics;
import com.netease.nrtc.monitor.statistics.report.metrics.VideoMetrics;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionStatistics implements JsonStatistic {

    /**
     * Owns the report objects, the per-uid snapshots and the record buffer; its getters hand out
     * the metric views of these reports, which the updater writes into and collectSample marshals.
     */
    private static class SessionCollector {

        private TransportReport transportReport = new TransportReport();
        private AudioReport audioReport = new AudioReport();
        private SnapshotSource snapshotSource = new SnapshotSource();
        private LongSparseArray<StatsSnapshot> snapshots = new LongSparseArray<StatsSnapshot>();
        private ConnectionReport connectionReport = new ConnectionReport();
        /**
         * Holds a flat run of records, three per sample, until fillJson reads them all back.
         */
        private GzipBufferFactory.RecordBuffer buffer = GzipBufferFactory.create();
        /**
         * Counts samples since the last clearAll; only clearAll sets it back to zero, so the
         * 30-sample cycle runs on across write calls.
         */
        private int sampleCount = 0;

        /**
         * Each sample writes exactly three records in the order audio, transport, snapshots;
         * fillJson reads them back in triplets, so any added or reordered write here must be
         * mirrored there.
         */
        private void collectSample() {
            byte[] audioData = ReportBase.marshal(audioReport.getValues());
            buffer.write(audioData);
            byte[] transportData = ReportBase.marshal(transportReport.getValues());
            buffer.write(transportData);
            byte[] statsData = StatsSnapshot.marshalAll(snapshots);
            buffer.write(statsData);
            sampleCount++;
        }

        /**
         * Creates snapshots lazily, so any setter that names a new uid adds an entry that is
         * included in every later sample until clearAll.
         */
        StatsSnapshot snapshotFor(long uid) {
            StatsSnapshot snapshot = snapshots.get(uid);
            if (snapshot == null) {
                snapshot = new StatsSnapshot();
                snapshots.put(uid, snapshot);
            }
            return snapshot;
        }

        /**
         * Zeroes the current values but keeps every uid's snapshot entry; it runs after each write
         * so the next window starts from zero.
         */
        void clearSamples() {
            connectionReport.resetAll();
            transportReport.clear();
            audioReport.resetAll();
            for (int i = 0; i < snapshots.size(); i++) {
                snapshots.valueAt(i).reset();
            }
        }

        /**
         * Connection fields and audio records go in at the top level, transport records under "tx"
         * and snapshot records under "rx".
         */
        public void fillJson(JSONObject json) throws JSONException {
            Preconditions.checkNotNull(json);
            // Computed before draining and handed to parseSnapshots for each snapshot record.
            int sampleSize = sampleSize();
            connectionReport.putVisible(json);
            JSONObject tx = new JSONObject();
            JSONObject rx = new JSONObject();
            Log.d("SessionStatistic", "buildRxJson countSampleSize:" + sampleSize);
            Log.d("SessionStatistic", "memorySize:" + buffer.open());
            // buffers are read back in the order collectSample wrote them
            while (!buffer.isEmpty()) {
                ByteBuffer audioBuffer = buffer.read();
                // A null or empty record is skipped, but the read has already consumed it, which
                // keeps the three-way alignment intact.
                if (audioBuffer != null && audioBuffer.remaining() > 0) {
                    ReportBase.fillJson(json, audioReport.getValues(),
                            audioBuffer.array(), audioBuffer.arrayOffset(), audioBuffer.remaining());
                }
                ByteBuffer transportBuffer = buffer.read();
                if (transportBuffer != null && transportBuffer.remaining() > 0) {
                    ReportBase.fillJson(tx, transportReport.getValues(),
                            transportBuffer.array(), transportBuffer.arrayOffset(), transportBuffer.remaining());
                }
                ByteBuffer snapshotBuffer = buffer.read();
                if(snapshotBuffer != null && snapshotBuffer.remaining() > 0) {
                    StatsSnapshot.parseSnapshots(rx, snapshotSource, snapshotBuffer, sampleSize);
                }
            }
            // tx and rx are attached only when some record added a key, so an empty window yields
            // neither key.
            if (tx.length() > 0) {
                json.put("tx", tx);
            }
            if (rx.length() > 0) {
                json.put("rx", rx);
            }
        }

        /**
         * Full reset between sessions: zeroes the sample count, discards buffered records and
         * forgets every uid's snapshot.
         */
        void clearAll() {
            sampleCount = 0;
            clearSamples();
            buffer.reset();
            snapshots.clear();
        }

        /**
         * Returns true on every 30th sample, e.g. after samples 30, 60 and 90.
         */
        boolean collect() {
            collectSample();
            return (sampleCount % 30) == 0;
        }

        /**
         * Samples in the current window: with 45 samples it gives 45 % 30 = 15, with 60 it gives
         * 30 rather than 0, and with none it gives 0.
         */
        int sampleSize() {
            if (sampleCount > 0) {
                int size = sampleCount % 30;
                return size == 0 ? 30 : size;
            }
            return 0;
        }

        AudioMetrics getAudioMetrics() {
            return audioReport.getProxy();
        }

        TransportMetrics getTransportMetrics() {
            return transportReport.getMetrics();
        }

        LongSparseArray<StatsSnapshot> getSnapshots() {
            return snapshots;
        }

        ConnectionMetrics getConnectionMetrics() {
            return connectionReport.getProxy();
        }
    }

    /**
     * Inner class, so its setters reach the collector and the outer session fields directly; each
     * setter returns this for chaining and only stores values, which are captured at the next
     * sample.
     */
    public class StatisticsUpdater {

        private long lastSampleTime;

        StatisticsUpdater() {
        }

        public ConnectionMetrics connectionMetrics() {
            return collector.getConnectionMetrics();
        }

        public StatisticsUpdater setPlaybackVolume(int volume) {
            collector.getAudioMetrics().setAudioPlaybackVolume(volume);
            return this;
        }

        /**
         * Also derives the time between calls from the monotonic clock: the first call gives 0,
         * and calls at 10,000 ms and 12,000 ms elapsed give 2000.
         */
        public StatisticsUpdater setIntervals(int collectInterval, int playbackInterval) {
            long currentTime = SystemClock.elapsedRealtime();
            int sampleInterval = lastSampleTime == 0 ? 0 : (int) (currentTime - lastSampleTime);
            lastSampleTime = currentTime;
            collector.getAudioMetrics()
                    .setAudioCollectInterval(collectInterval)
                    .setAudioPlaybackInterval(playbackInterval)
                    .setSampleInterval(sampleInterval);
            return this;
        }

        public StatisticsUpdater setTransportCounters(int arqDelayHistogram, int incomingSeqHistogram, int skipNum) {
            collector.getTransportMetrics().arqDelayHistogram(arqDelayHistogram);
            collector.getTransportMetrics().incomingSeqHistogram(incomingSeqHistogram);
            collector.getTransportMetrics().skipNum(skipNum);
            return this;
        }

        public StatisticsUpdater setBweNetDelay(int curBweNetDelayMax, int curBweNetDelayMin,
                                                int avgBweNetDelay, int curBweNetDelayCeil) {
            collector.getTransportMetrics().bweNetDelayMax(curBweNetDelayMax);
            collector.getTransportMetrics().bweNetDelayMin(curBweNetDelayMin);
            return this;
        }

        public StatisticsUpdater setVideoSender(int clientSetQuality, int videoWidth,
                                                int videoHeight, int videoFps, float factorDiff) {
            collector.getTransportMetrics().videoClientSetQuality(swapQualityLevel(clientSetQuality));
            // Resolution is stored as text, e.g. 1280 and 720 become "1280x720".
            collector.getTransportMetrics().videoSenderResolution(videoWidth + "x" + videoHeight);
            collector.getTransportMetrics().videoCaptureFps(videoFps);
            collector.getTransportMetrics().factorDiff(factorDiff);
            return this;
        }

        public StatisticsUpdater setPacketCounters(int videoTotal,
                                                   int videoArqTotal, int videoArqMax, int audioTotal,
                                                   int audioArqTotal, int audioArqMax) {
            collector.getTransportMetrics().video_total_ptks(videoTotal);
            collector.getTransportMetrics().video_arq_pkts(videoArqTotal);
            collector.getTransportMetrics().video_max_respond_pkts(videoArqMax);
            collector.getTransportMetrics().audio_total_ptks(audioTotal);
            collector.getTransportMetrics().audio_arq_pkts(audioArqTotal);
            collector.getTransportMetrics().audio_max_respond_pkts(audioArqMax);
            return this;
        }

        /**
         * Written to the outer session field rather than to the collector, so it is not part of
         * the sampled records.
         */
        public StatisticsUpdater setStartTime(long time) {
            startTime = time;
            return this;
        }

        public StatisticsUpdater setVideoFrameInterval(long uid, int interval) {
            // Each per-uid setter goes through snapshotFor, which creates the uid's snapshot on
            // first use.
            collector.snapshotFor(uid).getVideoData().videoFrameInterval(interval);
            return this;
        }

        public StatisticsUpdater setLostRates(long uid, int videoLostRate, int audioLostRate) {
            collector.snapshotFor(uid).getVideoData().videoLostRate(videoLostRate);
            collector.snapshotFor(uid).getNetData().audioLostRate(audioLostRate);
            return this;
        }

        public StatisticsUpdater setVideoResolution(long uid, int width, int height, int fps) {
            collector.snapshotFor(uid).getVideoData().videoResolution(width + "x" + height);
            collector.snapshotFor(uid).getVideoData().videoFps(fps);
            return this;
        }

        public StatisticsUpdater setRetransmitStats(long uid, int videoArqFailTotal,
                                                    int videoArqDelayMax, int audioArqFailTotal, int audioArqDelayMax) {
            StatsSnapshot snapshot = collector.snapshotFor(uid);
            snapshot.getVideoData().video_retransmit_failed_count(videoArqFailTotal);
            snapshot.getVideoData().video_arq_delay(videoArqDelayMax);
            snapshot.getNetData().audio_retransmit_failed_count(audioArqFailTotal);
            snapshot.getNetData().audio_arq_delay(audioArqDelayMax);
            return this;
        }

        public StatisticsUpdater setVideoDelayStats(long uid, int videoNetDelayMax,
                                                    int videoNetDelayMin, int recoverRatio, int videoPacketFecPercent,
                                                    int videoDecodeFps, int videoPlayFps, int videoPktFecNum) {
            // The jitter-buffer delay fields are written as -1 rather than taken from the
            // arguments.
            collector.snapshotFor(uid).getVideoData().videoJBBufferDelayMax(-1);
            collector.snapshotFor(uid).getVideoData().videoJBBufferDelayMin(-1);
            collector.snapshotFor(uid).getVideoData().videoFrameNetDelayMax(videoNetDelayMax);
            collector.snapshotFor(uid).getVideoData().videoFrameNetDelayMin(videoNetDelayMin);
            collector.snapshotFor(uid).getVideoData().videoFrameRecoverRatio(recoverRatio);
            collector.snapshotFor(uid).getVideoData().videoRedundancyRate(videoPacketFecPercent);
            return this;
        }

        public StatisticsUpdater setVideoRates(long clientSetLinkRate, long qosSetLinkRate) {
            collector.getTransportMetrics().videoClientSetRate(clientSetLinkRate);
            collector.getTransportMetrics().videoQosSetRate(qosSetLinkRate);
            return this;
        }

        public StatisticsUpdater setBitrates(long audioNetBitrate, long videoNetBitrate,
                                             int bweNetBitrate, int videoDelayNewBitrate, int videoRttAndLostNewBitrate,
                                             int paddingSendBitrate, int videoRedundancyRate, int videoSendBytesPerFrame,
                                             int videoDroppedwithTotalNum, int videoDroppedByQueueTotalNum) {
            collector.getTransportMetrics().audioNetworkRate(audioNetBitrate);
            // Encoder rates come from the send counters fed by recordAudioTx and recordVideoTx, as
            // last ticked in sample(), not from the arguments.
            collector.getTransportMetrics().audioEncoderRate(audioSendRate.bitrate());
            collector.getTransportMetrics().videoNetworkRate(videoNetBitrate);
            collector.getTransportMetrics().videoEncoderRate(videoSendRate.bitrate());
            collector.getTransportMetrics().videoDelayNewBitrate(videoDelayNewBitrate);
            collector.getTransportMetrics().videoRttAndLostNewBitrate(videoRttAndLostNewBitrate);
            collector.getTransportMetrics().paddingSendBitrate(paddingSendBitrate);
            collector.getTransportMetrics().videoRedundancyRate(videoRedundancyRate);
            collector.getTransportMetrics().videoDropFrameNum(videoDroppedwithTotalNum);
            collector.getTransportMetrics().videoIframeNum(videoDroppedByQueueTotalNum);
            return this;
        }

        /**
         * Derives per-uid receive bitrates from cumulative byte totals; between calls the
         * snapshot's startTime, endTime and duration fields hold the previous audio total, video
         * total and timestamp.
         */
        public StatisticsUpdater recordTraffic(long uid, long audioRecvBytes, long videoRecvBytes) {
            StatsSnapshot snapshot = collector.snapshotFor(uid);
            long now = SystemClock.elapsedRealtime();
            // The first call for a uid only stores the baseline; e.g. with audio totals of 1000
            // then 3000 bytes 500 ms apart, the next call stores (2000 << 3) / 500 = 32 bits per
            // millisecond.
            if (snapshot.duration != 0L) {
                long delta = now - snapshot.duration;
                // The shift by 3 turns bytes into bits before dividing by elapsed milliseconds.
                snapshot.getNetData().audioBitrate(((audioRecvBytes - snapshot.startTime) << 3) / delta);
                snapshot.getVideoData().videoBitrate(((videoRecvBytes - snapshot.endTime) << 3) / delta);
            }
            snapshot.startTime = audioRecvBytes;
            snapshot.endTime = videoRecvBytes;
            snapshot.duration = now;
            return this;
        }

        public StatisticsUpdater setPFrame(long arq
                , long Fec, long Pframe_k, long Pframe_n) {
            collector.getTransportMetrics().videoPFrameK(Pframe_k);
            collector.getTransportMetrics().videoPFrameN(Pframe_n);
            return this;
        }

        public StatisticsUpdater setRecorderDistribution(long uid, int[] values) {
            collector.snapshotFor(uid).enableVideo();
            collector.snapshotFor(uid).getTransportData().setUid(uid);
            // The array is cloned, so the caller may reuse its own array afterwards.
            collector.snapshotFor(uid).getTransportData().recorderDistribution(values != null ? values.clone() : null);
            return this;
        }

        public StatisticsUpdater setLostDistribution(int[] values) {
            collector.getTransportMetrics().lostDistribution(values != null ? values.clone() : null);
            return this;
        }

        public StatisticsUpdater setTxRtt(int rtt) {
            collector.getTransportMetrics().setTxRtt(rtt);
            return this;
        }

        public StatisticsUpdater setVideoFps(int clientSetVideoFps, int qosSetVideoFps) {
            collector.getTransportMetrics().videoClientSetFps(clientSetVideoFps);
            collector.getTransportMetrics().videoQosSetFps(qosSetVideoFps);
            return this;
        }

        public StatisticsUpdater setAudioLevels(int audioNetLostRate, int audioRedRate, int audioLossRate) {
            collector.getTransportMetrics().audioVolume(audioNetLostRate);
            collector.getTransportMetrics().audioRedRate(audioRedRate);
            collector.getTransportMetrics().audioCaptureVolume(audioLossRate);
            return this;
        }

        public StatisticsUpdater setEndTime(long time) {
            endTime = time;
            return this;
        }

        public StatisticsUpdater setAudioKN(long k, long n) {
            collector.getTransportMetrics().audioK(k);
            collector.getTransportMetrics().audioN(n);
            return this;
        }

        public StatisticsUpdater setRenderRatios(long uid, long lowlevel, long highlevl) {
            // Both ratios are narrowed to int before storing.
            collector.snapshotFor(uid).getVideoData().videoRenderDiftimeOverLowlevelRatio((int)lowlevel);
            collector.snapshotFor(uid).getVideoData().videoRenderDiftimeOverHighlevelRatio((int)highlevl);
            return this;
        }

        public StatisticsUpdater setTxJitter(int jitter) {
            collector.getTransportMetrics().setTxJitter(jitter);
            return this;
        }

        /**
         * The network library version is recorded in both the transport and the audio metrics.
         */
        public StatisticsUpdater setLongJump(int longJumpFlag, int netLibVer) {
            collector.getTransportMetrics().longJumpFrameFlag(longJumpFlag);
            collector.getTransportMetrics().otherNetLibVersion(netLibVer);
            collector.getAudioMetrics().otherNetLibVersion(netLibVer);
            return this;
        }

        public StatisticsUpdater setSessionId(long sessionId) {
            // Stored on the outer instance and exposed through getSessionId, not sampled.
            SessionStatistics.this.sessionId = sessionId;
            return this;
        }

        public StatisticsUpdater setTxAudioLostRate(int audioLost) {
            collector.getTransportMetrics().setTxAudioLostRate(audioLost);
            return this;
        }

        public StatisticsUpdater setCallId(long callId) {
            SessionStatistics.this.callId = callId;
            return this;
        }

        public StatisticsUpdater setTxVideoLostRate(int videoLost) {
            collector.getTransportMetrics().setTxVideoLostRate(videoLost);
            return this;
        }

        /**
         * Only the frame rate is kept, in the same videoCaptureFps field that setVideoSender
         * writes, so whichever call comes last wins.
         */
        public StatisticsUpdater setCaptureFormat(int width, int height, int fps) {
            collector.getTransportMetrics().videoCaptureFps(fps);
            return this;
        }

        public StatisticsUpdater setTransportStats(TransportStat primary, TransportStat secondary) {
            // A null primary leaves the metrics unchanged; otherwise its histogram and skip
            // counters are forwarded.
            return primary == null ? this : setTransportCounters(primary.arqDelayHistogram, primary.incomingSeqHistogram, primary.skipNum);
        }

        public StatisticsUpdater setReceiverFps(long uid, int decodedFps, int renderedFps, int receivedFps) {
            // Stores the rendered rate in the same videoFps field that setVideoResolution writes.
            collector.snapshotFor(uid).getVideoData().videoFps(renderedFps);
            return this;
        }
    }

    /**
     * Constant written as "interval" in every report.
     */
    private final int interval = 60;
    private long startTime, endTime, sessionId, callId;
    private SessionCollector collector = new SessionCollector();

    /**
     * Aggregate send counters, fed by recordAudioTx and recordVideoTx and ticked once per
     * sample().
     */
    private final RateCounter videoSendRate = new RateCounter();
    private final RateCounter audioSendRate = new RateCounter();

    /**
     * Aggregate receive counters across all uids; the per-uid maps below drive the decoder
     * bitrates.
     */
    private final RateCounter videoRecvRate = new RateCounter();
    private final RateCounter audioRecvRate = new RateCounter();

    /**
     * Per-uid counters, created on a uid's first received packet and cleared only by reset().
     */
    private final LongSparseArray<RateCounter> audioRecvRates = new LongSparseArray<>();
    private final LongSparseArray<RateCounter> videoRecvRates = new LongSparseArray<>();
    private final StatisticsUpdater updater = new StatisticsUpdater();

    // quality levels 5 and 6 are reported swapped
    private static int swapQualityLevel(int qualityLevel) {
        switch (qualityLevel) {
            case 5:
                return 6;
            case 6:
                return 5;
            default:
                return qualityLevel;
        }
    }

    /**
     * Runs once per sample: every snapshot uid gets a decoder bitrate, 0 for a uid with no
     * recorded packets, and a per-uid counter is ticked here only when its uid also has a
     * snapshot.
     */
    private void updateDecoderBitrates() {
        LongSparseArray<StatsSnapshot> snapshots = collector.getSnapshots();
        for (int i = 0, size = snapshots.size(); i < size; i++) {
            long uid = snapshots.keyAt(i);
            StatsSnapshot snapshot = snapshots.valueAt(i);
            NetworkMetrics audio = snapshot.getNetData();
            VideoMetrics video = snapshot.getVideoData();
            RateCounter audioRecvRate = audioRecvRates.get(uid);
            if (audioRecvRate != null) {
                audioRecvRate.tick();
                audio.audioDecoderBitrate(audioRecvRate.bitrate());
            } else {
                audio.audioDecoderBitrate(0L);
            }
            RateCounter videoRecvRate = videoRecvRates.get(uid);
            if (videoRecvRate != null) {
                videoRecvRate.tick();
                video.videoDecoderBitrate(videoRecvRate.bitrate());
            } else {
                video.videoDecoderBitrate(0L);
            }
        }
    }

    public SessionStatistics() {
    }

    /**
     * Clears the aggregate and per-uid counters and the collector; start and end time, session id
     * and call id keep their values.
     */
    public void reset() {
        videoSendRate.reset();
        audioSendRate.reset();
        videoRecvRate.reset();
        audioRecvRate.reset();
        videoRecvRates.clear();
        audioRecvRates.clear();
        collector.clearAll();
    }

    public void recordAudioTx(long packetSize) {
        audioSendRate.record(packetSize);
    }

    /**
     * Feeds both the aggregate receive counter and a per-uid counter created on first use.
     */
    public void recordAudioRx(long uid, long packetSize) {
        audioRecvRate.record(packetSize);
        RateCounter rate = audioRecvRates.get(uid);
        if (rate == null) {
            rate = new RateCounter();
            audioRecvRates.put(uid, rate);
        }
        rate.record(packetSize);
    }

    public void updateVoiceRx(LongSparseArray<VoiceRxStatistics> statMap) {
        // Null or empty input is ignored; otherwise each uid's snapshot gets its network section
        // enabled and filled.
        if (statMap == null || statMap.size() == 0) {
            return;
        }
        long uid;
        VoiceRxStatistics stat;
        for (int i = 0; i < statMap.size(); i++) {
            uid = statMap.keyAt(i);
            stat = statMap.valueAt(i);
            collector.snapshotFor(uid).enableNet();
            NetworkMetrics net = collector.snapshotFor(uid).getNetData();
            net.setUid(uid);
            net.voiceGap(stat.gapPacketCountPeriod);
            // The total is the sum of the gap, normal and plc packet counts, e.g. 2 + 45 + 3 = 50.
            net.voiceCount(stat.gapPacketCountPeriod
                    + stat.normalPacketCountPeriod
                    + stat.plcPacketCountPeriod);
            net.audiojbNormal(stat.jbNormal);
            net.audiojbPlc(stat.jbPlc);
            net.audiojbBlank(stat.jbBlank);
            net.audiojbDelay(stat.jbDelay);
        }
    }

    @Override
    public void write(JSONObject obj) throws JSONException {
        Preconditions.checkNotNull(obj);
        obj.put("interval", interval);
        // Written as 30 even when fewer samples are buffered; the actual window size is what
        // fillJson passes on.
        obj.put("samples", 30);

        // fillJson drains the buffered records first, then clearSamples zeroes the running values
        // for the next window.
        collector.fillJson(obj);
        collector.clearSamples();
    }

    public void recordVideoTx(long packetSize) {
        videoSendRate.record(packetSize);
    }

    public void recordVideoRx(long uid, long packetSize) {
        videoRecvRate.record(packetSize);
        RateCounter rate = videoRecvRates.get(uid);
        if (rate == null) {
            rate = new RateCounter();
            videoRecvRates.put(uid, rate);
        }
        rate.record(packetSize);
    }

    /**
     * Only registers each uid in its snapshot; no values are copied from the statistics objects.
     */
    public void updateVideoRx(LongSparseArray<VideoRxStatistics> statMap) {
        if (statMap == null || statMap.size() == 0) {
            return;
        }
        long uid;
        for (int i = 0; i < statMap.size(); i++) {
            uid = statMap.keyAt(i);
            collector.snapshotFor(uid).enableAudio();
            collector.snapshotFor(uid).getVideoData().setUid(uid);
        }
    }

    /**
     * Counters are ticked and the derived rates copied into the metrics before collect() marshals
     * them, so each record carries this tick's values.
     */
    public boolean sample() {
        videoSendRate.tick();
        audioSendRate.tick();
        videoRecvRate.tick();
        audioRecvRate.tick();

        collector.getTransportMetrics().setTxAudioPacketsPerSecond(audioSendRate.packetsPerSecond());
        collector.getTransportMetrics().setTxVideoPacketsPerSecond(videoSendRate.packetsPerSecond());
        updateDecoderBitrates();

        return collector.collect();
    }

    public StatisticsUpdater getUpdater() {
        return updater;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getSessionId() {
        return sessionId;
    }

    public long getCallId() {
        return callId;
    }

    public RateCounter getVideoRecvRate() {
        return videoRecvRate;
    }

    public RateCounter getAudioRecvRate() {
        return audioRecvRate;
    }

    public RateCounter getVideoSendRate() {
        return videoSendRate;
    }

    public RateCounter getAudioSendRate() {
        return audioSendRate;
    }
}
