// Stand-in for the engine's missing public engine base (com.netease.nrtc.engine.rawapi.IRtcEngine): the call API,
// declared from its implementation RtcEngineImpl, and the version statics (CompatConfigLoader stamps its cache with
// versionCode, DeviceInfoStatistics reports versionName). The version numbers are this stand-in's own.
package com.netease.nrtc.engine.rawapi;

import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.render.IVideoRender;

public abstract class IRtcEngine {

    private static final int VERSION_CODE = 1011;

    public static int versionCode() {
        return VERSION_CODE;
    }

    /** The version code written as major.minor.patch, e.g. 1011 gives "1.0.11". */
    public static String versionName() {
        return (VERSION_CODE / 1000) + "." + (VERSION_CODE / 100 % 10) + "." + (VERSION_CODE % 100);
    }


    public abstract int joinChannel(RtcConfig rtcConfig, long nInitCallTime);

    public abstract int leaveChannel();

    public abstract int disableVideo();

    public abstract int dispose();

    public abstract int enableVideo();

    public abstract boolean isSpeakerphoneOn();

    public abstract boolean isMicrophoneMute();

    public abstract boolean isAudioAllowed(long uid);

    public abstract int muteLocalAudioStream(boolean mute);

    public abstract int muteLocalVideoStream(boolean mute);

    public abstract int muteRemoteAudioStream(long uid, boolean mute);

    public abstract boolean localAudioStreamMuted();

    public abstract int muteRemoteVideoStream(long uid, boolean mute);

    public abstract boolean localVideoStreamMuted();

    public abstract boolean remoteVideoStreamMuted(long uid);

    public abstract boolean remoteAudioStreamMuted(long uid);

    public abstract int setExternalAudioMixingStream(boolean isExternalSource, boolean pushToRemote, boolean pushToLocal);

    public abstract int pushExternalAudioData(byte[] data, int sampleCount, int sampleRate, int channels, int timeStamp, boolean hasEcho);

    public abstract int setExternalAudioSource(boolean bExternal);

    public abstract int pushExternalAudioMixingStream(byte[] data, int sampleCount, int sampleRate, int channels);

    public abstract int setChannelProfile(int profile);

    public abstract int setMicrophoneMute(boolean mute);

    public abstract int setVideoQualityStrategy(int strategy);

    public abstract void setParameters(RtcParameters parameters);

    public abstract RtcParameters getParameters(RtcParameters parameters);

    public abstract int setupLocalVideoRenderer(IVideoRender canvas, int renderMode, boolean zOrderOnTop);

    public abstract int setupRemoteVideoRenderer(IVideoRender canvas, long uid, int renderMode, boolean zOrderOnTop);

    public abstract int setupVideoCapturer(IVideoCapturer videoCapturer);

    public abstract int setSpeakerphoneOn(boolean turnOn);

    public abstract int takeSnapshot(long uid);

    public abstract int updateSharedEGLContext(android.opengl.EGLContext context);

    public abstract int updateSharedEGLContext(javax.microedition.khronos.egl.EGLContext context);

    public abstract int startAudioRecording();

    public abstract int stopAudioRecording();

    public abstract int startAVRecording(long uid);

    public abstract int startAudioMixing(String filePath, boolean loop, boolean replace, int cycle, float audioMixingVolume);

    public abstract int pauseAudioMixing();

    public abstract int resumeAudioMixing();

    public abstract int seekAudioMixing(long playPos);

    public abstract void setAsMainArea(long uid, IRtcRoomServerHandler handler);

    public abstract int setAudioMixingPlaybackVolume(float volume);

    public abstract int setAudioMixingSendVolume(float volume);

    public abstract int stopAudioMixing();

    public abstract int stopAVRecording(long uid);

    public abstract int setPlayCapturedAudioVolume(float volume);

    public abstract int startPlayCapturedAudio();

    public abstract int stopPlayCapturedAudio();

    public abstract int startVideoPreview();

    public abstract int stopVideoPreview();

    public abstract int setRole(int role);

    public abstract int getRole();
}
