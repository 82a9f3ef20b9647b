/*
 * Declares abstract operations for video capture, encoding, local rendering, orientation, muting
 * and state or statistics queries, which subclasses implement. create does not construct an
 * instance itself; it hands its three arguments to VideoSender2.create and returns that result.
 */
package com.netease.nrtc.video.receiver;

import android.content.Context;

import com.netease.nrtc.engine.core.RawDataCallback;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.engine.VideoCallback;
import com.netease.nrtc.video.engine.VideoCapability;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.render.IVideoRender;

public abstract class VideoSender {

    public static VideoSender create(Context context, RawDataCallback rawCallback, VideoCallback callback){
        // The context, raw-data callback and video callback are passed through unchanged.
        return VideoSender2.create(context, rawCallback, callback);
    }

    /* ----------------------------------------------------------
                              video capture
       ---------------------------------------------------------- */
    /**
     * attach capturer
     */
    public abstract int attachCapturer(IVideoCapturer capturer);

    /* ----------------------------------------------------------
                              start/stop capture
       ---------------------------------------------------------- */

    /**
     * request a key frame
     */
    public abstract void requestKeyFrame();

    /* ----------------------------------------------------------
                              video encode
       ---------------------------------------------------------- */
    /**
     * set protocol version
     */
    public abstract void setProtocolVersion(int version);

    public abstract void setSoftwareFallback(int type, int reason);


    /**
     * bitrate and fps are ints while scale is a float, so fractional scale values can be passed.
     */
    public abstract void setEncoderProfile(int bitrate, int fps, float scale);

    public abstract void setEncodeOptions(int format, boolean highProfile, boolean skipFrame);

    /**
     * enable/disable sending
     */
    public abstract void enableSending(boolean enable);

    public abstract void startCapture(boolean front, int width, int height, int fps);

    /* ----------------------------------------------------------
                            video render
       ---------------------------------------------------------- */
    public abstract boolean setLocalSsrc(long value);

    /**
     * set egl context
     */
    public abstract boolean setEglContext(EglBase.Context eglContext);

    /**
     * set video render
     */
    public abstract boolean setupRenderer(IVideoRender render, boolean mirror, int mode);

    public abstract void setEncoderMode(int mode);

    public abstract void setEncoderParams(int width, int height, int fps);

    /**
     * is encoding
     */
    public abstract boolean isEncoderRunning();

    /**
     * reset the encoder when the chosen encoder type has changed
     */
    public abstract void stop();

    /* ----------------------------------------------------------
                            video mode
       ---------------------------------------------------------- */
    /**
     * set screen orientation mode
     */
    public abstract void setOrientation(final int mode);

    public abstract void setPeerSsrc(long ssrc);

    public abstract void enableLoopback(boolean loop);

    public abstract void setCaptureOrientation(int orientation);

    public abstract void setFrameFilter(boolean enable);

    public abstract boolean isCapturing();

    /**
     * stop capture
     */
    public abstract void stopCapture();

    /* ----------------------------------------------------------
                              other
       ---------------------------------------------------------- */
    /**
     * mute or not
     */
    public abstract void setMute(boolean mute);

    /**
     * Unlike setFrameFilter, which returns nothing, this setter returns an int to the caller.
     */
    public abstract int setFrameFilterFormat(int format);

    public abstract void setCameraMirror(boolean state);

    public abstract boolean isMirror();

    public abstract void flush();

    /**
     * The three stats getters that follow all return VideoCapability, covering decoder and render
     * figures as well as encoder ones.
     */
    public abstract boolean isEnabled();
    /**
     * 获取编码信息
     */
    public abstract VideoCapability getEncoderStats();

    /**
     * 获取解码信息
     */
    public abstract VideoCapability getDecoderStats();

    /*
     * 获取渲染信息
     */
    public abstract VideoCapability getRenderStats();

    /**
     * isPaused, isStarted, isReady and isBusy return booleans, while getState below returns an
     * int.
     */
    public abstract boolean isPaused();

    public abstract boolean isStarted();

    public abstract boolean isReady();

    public abstract boolean isBusy();

    /**
     * get state
     */
    public abstract int getState();
}
