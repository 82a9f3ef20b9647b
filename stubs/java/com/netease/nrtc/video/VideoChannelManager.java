// Stand-in for the engine's missing receive-side manager (com.netease.nrtc.video.VideoChannelManager), written from
// VideoEngine: one in-tree VideoReceiver per remote user, sharing a frame pool, and each call handed to the user's
// receiver (or to all of them for the settings that concern every user).
package com.netease.nrtc.video;

import android.content.Context;

import com.netease.nrtc.base.pool.FramePool;
import com.netease.nrtc.video.engine.ReceiverStats;
import com.netease.nrtc.video.engine.VideoCallback;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.receiver.VideoReceiver;
import com.netease.nrtc.video.render.IVideoRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoChannelManager {

    private final Context context;
    private final VideoCallback callback;
    private final FramePool<VideoFrame2> framePool = new FramePool<>(64, VideoFrame2::new);
    private final Map<Long, VideoReceiver> receivers = new HashMap<>();
    private EglBase.Context sharedContext;
    private int deviceOrientation;
    private boolean autoRotate = true;

    public VideoChannelManager(Context context, VideoCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void createChannel(long uid, int protocolVersion) {
        VideoReceiver receiver;
        synchronized (this) {
            if (receivers.containsKey(uid)) {
                return;
            }
            receiver = VideoReceiver.create(context, sharedContext, framePool, callback, uid, protocolVersion);
            receivers.put(uid, receiver);
        }
        receiver.setDeviceOrientation(deviceOrientation);
        receiver.setVideoAutoRotate(autoRotate);
    }

    public void destroyChannel(long uid) {
        VideoReceiver receiver;
        synchronized (this) {
            receiver = receivers.remove(uid);
        }
        if (receiver != null) {
            receiver.dispose();
        }
    }

    public void dispose() {
        List<VideoReceiver> all;
        synchronized (this) {
            all = new ArrayList<>(receivers.values());
            receivers.clear();
        }
        for (VideoReceiver receiver : all) {
            receiver.dispose();
        }
    }

    public void deliverFrame(long uid, int length, byte[] data, int timestamp) {
        VideoReceiver receiver = get(uid);
        if (receiver != null) {
            receiver.onFrameReceived(timestamp, data, length);
        }
    }

    public void startReceiving(long uid) {
        VideoReceiver receiver = get(uid);
        if (receiver != null) {
            receiver.enableReceiving(true);
        }
    }

    public void stopReceiving(long uid) {
        VideoReceiver receiver = get(uid);
        if (receiver != null) {
            receiver.enableReceiving(false);
        }
    }

    public boolean isReceiving(long uid) {
        VideoReceiver receiver = get(uid);
        return receiver != null && receiver.isReceiving();
    }

    public void startRendering(long uid) {
        VideoReceiver receiver = get(uid);
        if (receiver != null) {
            receiver.enableRendering(true);
        }
    }

    public void stopRendering(long uid) {
        VideoReceiver receiver = get(uid);
        if (receiver != null) {
            receiver.enableRendering(false);
        }
    }

    public boolean setupRenderer(long uid, IVideoRender render, boolean mirror, int scalingType) {
        VideoReceiver receiver = get(uid);
        return receiver != null && receiver.setupRenderer(render, mirror, scalingType);
    }

    public void setCodecFormat(long uid, int format) {
        VideoReceiver receiver = get(uid);
        if (receiver != null) {
            receiver.setVideoCodecType(format);
        }
    }

    public void setProtocolVersion(long uid, int version) {
        VideoReceiver receiver = get(uid);
        if (receiver != null) {
            receiver.setProtocolVersion(version);
        }
    }

    public boolean isUsingHwDecoder(long uid) {
        VideoReceiver receiver = get(uid);
        return receiver != null && receiver.isHardwareDecoding();
    }

    public ReceiverStats getReceiveStatistics(long uid) {
        VideoReceiver receiver = get(uid);
        return receiver == null ? null : receiver.getStats();
    }

    /** A recording can be made of a user who has a channel. */
    public boolean registerAvRecording(long uid, long timestamp) {
        return get(uid) != null;
    }

    /** Snapshots are taken of the local video only. */
    public boolean takeSnapshot(long uid) {
        return false;
    }

    public void refreshDecoder() {
        for (VideoReceiver receiver : all()) {
            receiver.refreshVideoCodec();
        }
    }

    public void setAutoRotate(boolean auto) {
        synchronized (this) {
            autoRotate = auto;
        }
        for (VideoReceiver receiver : all()) {
            receiver.setVideoAutoRotate(auto);
        }
    }

    public void setDeviceOrientation(int orientation) {
        synchronized (this) {
            deviceOrientation = orientation;
        }
        for (VideoReceiver receiver : all()) {
            receiver.setDeviceOrientation(orientation);
        }
    }

    public synchronized void setSharedEglContext(EglBase.Context context) {
        sharedContext = context;
    }

    private synchronized VideoReceiver get(long uid) {
        return receivers.get(uid);
    }

    private synchronized List<VideoReceiver> all() {
        return new ArrayList<>(receivers.values());
    }
}
