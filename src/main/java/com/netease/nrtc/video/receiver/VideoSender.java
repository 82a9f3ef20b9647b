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
     * start capture
     */
    public abstract void start();

    /* ----------------------------------------------------------
                              video encode
       ---------------------------------------------------------- */
    /**
     * set preferred bitrate
     */
    public abstract void setBitrate(int bitrate);

    public abstract void setResolution(int width, int height);


    public abstract void setCaptureFormat(int width, int height, float fps);

    public abstract void setEncodeOptions(int value, boolean value1, boolean value2);

    /**
     * enable/disable sending
     */
    public abstract void enableSending(boolean v);

    public abstract void configureRotation(boolean a, int b, int c, int d);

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

    public abstract void setEncoderParams(int value, int value1, int value2);

    /**
     * is encoding
     */
    public abstract boolean isEncoderRunning();

    /**
     * stop capture
     */
    public abstract void stop();

    /* ----------------------------------------------------------
                            video mode
       ---------------------------------------------------------- */
    /**
     * set screen orientation mode
     */
    public abstract void setOrientation(final int mode);

    public abstract void setPeerSsrc(long v);

    public abstract void enableLoopback(boolean loop);

    public abstract void setFecLevel(int v);

    public abstract void setFlip(boolean flip);

    public abstract boolean isCapturing();

    /**
     * release data
     */
    public abstract void release();

    /* ----------------------------------------------------------
                              other
       ---------------------------------------------------------- */
    /**
     * mute or not
     */
    public abstract void setMute(boolean mute);

    public abstract int getFrameCount(int no);

    public abstract void setCameraMirror(boolean state);

    public abstract boolean isMirror();

    public abstract void flush();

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

    public abstract boolean isPaused();

    public abstract boolean isStarted();

    public abstract boolean isReady();

    public abstract boolean isBusy();

    /**
     * get state
     */
    public abstract int getState();
}
