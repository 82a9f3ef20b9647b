// Stand-in for the native voice engine (com.netease.nrtc.voice.VoiceEngine; its library is not rebuilt). No
// microphone or speaker is driven: the engine keeps the state the call sets (mute, channels, playout, send mode,
// mixing), sends the audio the app pushes (external source) through the raw data sink while sending and not muted,
// and takes received frames for the users it receives, counting them. Mixing plays a file that exists; its progress
// is not followed.
package com.netease.nrtc.voice;

import android.content.Context;

import com.netease.nrtc.engine.core.RawDataCallback;
import com.netease.nrtc.voice.send.VoiceSendParams;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VoiceEngine {

    private final VoiceCallback callback;
    private final RawDataCallback sink;
    private boolean created;
    private boolean initialized;
    private boolean highQuality;
    private boolean localMuted;
    private boolean microphoneMuted;
    private boolean sending;
    private int sendMode;
    private VoiceSendParams sendParams;
    private boolean externalSource;
    private boolean frameFilter;
    private boolean speakerReport;
    private boolean dtx;
    private int osCategory;
    private int audioRoute;
    private long bitrate;
    private float uplinkLossRate;
    private int playbackVolume = 100;
    private final Map<Long, AudioReceiverStats> channels = new HashMap<>();
    private final Set<Long> receiving = new HashSet<>();
    private final Set<Long> playing = new HashSet<>();
    private String mixingFile;
    private boolean mixingPaused;
    private float mixingPlaybackVolume = 1f;
    private float mixingSendVolume = 1f;
    private boolean playCaptured;
    private float playCapturedVolume = 1f;
    private boolean externalMixingSource;
    private boolean externalMixingSink;

    public VoiceEngine(Context context, VoiceCallback callback, RawDataCallback sink) {
        this.callback = callback;
        this.sink = sink;
    }

    public synchronized boolean create() {
        created = true;
        return true;
    }

    public synchronized boolean init(boolean highQuality) {
        if (!created) {
            return false;
        }
        this.highQuality = highQuality;
        initialized = true;
        return true;
    }

    public synchronized void dispose() {
        leave();
        created = false;
        initialized = false;
    }

    public synchronized void leave() {
        sending = false;
        channels.clear();
        receiving.clear();
        playing.clear();
        mixingFile = null;
    }

    public synchronized boolean supportsHighQuality() {
        return true;
    }

    public synchronized void setLocalMute(boolean mute) {
        localMuted = mute;
    }

    public synchronized boolean isLocalMuted() {
        return localMuted;
    }

    public synchronized int setMicrophoneMute(boolean mute) {
        microphoneMuted = mute;
        return 0;
    }

    public synchronized boolean isMicrophoneMute() {
        return microphoneMuted;
    }

    public synchronized void setSendParams(VoiceSendParams params) {
        sendParams = params;
    }

    public synchronized void setSendMode(int mode) {
        sendMode = mode;
    }

    public synchronized boolean startSend(int mode) {
        if (!initialized) {
            return false;
        }
        sendMode = mode;
        sending = true;
        return true;
    }

    public synchronized boolean stopSend() {
        boolean was = sending;
        sending = false;
        return was;
    }

    public synchronized void setBitrate(long bps) {
        bitrate = bps;
    }

    public synchronized void setDtx(boolean enable) {
        dtx = enable;
    }

    public synchronized void setUplinkLossRate(float rate) {
        uplinkLossRate = rate;
    }

    /** The packet length for a send frequency type: 20 ms, or 60 ms for a slow link. */
    public synchronized int adjustPacketLength(int type) {
        return type == 0 ? 20 : 60;
    }

    public synchronized void setOsCategory(int category) {
        osCategory = category;
    }

    public synchronized void setAudioRoute(int route) {
        audioRoute = route;
    }

    public synchronized void adjustPlaybackVolume(int volume) {
        playbackVolume = volume;
    }

    public synchronized void createChannel(long uid, int jitterType, int jitterSize) {
        if (!channels.containsKey(uid)) {
            channels.put(uid, new AudioReceiverStats());
        }
    }

    public synchronized void deleteChannel(long uid) {
        channels.remove(uid);
        receiving.remove(uid);
        playing.remove(uid);
    }

    public synchronized void startReceive(long uid) {
        if (channels.containsKey(uid)) {
            receiving.add(uid);
        }
    }

    public synchronized void stopReceive(long uid) {
        receiving.remove(uid);
    }

    public synchronized void startPlayout(long uid) {
        if (channels.containsKey(uid)) {
            playing.add(uid);
        }
    }

    public synchronized void stopPlayout(long uid) {
        playing.remove(uid);
    }

    public synchronized void startAllPlayout() {
        playing.addAll(channels.keySet());
    }

    public synchronized void stopAllPlayout() {
        playing.clear();
    }

    public synchronized boolean isPlaying(long uid) {
        return playing.contains(uid);
    }

    /** An audience member may hear the others; anyone may when not in an audience role. */
    public synchronized boolean checkPlayAllowed(long uid, boolean audience) {
        return channels.containsKey(uid);
    }

    public synchronized void onAudioFrameReceived(long uid, byte[] frame, int length, int count, int sessionNumber, boolean last) {
        AudioReceiverStats stats = channels.get(uid);
        if (stats != null && receiving.contains(uid)) {
            stats.receivedBytes += length;
            stats.receivedFrames++;
        }
    }

    public synchronized boolean getReceiverStats(long uid, AudioReceiverStats out) {
        AudioReceiverStats stats = channels.get(uid);
        if (stats == null) {
            return false;
        }
        out.receivedBytes = stats.receivedBytes;
        out.receivedFrames = stats.receivedFrames;
        return true;
    }

    public synchronized boolean getJitterStats(long uid, AudioJitterStats out) {
        AudioReceiverStats stats = channels.get(uid);
        if (stats == null) {
            return false;
        }
        out.frames = stats.receivedFrames;
        return true;
    }

    public synchronized int getVoiceLevels(long[] uids) {
        return 0;
    }

    public synchronized void getConfigStats(AudioConfigStats out) {
    }

    public synchronized void getHandlerStats(AudioHandlerStats out) {
    }

    public synchronized void getAudioStats(AudioStats out) {
    }

    public synchronized long getPlayoutTime(long uid) {
        return 0;
    }

    public synchronized void updateSync(long uid, long sessionId) {
    }

    public synchronized boolean syncAudio(long level, long remoteTimestamp) {
        return true;
    }

    public synchronized boolean setExternalSource(boolean external) {
        externalSource = external;
        return true;
    }

    public synchronized boolean isExternalCapture() {
        return externalSource;
    }

    /** Pushed PCM (16-bit) is sent as it is while sending and not muted. */
    public int pushExternalAudio(byte[] data, int samples, int sampleRate, int channelCount, int timestamp, boolean hasEcho) {
        int length = samples * 2 * Math.max(1, channelCount);
        synchronized (this) {
            if (!externalSource) {
                return -3;
            }
            if (!sending || localMuted || microphoneMuted) {
                return 0;
            }
        }
        sink.onReceive(data, Math.min(length, data.length), 0);
        return 0;
    }

    public synchronized void setFrameFilter(boolean enable) {
        frameFilter = enable;
    }

    public synchronized boolean isFrameFilterEnabled() {
        return frameFilter;
    }

    public synchronized void setSpeakerReport(boolean enable) {
        speakerReport = enable;
    }

    public synchronized boolean isSpeakerReportEnabled() {
        return speakerReport;
    }

    public synchronized int startMixing(String file, boolean loop, boolean replace, int cycle, float volume) {
        if (!new File(file).isFile()) {
            return -1;
        }
        mixingFile = file;
        mixingPaused = false;
        mixingPlaybackVolume = volume;
        return 0;
    }

    public synchronized int stopMixing() {
        if (mixingFile == null) {
            return -1;
        }
        mixingFile = null;
        return 0;
    }

    public synchronized void pauseMixing() {
        mixingPaused = mixingFile != null;
    }

    public synchronized void resumeMixing() {
        mixingPaused = false;
    }

    public synchronized int seekMixing(long positionMs) {
        return mixingFile == null || positionMs < 0 ? -1 : 0;
    }

    public synchronized int setMixingPlaybackVolume(float volume) {
        mixingPlaybackVolume = volume;
        return 0;
    }

    public synchronized int setMixingSendVolume(float volume) {
        mixingSendVolume = volume;
        return 0;
    }

    public synchronized int setExternalMixingStream(boolean asSource, boolean asSink) {
        externalMixingSource = asSource;
        externalMixingSink = asSink;
        return 0;
    }

    public synchronized int pushMixingStream(byte[] data, int samples, int sampleRate, int channelCount) {
        return externalMixingSource || externalMixingSink ? 0 : -1;
    }

    public synchronized int startPlayCaptured() {
        playCaptured = true;
        return 0;
    }

    public synchronized int stopPlayCaptured() {
        playCaptured = false;
        return 0;
    }

    public synchronized int setPlayCapturedVolume(float volume) {
        playCapturedVolume = volume;
        return 0;
    }
}
