/*
 * Declares the public contract for a per-session video receiver: feeding received packets, turning
 * receiving and rendering on or off, attaching a renderer, resetting or switching the codec,
 * rotation, key frame requests and stats. The create factory always returns a VideoReceiverImpl,
 * so each abstract method behaves as defined in that class. Nothing runs until create is called,
 * and no worker thread exists until the first packet is accepted.
 */
package com.netease.nrtc.video.receiver;

import android.content.Context;

import com.netease.nrtc.base.pool.FramePool;
import com.netease.nrtc.video.VideoFrame2;
import com.netease.nrtc.video.engine.ReceiverStats;
import com.netease.nrtc.video.engine.VideoCallback;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.render.IVideoRender;

public abstract class VideoReceiver {

    /**
     * sid becomes the session id used in logs, callbacks and render attachment, and ver becomes
     * the initial protocol version used when parsing packets.
     */
    public static VideoReceiver create(Context context, EglBase.Context eglContext, FramePool<VideoFrame2> frameQueue, VideoCallback callback, long sid, int ver){
        return new VideoReceiverImpl(context, eglContext, frameQueue, callback, sid, ver);
    }

    /* ----------------------------------------------------------
                            protocol version
       ---------------------------------------------------------- */
    /**
     * 设置协议格式版本
     */
    public abstract void setProtocolVersion(int ver);

    /* ----------------------------------------------------------
                              receive data
       ---------------------------------------------------------- */
    public abstract void onFrameReceived(int charge, byte[] data, int len);

    /**
     * enable/disable receiving
     */
    public abstract void enableReceiving(boolean v);

    /**
     * is receiving
     */
    public abstract boolean isReceiving();

    /**
     * Returns true when no worker is running, since the id is then applied at the next worker
     * start; otherwise it returns the result of applying the id to the native decoder.
     */
    public abstract boolean setPeerId(long peerId);

    /* ----------------------------------------------------------
                              video render
       ---------------------------------------------------------- */
    /**
     * set render
     */
    public abstract boolean setupRenderer(final IVideoRender render, final boolean mirror, final int mode);

    /* ----------------------------------------------------------
                              video decode
       ---------------------------------------------------------- */
    /**
     * reset video codec context
     */
    public abstract void refreshVideoCodec();

    /**
     * set video codec type
     */
    public abstract void setVideoCodecType(int type);

    /**
     * enable/disable rendering
     */
    public abstract void enableRendering(boolean v);

    /* ----------------------------------------------------------
                              destroy
       ---------------------------------------------------------- */
    /**
     * dispose
     */
    public abstract void dispose();

    /* ----------------------------------------------------------
                        device orientation
       ---------------------------------------------------------- */
    public abstract void setDeviceOrientation(final int deviceOrientation);

    /**
     * Auto-rotate is on by default; when off, decoded frames get rotation 0 whatever the device or
     * frame rotation.
     */
    public abstract void setVideoAutoRotate(boolean b);

    /* ----------------------------------------------------------
                              refresh frame
       ---------------------------------------------------------- */
    public abstract boolean requestKeyFrame();

    /* ----------------------------------------------------------
                             other
       ---------------------------------------------------------- */

    public abstract boolean isHardwareDecoding();

    /**
     * Each call builds a fresh snapshot of size, rotation and frame counters.
     */
    public abstract ReceiverStats getStats();
}
