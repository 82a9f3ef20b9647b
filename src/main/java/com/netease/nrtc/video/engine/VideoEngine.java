/*
 * Routes video calls to one local sender, which handles capture, encoding and loopback preview,
 * and to a channel manager that owns remote receive channels. Both are built in the constructor,
 * but each gated call checks a flag that create() sets and dispose() clears, so calls before
 * create() or after dispose() only log and return false, null, -501 or a default. Channel ids are
 * compared with localChannelId to pick the side; rendering also treats id 0 as local, and AV
 * recording uses only 0.
 */
package com.netease.nrtc.video.engine;

import android.content.Context;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.engine.core.RawDataCallback;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.VideoChannelManager;
import com.netease.nrtc.video.device.VideoDeviceInfo;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.gl.EglBaseFactory;
import com.netease.nrtc.video.receiver.VideoSender;
import com.netease.nrtc.video.render.IVideoRender;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Description: Video engine for send and receive
 */
public class VideoEngine {

    private static final String TAG = "VideoEngine";
    private VideoSender localEngine = null;
    private VideoChannelManager channelEngine = null;
    /**
     * Set only by create() and cleared by dispose(); compareAndSet there lets exactly one of
     * several concurrent dispose calls run the teardown.
     */
    private AtomicBoolean initialized;
    /**
     * Stays 0 until setLocalChannel runs on an initialized engine, so before that an ssrc of 0
     * counts as local in setProtocolVersion, setVideoCodecInfo and takeSnapshot.
     */
    private long localChannelId;

    public VideoEngine(Context context, RawDataCallback cb, VideoCallback vcb) {
        initialized = new AtomicBoolean(false);
        localEngine = VideoSender.create(context, cb, vcb);
        channelEngine = new VideoChannelManager(context, vcb);
        Trace.info(TAG, "video engine create");
    }

    /**
     * Only flips the flag; there is no failure path, so the result is always true.
     */
    public boolean create() {
        Trace.info(TAG, "create");
        initialized.set(true);
        return true;
    }

    /**
     * The sender is flushed before the manager is disposed, and both references are cleared
     * afterwards; the flag is already false by then, so calls that check it later see the engine
     * as down.
     */
    public void dispose() {
        if (initialized.compareAndSet(true, false)){
            Trace.info(TAG, "vie dispose start");
            localEngine.flush();
            channelEngine.dispose();
            localEngine = null;
            channelEngine = null;
            Trace.info(TAG, "vie dispose done");
        }
    }

    /**
     * Only toggles sending on the sender; capture itself is started separately by startPreview.
     */
    public void startSending() {
        Trace.info(TAG, "start sending");
        if(isInitialized()) {
            localEngine.enableSending(true);
        }
    }

    public boolean isSending() {
        Trace.debug(TAG, "sending?");
        return isInitialized() && localEngine.isCapturing();
    }

    public void stopSending() {
        Trace.info(TAG, "stop sending");
        if(isInitialized()) {
            localEngine.enableSending(false);
        }
    }

    public void startReceiving(long channelId) {
        Trace.info(TAG, "start receiving: " + channelId);
        if(isInitialized()) {
            channelEngine.startReceiving(channelId);
        }
    }

    public boolean isReceiving(long channelId) {
        Trace.info(TAG, "receiving: " + channelId + "?");
        return isInitialized() && channelEngine.isReceiving(channelId);
    }

    public void stopReceiving(long channelId) {
        Trace.info(TAG, "stop receiving: " + channelId);
        if(isInitialized()) {
            channelEngine.stopReceiving(channelId);
        }
    }

    public void forceKeyFrame() {
        Trace.debug(TAG, "force key frame ");
        if(isInitialized()) {
            localEngine.requestKeyFrame();
        }
    }

    /**
     * With local id 7, startRendering(7) and startRendering(0) both turn on sender loopback, while
     * startRendering(9) asks the manager to render channel 9.
     */
    public void startRendering(long channelId) {
        Trace.info(TAG, "start rending:  " + channelId);
        if(isInitialized()) {
            if (channelId != localChannelId && channelId != 0) {
                channelEngine.startRendering(channelId);
            } else {
                localEngine.enableLoopback(true);
            }
        }
    }

    public void stopRendering(long channelId) {
        Trace.info(TAG, "stop rending:  " + channelId);
        if(isInitialized()) {
            if (channelId != localChannelId && channelId != 0) {
                channelEngine.stopRendering(channelId);
            } else {
                localEngine.enableLoopback(false);
            }
        }
    }

    public void startPreview(boolean front, int width, int height, int fps) {
        Trace.info(TAG, "start preview");
        if(isInitialized()) {
            localEngine.startCapture(front, width, height, fps);
        }
    }

    public void stopPreview() {
        Trace.info(TAG, "stop preview");
        if(isInitialized()) {
            localEngine.stopCapture();
        }
    }

    public void setFixedCropRatio(int ratio) {
        Trace.info(TAG, "set fixed crop ratio :" + ratio);
        if(isInitialized()) {
            localEngine.setEncoderMode(ratio);
        }
    }

    /**
     * The id is recorded only when initialized; set before create(), routing keeps using 0.
     */
    public void setLocalChannel(long id) {
        Trace.info(TAG, "set local channel :" + id);
        if(isInitialized()) {
            localChannelId = id;
            localEngine.setPeerSsrc(id);
        }
    }

    public void createChannel(long id, int type) {
        Trace.info(TAG, "create channel :" + id + ",ver " + type);
        if(isInitialized()) {
            channelEngine.createChannel(id, type);
        }
    }

    // the local channel only takes the codec settings; a remote one gets its receiver first
    public void createChannel(long id, int codecType, int profile, boolean lowDelay) {
        // Remote channels are created with type 0 through the gated createChannel, so this step
        // also does nothing before create().
        if (id != localChannelId) {
            createChannel(id, 0);
        }
        // Any nonzero profile counts as high profile, and lowDelay is passed as the skipFrame
        // flag.
        setVideoCodecInfo(id, codecType, profile != 0, lowDelay);
    }

    public void destroyChannel(long id) {
        Trace.info(TAG, "destroy channel :" + id);
        if(isInitialized()) {
            channelEngine.destroyChannel(id);
        }
    }

    /**
     * Frames go straight to the manager; none are delivered before create().
     */
    public void deliverFrame(long ssrc, int len, byte[] buffer, int channelId) {
        if(isInitialized()) {
            channelEngine.deliverFrame(ssrc, len, buffer, channelId);
        }
    }

    /**
     * true calls stop() on the sender; false refreshes decoders in the manager.
     */
    public void refreshVideoCodec(boolean encoder) {
        Trace.info(TAG, "refresh video codec:" + encoder);
        if(isInitialized()) {
            if (encoder) {
                localEngine.stop();
            } else {
                channelEngine.refreshDecoder();
            }
        }
    }

    public void setAutoRotate(boolean auto) {
        Trace.info(TAG, "set video auto rotate:" + auto);
        if(isInitialized()) {
            channelEngine.setAutoRotate(auto);
        }
    }

    public boolean setupLocalRenderer(IVideoRender r, int mode, boolean overlay) {
        Trace.info(TAG, "setup local video renderer");
        return isInitialized() && localEngine.setupRenderer(r, overlay, mode);
    }

    public boolean setupRemoteRenderer(IVideoRender r, long ssrc, int mode, boolean overlay) {
        Trace.info(TAG, "setup remote video renderer");
        return isInitialized() && channelEngine.setupRenderer(ssrc, r, overlay, mode);
    }

    /**
     * The same wrapped context goes to both sender and manager; a null shared context passes null
     * to both instead of wrapping, and the call still returns true.
     */
    public boolean updateSharedEglContext(javax.microedition.khronos.egl.EGLContext sharedContext) {
        Trace.info(TAG, "update shared egl context");
        if(!isInitialized()) {
            return false;
        } else {
            EglBase.Context eglContext = null;
            if (sharedContext != null) {
                eglContext = EglBaseFactory.createContext(sharedContext);
            }
            localEngine.setEglContext(eglContext);
            channelEngine.setSharedEglContext(eglContext);
            return true;
        }
    }

    /**
     * Same steps as the javax overload, for android.opengl contexts.
     */
    public boolean updateSharedEglContext(android.opengl.EGLContext sharedContext) {
        Trace.info(TAG, "update shared egl context");
        if(!isInitialized()) {
            return false;
        } else {
            EglBase.Context eglContext = null;
            if (sharedContext != null) {
                eglContext = EglBaseFactory.createContext(sharedContext);
            }
            localEngine.setEglContext(eglContext);
            channelEngine.setSharedEglContext(eglContext);
            return true;
        }
    }

    /**
     * Device orientation goes to both sides, while capture orientation below reaches only the
     * sender.
     */
    public void setDeviceOrientation(int dorient) {
        Trace.info(TAG, "set device orientation:" + dorient);
        if(isInitialized()) {
            localEngine.setOrientation(dorient);
            channelEngine.setDeviceOrientation(dorient);
        }
    }

    public void setCaptureOrientation(int cori) {
        Trace.info(TAG, "set capture orientation:" + cori);
        if(isInitialized()) {
            localEngine.setCaptureOrientation(cori);
        }
    }

    /**
     * -501 is the result when the engine is not initialized.
     */
    public int setVideoCapturer(IVideoCapturer vcapturer) {
        Trace.info(TAG, "setup video capturer");
        return isInitialized() ? localEngine.attachCapturer(vcapturer) : -501;
    }

    public void setBitrate(int bytes, int framerate, float factor) {
        Trace.debug(TAG, "set bitrate: " + bytes + "bps, fps:" + framerate + ", scale:" + factor);
        if (isInitialized()) {
            localEngine.setEncoderProfile(bytes, framerate, factor);
        }
    }

    public void setVideoProfile(int width, int height, int framerate) {
        Trace.info(TAG, "set video profile: " + width + "x" + height + "@" + framerate);
        if(isInitialized()) {
            localEngine.setEncoderParams(width, height, framerate);
        }
    }

    /**
     * Forwards the size without a trace line, unlike the other setters.
     */
    public void setCaptureSize(int width, int height) {
        if(isInitialized()) {
            localEngine.setSoftwareFallback(width, height);
        }
    }

    /**
     * No 0 special case here: only an exact match with localChannelId reaches the sender.
     */
    public void setProtocolVersion(long ssrc, int version) {
        Trace.info(TAG, "set protocol version: channel " + ssrc + ",version " + version);
        if(isInitialized()) {
            if (ssrc == localChannelId) {
                localEngine.setProtocolVersion(version);
            } else {
                channelEngine.setProtocolVersion(ssrc, version);
            }
        }
    }

    public void setFrameFilter(boolean enable) {
        Trace.info(TAG, "set frame filter: " + enable);
        if(isInitialized()) {
            localEngine.setFrameFilter(enable);
        }
    }

    public void setFrameFilterFormat(int format) {
        Trace.info(TAG, "set frame filter format:" + format);
        if(isInitialized()) {
            localEngine.setFrameFilterFormat(format);
        }
    }

    /**
     * For a remote channel only the format is passed on; highProfile and skipFrame apply to the
     * local sender alone.
     */
    public void setVideoCodecInfo(long ssrc, int format, boolean highProfile, boolean skipFrame) {
        Trace.info(TAG, "set video codec info: channel " + ssrc + ",format " + format + ",highProfile " + highProfile + ",skipFrame " + skipFrame);
        if(isInitialized()) {
            if (ssrc == localChannelId) {
                localEngine.setEncodeOptions(format, highProfile, skipFrame);
            } else {
                channelEngine.setCodecFormat(ssrc, format);
            }
        }
    }

    public void setFrontCameraTransportMirror(boolean mirror) {
        Trace.info(TAG, "set front camera transport mirror:" + mirror);
        if(isInitialized()) {
            localEngine.setCameraMirror(mirror);
        }
    }

    public void setFrontCameraPreviewMirror(boolean mirror) {
        Trace.info(TAG, "set front camera preview mirror:" + mirror);
        if(isInitialized()) {
            localEngine.setMute(mirror);
        }
    }

    /**
     * Not gated by the flag, so it works before create(); the fully qualified name picks the
     * camera package's VideoDeviceInfo over the imported device one.
     */
    public int getCaptureDeviceCount() {
        return com.netease.nrtc.video.camera.VideoDeviceInfo.getCameraCount();
    }

    public boolean syncVideo(long level, long remoteTimestamp) {
        return isInitialized();
    }

    public int getDeviceLevel() {
        return VideoDeviceInfo.getLevel();
    }

    /**
     * Here ssrc 0, not localChannelId, selects the sender, which receives the timestamp.
     */
    public boolean registerAvRecording(long ssrc, long timestamp) {
        Trace.info(TAG, "register av recording:" + ssrc);
        if(!isInitialized()) {
            return false;
        } else {
            return ssrc == 0L ? localEngine.setLocalSsrc(timestamp) : channelEngine.registerAvRecording(ssrc, timestamp);
        }
    }

    /**
     * Routes by localChannelId, like setProtocolVersion.
     */
    public boolean takeSnapshot(long ssrc) {
        Trace.info(TAG, "take snapshot:" + ssrc);
        if(!isInitialized()) {
            return false;
        } else {
            return ssrc == localChannelId ? localEngine.isEncoderRunning() : channelEngine.takeSnapshot(ssrc);
        }
    }

    /**
     * Returns null when not initialized, so callers must check for it.
     */
    public ReceiverStats getReceiveStatistics(long ssrc) {
        Trace.debug(TAG, "get receive channel statistics:" + ssrc);
        return !isInitialized() ? null : channelEngine.getReceiveStatistics(ssrc);
    }

    public boolean isUsingHwEncoder() {
        Trace.info(TAG, "is using hw encoder?");
        return isInitialized() && localEngine.isEnabled();
    }

    public boolean isUsingHwDecoder(long ssrc) {
        Trace.info(TAG, "is using hw decoder:" + ssrc);
        return isInitialized() && channelEngine.isUsingHwDecoder(ssrc);
    }

    public boolean isUsingExternalCapturer() {
        Trace.info(TAG, "is using external video capturer?");
        return isInitialized() && localEngine.isMirror();
    }

    /**
     * While not initialized each capability getter returns a new 352x288@15, the same size as
     * CapabilityTable's fallback format 4.
     */
    public VideoCapability getRequestedCapability() {
        Trace.info(TAG, "requested capability");
        return !isInitialized() ? new VideoCapability(352, 288, 15) : localEngine.getRenderStats();
    }

    public VideoCapability getRealCapability() {
        Trace.debug(TAG, "real capability");
        return !isInitialized() ? new VideoCapability(352, 288, 15) : localEngine.getDecoderStats();
    }

    public VideoCapability getCameraCapability() {
        Trace.debug(TAG, "camera capability");
        return !isInitialized() ? new VideoCapability(352, 288, 15) : localEngine.getEncoderStats();
    }

    public boolean isCapturing() {
        Trace.info(TAG, "is capturing?");
        return isInitialized() && localEngine.isPaused();
    }

    public boolean isFrameFilterEnabled() {
        Trace.info(TAG, "frame filter?");
        return isInitialized() && localEngine.isStarted();
    }

    public int getFrameFilterFormat() {
        Trace.info(TAG, "frame filter format?");
        // Reports 13 when not initialized.
        return !isInitialized() ? 13 : localEngine.getState();
    }

    public boolean isFrontCameraPreviewMirror() {
        Trace.info(TAG, "is front camera preview mirror?");
        return isInitialized() && localEngine.isReady();
    }

    public boolean isFrontCameraTransportMirror() {
        Trace.info(TAG, "is front camera transport mirror?");
        return isInitialized() && localEngine.isBusy();
    }

    /**
     * Logs each time it finds the engine down; every gated method depends on this check.
     */
    private boolean isInitialized() {
        if (!initialized.get()) {
            Trace.info(TAG, "vie engine not initialized");
            return false;
        }
        return true;
    }
}
