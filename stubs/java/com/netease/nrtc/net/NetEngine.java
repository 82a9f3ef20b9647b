// Stand-in for the native network engine (com.netease.nrtc.net.NetEngine; its library is not rebuilt). It relays
// within the process: a login joins the channel named in net_config and is answered with code 200; users of one
// channel hear of each other (onUserJoin, and onUserLeave when one leaves: the engine hands over its voice receive
// statistics as it leaves its channel, which ends the login, as dispose does); in a one-to-one call
// (not multi_user) the call is established for both sides once the second one is in, with the parameters each side
// logged in with; commands and audio and video packets sent on the channel reach the other users' callbacks
// (video only while they receive the sender; a command to user 0 goes to all). A login without channel, user id or TURN server is refused.
// The answers come from the engine's own network thread, as a native engine's would, one at a time and never
// inside a call that the engine (the callback object) is making.
package com.netease.nrtc.net;

import com.netease.nrtc.base.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetEngine {

    public interface Callback {
        void onAuthResult(auth_result result);

        void onCallEstablished(rtc_parameter parameter);

        void onUserJoin(long uid, user_info info);

        void onUserLeave(long uid, int reason);

        void onSelfLeave();

        void onDisconnectServer(int type);

        void onProtocolIncompatible(int status);

        void onMessageReceived(byte[] data, long uid);

        void onAudioFrame(byte[] frame, long uid, int count, int length, int sessionNumber, boolean finalPacket);

        void onVideoFrame(byte[] frame, long uid, int count, int length, int sessionNumber);

        void onNetQualityChange(long uid, int quality, NetTxStats stats);

        void onForceKeyFrame();

        void onRequestChangeVoiceBitrate(int kbps);

        void onRequestChangeVideoBitrate(int kbps, int frameRate, float scale);

        void onRequestChangeResolution(int width, int height);

        void onRequestChangeSendFrequency(int type);

        boolean onAudioPlayRequest(long level, long remoteTimestamp);

        void onPeerNetTypeChange(int type);

        void onAudioStreamSync(long uid, long sessionId);

        long getAudioPlayoutTime(long uid);

        void onLiveEvent(int event);

        void onPeerDisconnected();

        void onPeerNetHandle(long uid);

        void onNetStatusCheck(long uid);

        void onP2PState(int state);
    }

    public static final int CODE_OK = 200;

    private static final Map<String, List<NetEngine>> CHANNELS = new HashMap<>();

    private final Callback callback;
    private ExecutorService network;
    private net_config config;
    private long uid;
    private final Set<Long> receivingVideoFrom = new HashSet<>();
    private final Map<Long, NetRxStats> rxStats = new HashMap<>();
    private long audioSentBytes;
    private long videoSentBytes;
    private int rtcMode;
    private boolean audience;
    private String liveUrl;
    private int netType;
    private int encodedBitrate;
    private int videoQuality;

    public NetEngine(Callback callback) {
        this.callback = callback;
    }

    public synchronized boolean init() {
        if (network == null) {
            network = Executors.newSingleThreadExecutor(r -> new Thread(r, "nrtc_network"));
        }
        return true;
    }

    public boolean login(net_config config) {
        long id;
        try {
            id = Long.parseLong(config.id);
        } catch (RuntimeException e) {
            return false;
        }
        if (config.channel == null || config.channel.isEmpty() || "0".equals(config.channel)
                || config.turnip == null || config.turnip.isEmpty()) {
            Trace.error("NetEngine", "login refused: no channel or turn server");
            return false;
        }
        List<NetEngine> others;
        synchronized (CHANNELS) {
            if (network == null || this.config != null) {
                return false;
            }
            this.config = config;
            this.uid = id;
            List<NetEngine> members = CHANNELS.get(config.channel);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(config.channel, members);
            }
            others = new ArrayList<>(members);
            members.add(this);
        }
        auth_result result = new auth_result();
        result.code = CODE_OK;
        result.audioQualityLegal = true;
        deliver(c -> c.onAuthResult(result));
        for (NetEngine peer : others) {
            if (!config.multi_user && !peer.config.multi_user) {
                establish(peer);
                peer.establish(this);
            }
            peer.deliver(c -> c.onUserJoin(uid, userInfo()));
            deliver(c -> c.onUserJoin(peer.uid, peer.userInfo()));
        }
        return true;
    }

    /** Logs in again with the last settings; answered like a login. */
    public boolean relogin() {
        synchronized (CHANNELS) {
            if (config == null) {
                return false;
            }
        }
        auth_result result = new auth_result();
        result.code = CODE_OK;
        result.audioQualityLegal = true;
        deliver(c -> c.onAuthResult(result));
        return true;
    }

    public void dispose() {
        leave();
        synchronized (this) {
            if (network != null) {
                network.shutdown();
                network = null;
            }
        }
    }

    /** A command to one user, or to every other user of the channel when the recipient is 0 (a broadcast). */
    public void sendCommand(String command, long to) {
        byte[] data = command.getBytes();
        for (NetEngine peer : others()) {
            if (to == 0 || peer.uid == to) {
                peer.deliver(c -> c.onMessageReceived(data, uid));
            }
        }
    }

    public void sendAudioPacket(byte[] data, int length, int kind) {
        byte[] copy = copy(data, length);
        synchronized (this) {
            audioSentBytes += length;
        }
        for (NetEngine peer : others()) {
            peer.received(uid, length, true);
            peer.deliver(c -> c.onAudioFrame(copy, uid, length, length, 0, true));
        }
    }

    public void sendVideoPacket(byte[] data, int length, int kind) {
        byte[] copy = copy(data, length);
        synchronized (this) {
            videoSentBytes += length;
        }
        for (NetEngine peer : others()) {
            if (peer.isReceivingVideoFrom(uid)) {
                peer.received(uid, length, false);
                peer.deliver(c -> c.onVideoFrame(copy, uid, length, length, 0));
            }
        }
    }

    public synchronized void startVideoReceive(long from) {
        receivingVideoFrom.add(from);
    }

    public synchronized void stopVideoReceive(long from) {
        receivingVideoFrom.remove(from);
    }

    public synchronized NetTxStats getTxStats() {
        NetTxStats stats = new NetTxStats();
        stats.otherVersion = Netlib.version();
        return stats;
    }

    public synchronized NetRxStats getRxStats(long from) {
        NetRxStats stats = rxStats.get(from);
        if (stats == null) {
            return null;
        }
        NetRxStats copy = new NetRxStats();
        copy.audioRcvBytes = stats.audioRcvBytes;
        copy.videoRcvBytes = stats.videoRcvBytes;
        return copy;
    }

    public synchronized VideoJitterStats getVideoJitterStats(long from) {
        return rxStats.containsKey(from) ? new VideoJitterStats() : null;
    }

    public synchronized NetSessionInfo getSessionInfo() {
        NetSessionInfo info = new NetSessionInfo();
        if (config != null) {
            info.turnIp = config.turnip;
            info.proxyIp = config.proxyip;
        }
        return info;
    }

    /** The relay loses, reorders and skips nothing, so its counters stay at zero. */
    public synchronized TransportStat getPrimaryTransportStat() {
        return config == null ? null : new TransportStat();
    }

    /** A second tunnel is opened only when double_tunnel asks for one; nothing is relayed over it here. */
    public synchronized TransportStat getSecondaryTransportStat() {
        return config != null && config.double_tunnel ? new TransportStat() : null;
    }

    public int getJitterSize() {
        return 1;
    }

    /** The video bitrate (kbps) for a size and frame rate: 0.1 bit per pixel. */
    public int computeVideoBitrate(int width, int height, int fps, int netType) {
        return (int) ((long) width * height * fps / 10 / 1000);
    }

    public synchronized void setRtcMode(int mode) {
        rtcMode = mode;
    }

    public synchronized void setAudience(boolean audience) {
        this.audience = audience;
    }

    public synchronized void setLiveUrl(String url) {
        liveUrl = url;
    }

    public synchronized void setNetType(int type) {
        netType = type;
    }

    public synchronized void setEncodedBitrate(int bitrate) {
        encodedBitrate = bitrate;
    }

    public synchronized void setVideoQuality(int quality) {
        videoQuality = quality;
    }

    public void setAudioBitrate(int maxKbps, int minKbps, int rttMax, int rttMin) {
    }

    public void setVideoBitrateLimit(int maxKbps, int minKbps) {
    }

    public void setQosParams(int a, int b, int c, int d, boolean e, int f, int g, int h, boolean i, int j) {
    }

    /** The engine's last report on leaving its channel: the login ends there. */
    public void setVoiceRxStatistics(int freezeSessionRate, int gapPacketCount, int outOfDatePacketCount) {
        leave();
    }

    public void checkNetStatus(long uid) {
    }

    public void handlePeerNet(long uid) {
    }

    public void updateUserStats(long uid) {
    }

    private void establish(NetEngine peer) {
        rtc_parameter p = new rtc_parameter();
        p.my_protocal_version = Netlib.version();
        p.other_protocal_version = Netlib.version();
        p.other_net_type = peer.config.net_type;
        p.other_screen_resolution = peer.config.screen_resolution;
        p.audio_parameter = peer.config.audio_parameter;
        p.video_parameter = peer.config.video_parameter;
        p.video_resolution = peer.config.video_resolution;
        deliver(c -> c.onCallEstablished(p));
    }

    private user_info userInfo() {
        user_info info = new user_info();
        info.net_version = Netlib.version();
        info.join_type = 0;
        return info;
    }

    private synchronized boolean isReceivingVideoFrom(long from) {
        return receivingVideoFrom.contains(from);
    }

    private synchronized void received(long from, int length, boolean audio) {
        NetRxStats stats = rxStats.get(from);
        if (stats == null) {
            stats = new NetRxStats();
            rxStats.put(from, stats);
        }
        if (audio) {
            stats.audioRcvBytes += length;
        } else {
            stats.videoRcvBytes += length;
        }
    }

    private void leave() {
        List<NetEngine> others;
        synchronized (CHANNELS) {
            if (config == null) {
                return;
            }
            List<NetEngine> members = CHANNELS.get(config.channel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(config.channel);
            }
            config = null;
            others = new ArrayList<>(members);
        }
        for (NetEngine peer : others) {
            peer.deliver(c -> c.onUserLeave(uid, 0));
        }
        deliver(Callback::onSelfLeave);
    }

    private List<NetEngine> others() {
        synchronized (CHANNELS) {
            List<NetEngine> all = config == null ? null : CHANNELS.get(config.channel);
            List<NetEngine> others = new ArrayList<>();
            if (all != null) {
                for (NetEngine e : all) {
                    if (e != this) {
                        others.add(e);
                    }
                }
            }
            return others;
        }
    }

    private interface Delivery {
        void to(Callback callback);
    }

    private void deliver(Delivery delivery) {
        ExecutorService thread;
        synchronized (this) {
            thread = network;
        }
        if (thread == null) {
            return;
        }
        thread.execute(() -> {
            synchronized (callback) {
                delivery.to(callback);
            }
        });
    }

    private static byte[] copy(byte[] data, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        return copy;
    }
}
