// Stand-in for the engine's missing rate policy (com.netease.nrtc.utility.bitrate.BitrateController), written from
// RtcEngineImpl and VideoSender2. The video bitrate follows the encoded size and frame rate (0.1 bit per pixel,
// within the range), the range widens for high-quality audio, and the thresholds are the ones the network engine is
// configured with. The numbers are this stand-in's own. Listeners hear of each change.
package com.netease.nrtc.utility.bitrate;

import android.content.Context;

import com.netease.nrtc.base.FrameSize;

import java.util.concurrent.CopyOnWriteArrayList;

public final class BitrateController {

    public interface Listener {
        void onBitrateChanged(boolean audio, boolean video, boolean frameRate);
    }

    private static final BitrateController INSTANCE = new BitrateController();

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private BitrateRange range = new BitrateRange(60_000, 1_500_000);
    private FrameSize frameSize = new FrameSize(0, 0);
    private int frameRate;
    private int bitrate = BitrateRange.startBitrate;
    private int peerNetType;

    private BitrateController() {
    }

    public static BitrateController getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        reset();
    }

    public synchronized void reset() {
        range = new BitrateRange(60_000, 1_500_000);
        frameSize = new FrameSize(0, 0);
        frameRate = 0;
        bitrate = BitrateRange.startBitrate;
        peerNetType = 0;
    }

    public synchronized void configure(boolean audioHighQuality, boolean highQualitySend) {
        range = new BitrateRange(audioHighQuality ? 120_000 : 60_000, highQualitySend ? 3_000_000 : 1_500_000);
        notifyListeners(true, false, false);
    }

    public void setListener(Listener listener, boolean add) {
        if (add) {
            listeners.addIfAbsent(listener);
        } else {
            listeners.remove(listener);
        }
    }

    /** The encoder now sends width x height at fps: the bitrate follows. */
    public void update(int width, int height, int fps) {
        synchronized (this) {
            frameSize = new FrameSize(width, height);
            frameRate = fps;
            bitrate = clamp((int) Math.min(Integer.MAX_VALUE, (long) width * height * fps / 10));
        }
        notifyListeners(false, true, true);
    }

    public void setVideoBitrate(int bps) {
        synchronized (this) {
            bitrate = clamp(bps);
        }
        notifyListeners(false, true, false);
    }

    public synchronized void setPeerNetType(int type) {
        peerNetType = type;
    }

    public synchronized int getBitrate() {
        return bitrate;
    }

    public synchronized BitrateRange getBitrateRange() {
        return range;
    }

    public synchronized FrameSize getFrameSize() {
        return frameSize;
    }

    public synchronized int getFrameRate() {
        return frameRate;
    }

    public int getBandwidthThreshold() {
        return 200;
    }

    public int getPacketLossThreshold() {
        return 10;
    }

    public int getRateDownWeight() {
        return 2;
    }

    public int getRateUpWeight() {
        return 1;
    }

    public int getRttMaxThreshold() {
        return 600;
    }

    public int getRttMinThreshold() {
        return 150;
    }

    private int clamp(int bps) {
        return Math.max(range.minBitrate, Math.min(range.maxBitrate, bps));
    }

    private void notifyListeners(boolean audio, boolean video, boolean fps) {
        for (Listener l : listeners) {
            l.onBitrateChanged(audio, video, fps);
        }
    }
}
