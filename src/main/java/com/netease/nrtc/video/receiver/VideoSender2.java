/*
 * Takes frames from an attached video capturer, converts and optionally filters them, then
 * encodes, packs and passes them to a raw-data sink, and it can also draw them to a local preview
 * renderer. Capturer callbacks may arrive on any thread. Byte frames are copied into one of two
 * pooled buffers, and texture frames are posted, so native conversion, encoding and rendering run
 * on the single HandlerThread behind senderHandler. Setters called from other threads only record
 * new bitrate, fps, scale, crop or codec options under codecStateLock and raise dirty flags; the
 * next delivered frame reads those flags and re-registers the codec or reapplies the rate. Encoded
 * output returns through onEncoded, is moved onto the sender thread, numbered, packed and sent.
 * flush tears down capture, the native side, the thread, the renderers, the texture helper and the
 * EGL context, in that order.
 */
package com.netease.nrtc.video.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.netease.nrtc.base.HandlerHelper;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.thread.ThreadChecker;
import com.netease.nrtc.base.thread.ThreadUtils;
import com.netease.nrtc.engine.core.EngineGlobals;
import com.netease.nrtc.engine.core.RawDataCallback;
import com.netease.nrtc.monitor.MonitorCenter;
import com.netease.nrtc.sdk.common.VideoFrame;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.utility.bitrate.BitrateController;
import com.netease.nrtc.utility.display.DisplayUtils;
import com.netease.nrtc.video.FrameEncodedCallback;
import com.netease.nrtc.video.FrameRateController;
import com.netease.nrtc.video.VideoFrame2;
import com.netease.nrtc.video.VideoNative;
import com.netease.nrtc.video.VideoNativeHandler;
import com.netease.nrtc.video.capture.CameraCapturer;
import com.netease.nrtc.video.codec.CodecConfig;
import com.netease.nrtc.video.codec.CodecTypes;
import com.netease.nrtc.video.engine.HardwareCodecSelector;
import com.netease.nrtc.video.engine.VideoCallback;
import com.netease.nrtc.video.engine.VideoCapability;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.gl.EglBaseFactory;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;
import com.netease.nrtc.video.packet.FramePacker;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.video.render.NativeVideoRenderer;
import com.netease.nrtc.video.render.RenderCommon;
import com.netease.nrtc.video.render.RendererEvents;
import com.netease.nrtc.video.render.VideoRenderView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the encoded-frame callback, the native event listener and the renderer event target for
 * the VideoNative it owns, so every native notification comes back into this object.
 */
class VideoSender2 extends VideoSender implements FrameEncodedCallback, VideoNativeHandler.VideoNativeListener, RendererEvents {
    private Context context;
    private Handler senderHandler;
    private ThreadChecker threadUtil;
    private VideoNative videoNative;
    /**
     * Guards senderHandler. The post helpers hold it while they check for null and post, so flush
     * cannot quit and clear the handler between those two steps.
     */
    private final Object senderLock = new Object();
    private final Object profileLock = new Object();
    private final Object captureStateLock = new Object();
    /**
     * Last requested capture profile, guarded by profileLock. getRenderStats reports it, and
     * getDecoderStats falls back to it before any crop size is known.
     */
    private int profileWidth;
    private int profileHeight;
    private int profileFps;
    /**
     * Geometry of the last capture frame, guarded by captureStateLock and compared on each frame
     * to detect size or rotation changes.
     */
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    /**
     * Holds the frame rate the capturer reported with the latest frame. A change triggers
     * applyTargetFps, and the value also caps getTargetFps.
     */
    private int captureFormat;
    /**
     * Crop ratio selector set by setEncoderMode. 0 keeps the full frame, 1 to 5 pick the ratios
     * used in updateCropSize, and any other value only rounds the size down to multiples of 4.
     */
    private int fixedCropRatio = 0;
    /**
     * Encoder input size (after rotation) last seen on the sender thread. Any change sets
     * codecDirty.
     */
    private int cropWidth;
    private int cropHeight;
    /**
     * Starts true so the first byte frame computes a crop size. setEncoderMode sets it again.
     */
    private boolean cropDirty = true;
    private int protocolVersion = 2;
    /**
     * When true, the next frame performs a full registerCodec. It starts true so the first frame
     * sent registers the codec.
     */
    private boolean codecDirty = true;
    /**
     * Pending changes from setEncoderProfile, consumed on the sender thread. needRegisterCodec
     * only leads to setEncoderBitrate, needApplyFps to applyTargetFps, and needApplyScale to a QoS
     * re-registration.
     */
    private boolean needRegisterCodec;
    private boolean needApplyFps;
    private boolean needApplyScale;
    /**
     * Stays -1 until setEncodeOptions supplies a format; it is passed to HardwareCodecSelector
     * when choosing the encoder type.
     */
    private int codecFormat = -1;
    private boolean highProfile = false;
    /**
     * Copied into each packed frame's flags, and its bit 0 takes part in the key-frame rule in
     * sendEncodedFrame.
     */
    private int frameSeqFlags = 0;
    private int codecType = 1;
    private boolean codecSkipFrame = false;
    private int targetBitrate = 0;
    /**
     * Kept within (0, 1] by setEncoderProfile. It scales the crop size in QoS registrations and in
     * getDecoderStats.
     */
    private float scaleFactor = 1.0f;
    private final Object codecStateLock = new Object();
    /**
     * Size of the last byte frame the capturer handed in, reported by getEncoderStats.
     */
    private int inputWidth;
    private int inputHeight;
    private int inputRotation;
    /**
     * Crop result from updateCropSize, used as the conversion target size for byte frames.
     */
    private int outputWidth;
    private int outputHeight;
    /**
     * Grow-only copy target for encoded bytes, reused across frames on the sender thread.
     */
    private byte[] frameDataBuffer;
    /**
     * Conversion output and its mirrored twin, always reallocated together so both have the same
     * length.
     */
    private byte[] i420Buffer;
    private byte[] i420MirrorBuffer;
    /**
     * One frame object reused for every filter callback. The listener may rewrite its fields,
     * which are then read back.
     */
    private VideoFrame reusableFrame = new VideoFrame();
    private FrameRateController frameController;
    private boolean firstFrameReported = false;
    private boolean firstFilterReported = false;
    /**
     * The first two frames that reach the encode step while sending is enabled are not encoded.
     */
    private int skipFrameCount = 2;
    private RawDataCallback frameSink;
    private FramePacker frameFilter;
    /**
     * Reused holder for the latest encoded frame; only the sender thread touches it.
     */
    private VideoFrame2 encodedFrame = new VideoFrame2();
    private byte[] encodedBuffer;
    /**
     * Gates codec registration, encoding and the hand-off of encoded frames to the sink.
     */
    private boolean sendingEnabled;
    private final Object sendingLock;
    private boolean renderingEnabled;
    private final Object renderingLock;
    private long channelId;
    private final Object channelIdLock;
    /**
     * Device orientation in degrees, set by setOrientation and used in the byte-frame and render
     * rotations.
     */
    private int deviceOrientation;
    private final Object orientationLock;
    /**
     * Guarded by codecStateLock rather than orientationLock, as both setCaptureOrientation and
     * getCaptureOrientation use that lock.
     */
    private int captureOrientation;
    /**
     * Set only by the capturer observer callbacks and stopCapture. While true, attachCapturer and
     * a camera startCapture are refused.
     */
    private AtomicBoolean capturing;
    private EglBase eglContext;
    private final Object eglLock;
    private SurfaceTextureHelper surfaceTextureHelper;
    /**
     * Set through setSoftwareFallback. With no skip interval, a set h264 flag skips one encode and
     * is then cleared, and a set h265 flag suppresses encoding for as long as it stays set.
     */
    private AtomicBoolean h264SwFallbackFlag;
    private AtomicBoolean h265SwFallbackFlag;
    /**
     * -1 means no skip interval. Otherwise, only every n-th counted frame is considered for
     * encoding.
     */
    private int frameSkipInterval;
    /**
     * The statistics log period is 20 s times this multiplier, which grows after every second
     * logged round.
     */
    private int statsIntervalMultiplier;
    private int statsRound;
    private long statsStartTime;
    private long cameraInputFrames;
    private long dropByBufferCount;
    private long dropByFpsCount;
    private final Object statsLock;
    /**
     * Written by setMute and returned by isReady. Together with the capturer's mirror flag it
     * decides mirroring of the preview.
     */
    private volatile boolean autoRotate = true;
    /**
     * Written by setCameraMirror and returned by isBusy. Together with the capturer's mirror flag
     * it decides mirroring of the encoded stream.
     */
    private volatile boolean mirrorFlag = false;
    private long sendFrameCounter = 0;
    private VideoCallback sendListener;
    private IVideoCapturer videoCapturer;
    /**
     * True unless the attached capturer is a CameraCapturer. isMirror returns it, and when it is
     * true changeCaptureFormat and startCapture leave camera control alone.
     */
    private boolean isExternalCapturer = true;
    private final Object captureLock = new Object();
    /**
     * Returned by isStarted. When true, byte frames are converted into i420Buffer and offered to
     * the listener's frame filter.
     */
    private AtomicBoolean frameFilterEnabled = new AtomicBoolean(false);
    /**
     * Only 1 or 13 are accepted by setFrameFilterFormat, and 13 is the default. getState returns
     * it, and it is the conversion and filter format.
     */
    private AtomicInteger frameFilterFormat = new AtomicInteger(13);
    private AtomicInteger usedBufferCount = new AtomicInteger(0);
    /**
     * Byte-sized sequence number stamped on packed frames. sendEncodedFrame keeps it in the range
     * 0 to 126.
     */
    private byte encodedFrameCounter = 0;
    private long sentFrameCount = 0;
    /**
     * Two reusable byte-frame slots. A true entry in bufferInUse means the slot is free, not busy;
     * bufferLock guards the flags.
     */
    private byte[][] bufferPool = new byte[2][];
    private boolean[] bufferInUse = new boolean[2];
    private final Object bufferLock = new Object();
    /**
     * Native wrapper around videoRender, replaced on the sender thread whenever setupRenderer runs
     * its second phase.
     */
    private NativeVideoRenderer nativeRenderer;
    private IVideoRender videoRender;
    private final Object renderLock = new Object();
    /**
     * Facing reported by the last onCameraOpening. When set, startCapture uses it instead of its
     * front argument for a camera capturer.
     */
    private String cameraFacing;
    private final Object cameraFacingLock = new Object();
    private boolean mirrorEnabled;
    private int scalingType;

    /**
     * The only way to build an instance, because the constructor is private.
     */
    public static VideoSender2 create(Context context, RawDataCallback rawDataCallback, VideoCallback cb) {
        return new VideoSender2(context, rawDataCallback, cb);
    }

    /**
     * Returns the frame filter format (1 or 13), not any lifecycle state.
     */
    @Override
    public int getState() {
        return frameFilterFormat.get();
    }

    /**
     * Returns whether the frame filter is enabled.
     */
    @Override
    public boolean isStarted() {
        return frameFilterEnabled.get();
    }

    /**
     * Returns the capturing flag that the capturer observer maintains.
     */
    @Override
    public boolean isPaused() {
        return capturing.get();
    }

    /**
     * Returns the value last passed to setMute, which byte-frame delivery uses as the
     * preview-mirror condition.
     */
    @Override
    public boolean isReady() {
        return autoRotate;
    }

    /**
     * Returns the value last passed to setCameraMirror, which byte-frame delivery uses as the
     * encode-mirror condition.
     */
    @Override
    public boolean isBusy() {
        return mirrorFlag;
    }

    private int getDeviceOrientation() {
        synchronized (orientationLock) {
            return deviceOrientation;
        }
    }

    /**
     * Reads under codecStateLock to match setCaptureOrientation, which writes under the same lock.
     */
    private int getCaptureOrientation() {
        synchronized (codecStateLock) {
            return captureOrientation;
        }
    }

    public boolean isRenderingEnabled() {
        synchronized (renderingLock) {
            return renderingEnabled;
        }
    }

    /**
     * Reports the sending switch set by enableSending, not whether a capturer is running.
     */
    @Override
    public boolean isCapturing() {
        synchronized (sendingLock) {
            return sendingEnabled;
        }
    }

    private long getChannelId() {
        synchronized (channelIdLock) {
            return channelId;
        }
    }

    /**
     * Floors to a multiple of 4. For example, 721.5 / 4 = 180.375, which floors to 180, giving
     * 720; 1280 * 0.75 = 960 is kept as 960.
     */
    private int alignDown4(double x) {
        return ((int) Math.floor(x / 4)) * 4;
    }

    /**
     * Lets the posted Callable hand its result back to the blocked caller, because the anonymous
     * Runnable cannot assign a local variable.
     */
    private class BooleanHolder {
        public boolean value = false;
    }

    /**
     * Runs the callable inline when already on the sender thread, wrapping any exception in a
     * RuntimeException. Otherwise it posts the callable and blocks until it finishes. The result
     * is false when the handler is gone, the post is rejected, or the callable throws on the
     * sender thread, where the exception is swallowed.
     */
    private boolean callOnSenderThread(final Callable<Boolean> callable) {
        final BooleanHolder res = new BooleanHolder();
        boolean mask = false;
        final CountDownLatch waiter = new CountDownLatch(1);
        synchronized (senderLock) {
            if (senderHandler != null) {
                if (senderHandler.getLooper().getThread() == Thread.currentThread()) {
                    try {
                        return callable.call();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    mask = senderHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                res.value = callable.call();
                            } catch (Exception e) {
                            }

                            // Counted down even after a swallowed Exception, so the caller is
                            // released whenever the posted task ran.
                            waiter.countDown();
                        }
                    });
                }
            }
        }

        // The wait happens after senderLock is released. A posted task that itself calls a post
        // helper runs on the sender thread and takes senderLock, so waiting while holding the lock
        // would deadlock.
        if (mask) {
            ThreadUtils.awaitUninterruptibly(waiter);
        }

        return res.value;
    }

    /**
     * Same dispatch as callOnSenderThread without a result. When the handler is null, nothing runs
     * and the call returns at once.
     */
    private void runOnSenderThread(final Runnable runnable) {
        boolean mask = false;
        final CountDownLatch waiter = new CountDownLatch(1);
        synchronized (senderLock) {
            if (senderHandler != null) {
                if (senderHandler.getLooper().getThread() != Thread.currentThread()) {
                    mask = senderHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            runnable.run();
                            waiter.countDown();
                        }
                    });
                } else {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }

        if (mask) {
            ThreadUtils.awaitUninterruptibly(waiter);
        }
    }

    /**
     * Fire-and-forget dispatch. When already on the sender thread, the runnable has finished by
     * the time true is returned. False means the handler was cleared by flush or rejected the
     * post, and callers use it to release byte-frame slots or return texture frames.
     */
    private boolean postToSenderThread(Runnable runnable) {
        synchronized (senderLock) {
            if (senderHandler != null) {
                if (senderHandler.getLooper().getThread() == Thread.currentThread()) {
                    try {
                        runnable.run();
                        return true;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    return senderHandler.post(runnable);
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Lock objects and counters are set before the synchronized block, then the sender thread is
     * started and native setup runs on it before the constructor returns.
     */
    private VideoSender2(Context context, RawDataCallback rawDataCallback, VideoCallback cb) {
        sendingEnabled = false;
        sendingLock = new Object();
        renderingEnabled = false;
        renderingLock = new Object();
        channelIdLock = new Object();
        orientationLock = new Object();
        capturing = new AtomicBoolean(false);
        eglContext = null;
        eglLock = new Object();
        h264SwFallbackFlag = new AtomicBoolean(false);
        h265SwFallbackFlag = new AtomicBoolean(false);
        frameSkipInterval = -1;
        statsIntervalMultiplier = 1;
        statsRound = 0;
        statsStartTime = 0L;
        cameraInputFrames = 0L;
        dropByBufferCount = 0L;
        dropByFpsCount = 0L;
        statsLock = new Object();
        synchronized (senderLock) {
            this.context = context;
            frameSink = rawDataCallback;
            sendListener = cb;
            frameController = new FrameRateController();
            frameFilter = new FramePacker();
            HandlerThread thread = new HandlerThread("nrtc_video_tx", -8);
            thread.start();
            senderHandler = new Handler(thread.getLooper());
            threadUtil = new ThreadChecker();
            // All slots start free, because true marks a free slot.
            Arrays.fill(bufferInUse, true);
            videoNative = new VideoNative();
            // Blocks until VideoNative is initialised on the sender thread and wired back to this
            // object, so native calls made later always find it ready.
            runOnSenderThread(new Runnable() {
                @Override
                public void run() {
                    videoNative.init(0L);
                    videoNative.setEncodedCallback(VideoSender2.this);
                    videoNative.setHandler(new VideoNativeHandler(context, 0L, VideoSender2.this));
                    threadUtil.detachThread();
                }
            });
        }
    }

    /**
     * Does nothing for external capturers, and among attached capturers only a CameraCapturer is
     * asked to switch format. setEncoderParams calls it while holding profileLock.
     */
    private void changeCaptureFormat(int width, int height, int frameRate) {
        if (isMirror()) {
            return;
        }

        synchronized (captureLock) {
            if (videoCapturer == null) {
                Trace.error("VideoSender", "changeCaptureFormat : Capturer is null!");
            } else {
                if (videoCapturer instanceof CameraCapturer) {
                    ((CameraCapturer)videoCapturer).changeCaptureFormat(width, height, frameRate);
                }
            }
        }
    }

    /**
     * Computes outputWidth/outputHeight on the sender thread for byte frames. For 1280x720 with
     * ratio 2: fw=320, fh=180, landscape so 4:3; 320/4=80, 180/3=60, m=60, giving 240x180 units,
     * which is 960x720. With ratio 0, the input passes through unchanged.
     */
    private void updateCropSize(int width, int height) {
        int whrw = 0;
        int whrh = 0;
        if (fixedCropRatio == 0) {
            outputWidth = width;
            outputHeight = height;
        } else {
            // Works in units of 4 pixels so that every cropped side is a multiple of 4.
            int fw = width / 4;
            int fh = height / 4;
            // A square frame counts as portrait, because the comparison is greater-or-equal.
            boolean portraitMode = fh >= fw;
            switch (fixedCropRatio) {
                case 1:
                    whrw = portraitMode ? 9 : 16;
                    whrh = portraitMode ? 16 : 9;
                    break;
                case 2:
                    whrw = portraitMode ? 3 : 4;
                    whrh = portraitMode ? 4 : 3;
                    break;
                case 3:
                    whrw = portraitMode ? 2 : 3;
                    whrh = portraitMode ? 3 : 2;
                    break;
                case 4:
                    whrw = 1;
                    whrh = 1;
                    break;
                case 5:
                    whrw = portraitMode ? 10 : 16;
                    whrh = portraitMode ? 16 : 10;
                    break;
                default:
                    break;
            }


            // An unknown selector leaves the ratio at 0, so the size is only rounded down to
            // multiples of 4.
            if (whrw * whrh != 0) {
                fw /= whrw;
                fh /= whrh;

                // Takes the largest whole multiple of the ratio that fits both sides, so the crop
                // never exceeds the input.
                int m = Math.min(fh, fw);
                fw = m * whrw;
                fh = m * whrh;
            }

            outputWidth = fw * 4;
            outputHeight = fh * 4;

            // Very small inputs (a side under 4 pixels, or under one ratio step) would crop to
            // zero, so the full input is kept and reported as 1:1.
            if (outputWidth * outputHeight == 0) {
                outputWidth = width;
                outputHeight = height;
                whrw = 1;
                whrh = 1;
            }
        }

        Trace.info("VideoSender", "video crop size (" + width + "x" + height + "->" + outputWidth + "x" + outputHeight + "@" + whrw + ":" + whrh + ")");
        cropDirty = false;
    }

    /**
     * Runs on the sender thread for texture frames. The timestamp is made relative to
     * EngineGlobals.startTime. A nonzero code at the end, either -1 for a rate drop or a nonzero
     * result from processTextureFrame, returns the texture to the helper here.
     */
    private void deliverTextureFrame(int texId, int width, int height, float[] matrix, int rotation, int frameRate, long timeStamp, boolean mirror) {
        threadUtil.checkIsOnValidThread();
        final long frameTimeNs = timeStamp - EngineGlobals.startTime;
        // Every frame is reported to the controller before the drop decision, so its input-rate
        // figures include dropped frames.
        frameController.onFrame();
        int code;
        if (frameController.shouldDrop()) {
            synchronized (statsLock) {
                this.dropByFpsCount++;
                code = -1;
            }
        } else {
            synchronized (codecStateLock) {
                // Applies rate and bitrate changes that setEncoderProfile left pending, before
                // this frame is processed.
                if (needApplyFps) {
                    applyTargetFps();
                    needApplyFps = false;
                }

                if (needRegisterCodec) {
                    setEncoderBitrate(targetBitrate);
                    needRegisterCodec = false;
                }
            }

            float[] transformMatrix = matrix;
            // Mirroring is done by appending a horizontal flip to the texture transform, not by
            // copying pixels.
            if (mirror) {
                transformMatrix = RenderCommon.multiplyMatrices(matrix, RenderCommon.horizontalFlipMatrix());
            }

            int newFormat = 0;
            // In this path only a rate change sets newFormat; a size change is caught later
            // through the crop comparison.
            synchronized (captureStateLock) {
                if (frameWidth != width || frameHeight != height || frameRotation != rotation) {
                    frameWidth = width;
                    frameHeight = height;
                    frameRotation = rotation;
                }

                if (captureFormat != frameRate) {
                    captureFormat = frameRate;
                    newFormat = 1;
                }
            }

            // The first-frame notification is sent once per instance and shared with the
            // byte-frame path.
            if (!firstFrameReported) {
                if (sendListener != null) {
                    sendListener.onFirstFrameAvailable(channelId);
                }

                firstFrameReported = true;
                Trace.info("VideoSender", channelId, "onFirstFrameAvailable.");
            }

            int rwidth;
            int rheight;
            // A 90 or 270 degree rotation swaps the encoder size; for example, 640x480 at 90
            // becomes 480x640.
            if (rotation % 360 != 90 && rotation % 360 != 270) {
                rwidth = width;
                rheight = height;
            } else {
                rwidth = height;
                rheight = width;
            }

            boolean codecNeedReset = false;
            boolean qosReset = false;
            synchronized (codecStateLock) {
                if (cropWidth != rwidth || cropHeight != rheight) {
                    codecDirty = true;
                    cropWidth = rwidth;
                    cropHeight = rheight;
                }

                // The dirty flag is copied under the lock, so registration below runs without
                // holding codecStateLock across native calls made outside registerCodec.
                codecNeedReset = codecDirty;
                if (needApplyScale) {
                    qosReset = true;
                    needApplyScale = false;
                }
            }

            boolean isCapturing = isCapturing();
            boolean isRendering = isRenderingEnabled();
            // The codec is registered only while sending is enabled, so a preview-only session
            // never creates an encoder.
            if (isCapturing) {
                // Fallback chain: if the current type is a hardware-supported level, hardware
                // encoding is disabled and registration retried. If it still fails and the type is
                // 5, EngineGlobals.active is cleared and registration tried once more. Texture
                // frames register with active=true, so the shared EGL context is passed.
                if (codecNeedReset) {
                    code = registerCodec(false, true);
                    if (code != 0) {
                        if (isEnabled()) {
                            Trace.error("VideoSender", "register codec failed, fallback to sw!");
                            HardwareCodecSelector.setHwEncoderEnabled(false);
                            HardwareCodecSelector.setEncoderOverride(false);
                            code = registerCodec(false, true);
                            if (code != 0) {
                                Trace.error("VideoSender", "register codec failed again!");
                            }
                        }

                        if (code != 0 && isSoftwareCodecFallback()) {
                            EngineGlobals.active = false;
                            code = registerCodec(false, true);
                            if (code != 0) {
                                Trace.error("VideoSender", "register codec failed again!");
                            }
                        }
                    }

                    // Cleared even when every attempt failed, so registration is retried only
                    // after something marks the codec dirty again.
                    synchronized (codecStateLock) {
                        codecDirty = false;
                    }
                } else if (qosReset) {
                    code = registerCodec(true, true);
                    if (code != 0 && isEnabled()) {
                        Trace.error("VideoSender", "register codec by qos failed, fallback to sw!");
                        HardwareCodecSelector.setHwEncoderEnabled(false);
                        HardwareCodecSelector.setEncoderOverride(false);
                        code = registerCodec(true, true);
                        if (code != 0) {
                            Trace.error("VideoSender", "register codec by qos failed again!");
                        }
                    }
                } else if (newFormat != 0) {
                    applyTargetFps();
                }
            }

            // code is reused to carry the render rotation. For example, display 90 plus device 180
            // gives 270, and 360 - 270 = 90. It stays 0 when rendering is off.
            code = 0;
            if (isRendering) {
                code = (360 - (DisplayUtils.getDisplayRotation(context) + getDeviceOrientation()) % 360) % 360;
            }

            code = videoNative.processTextureFrame(texId, width, height, transformMatrix, rotation, frameTimeNs, isCapturing, isRendering, code);
        }

        if (code != 0)
            surfaceTextureHelper.returnTextureFrame();
    }

    /**
     * Runs on the sender thread and owns the bufferIndex slot from the observer. Every return path
     * shown frees that slot through releaseBufferIndex, including rate drops and failed
     * conversions.
     */
    private void deliverByteFrame(int bufferIndex, int dataSize, int width, int height, int format, int frameRate, int rotation, boolean mirror, long timeStamp) {
        threadUtil.checkIsOnValidThread();
        long cameraCaptureTimeUs = timeStamp - EngineGlobals.startTime;
        byte[] byteBuffer = bufferPool[bufferIndex];
        frameController.onFrame();
        if (frameController.shouldDrop()) {
            synchronized (statsLock) {
                dropByFpsCount++;
            }
        } else {
            synchronized (codecStateLock) {
                if (needApplyFps) {
                    applyTargetFps();
                    needApplyFps = false;
                }

                if (needRegisterCodec) {
                    setEncoderBitrate(targetBitrate);
                    needRegisterCodec = false;
                }
            }

            int deviceOrientation = getDeviceOrientation();
            int captureOrientation = getCaptureOrientation();
            boolean sizeChanged = false;
            boolean formatChanged = false;
            int frameRotationDeg;
            synchronized (captureStateLock) {
                if (frameWidth != width || frameHeight != height || frameRotation != rotation) {
                    sizeChanged = true;
                    frameWidth = width;
                    frameHeight = height;
                    frameRotation = rotation;
                }

                if (captureFormat != frameRate) {
                    formatChanged = true;
                    captureFormat = frameRate;
                }

                // Mirrored frames subtract the device orientation, with 360 added to stay
                // non-negative, while others add it. For example, rotation 270 with device 90
                // gives 180 when mirrored and 0 otherwise, after the modulo below.
                frameRotationDeg = mirror ? rotation + 360 - deviceOrientation : deviceOrientation + rotation;
            }

            frameRotationDeg %= 360;
            // Preview and encode mirroring are switched separately. When exactly one of them
            // applies, maybeDualInput tells the filter that a mirrored and an unmirrored variant
            // may both be needed.
            boolean previewMirror = mirror && isReady();
            boolean encodeMirror = mirror && isBusy();
            boolean bothMirror = previewMirror && encodeMirror;
            boolean maybeDualInput = previewMirror != encodeMirror;
            boolean filterEnabled = isStarted();
            int state = getState();
            // A pending crop-mode change forces the crop to be recomputed even when the frame
            // geometry is unchanged.
            synchronized (codecStateLock) {
                if (cropDirty) {
                    sizeChanged = true;
                }
            }

            if (sizeChanged) {
                // The crop is computed from the raw frame size, before any rotation.
                outputWidth = frameWidth;
                outputHeight = frameHeight;
                updateCropSize(outputWidth, outputHeight);
            }

            // Extra turn for 90/270 frames: 90 when both outputs are mirrored, otherwise 270.
            // Conversion then uses (frameRotationDeg + extra) % 360, so 90 + 270 gives 0, while 90
            // + 90 gives 180.
            int frameRotationm90270 = 0;
            if (frameRotationDeg == 90 || frameRotationDeg == 270) {
                if (bothMirror) {
                    frameRotationm90270 = 90;
                } else {
                    frameRotationm90270 = 270;
                }
            }

            int dataEncodingWidth = outputWidth;
            int dataEncodingHeight = outputHeight;
            // Sized for a square of the longer side, so the same buffer fits the frame in either
            // orientation.
            int maxBoundaryLength = Math.max(dataEncodingWidth, dataEncodingHeight);
            int maxBoundaryCount = DisplayUtils.calculateFrameSize(state, maxBoundaryLength, maxBoundaryLength);
            if (i420Buffer == null || maxBoundaryCount > i420Buffer.length) {
                i420Buffer = new byte[maxBoundaryCount];
                i420MirrorBuffer = new byte[maxBoundaryCount];
            }
            // The output buffer is passed only when filtering is on; without filtering, null is
            // passed.
            int ret = this.videoNative.convertFrame(byteBuffer, dataSize, format, width, height, (frameRotationDeg + frameRotationm90270) % 360, bothMirror, dataEncodingWidth, dataEncodingHeight, filterEnabled ? i420Buffer : null, state);
            if (ret == 0) {
                if (!firstFrameReported) {
                    if (sendListener != null) {
                        sendListener.onFirstFrameAvailable(channelId);
                    }
                    firstFrameReported = true;
                    Trace.info("VideoSender", channelId, "onFirstFrameAvailable.");
                }
                // Unless both outputs are mirrored, the extra turn is inverted for later stages:
                // 270 becomes 90, and 0 stays 0.
                if (!bothMirror) {
                    frameRotationm90270 = (360 - frameRotationm90270) % 360;
                }
                int frameFormat = filterEnabled ? state : 1;
                boolean singleInput;
                boolean dualInput;
                // The listener may rewrite the data, size, rotation and format, and may set
                // dualInput to say that it also filled the mirror buffer. If the listener returns
                // false, or the filtered delivery fails, the frame is dropped.
                if (filterEnabled) {
                    if (sendListener != null) {
                        reusableFrame.data = i420Buffer;
                        reusableFrame.dataMirror = i420MirrorBuffer;
                        reusableFrame.dualInput = false;
                        reusableFrame.width = dataEncodingWidth;
                        reusableFrame.height = dataEncodingHeight;
                        reusableFrame.dataLen = maxBoundaryCount;
                        reusableFrame.rotation = frameRotationm90270;
                        reusableFrame.format = frameFormat;
                        boolean code = sendListener.onVideoFrameFilter(reusableFrame, maybeDualInput);
                        if (!firstFilterReported) {
                            firstFilterReported = true;
                            Trace.info("VideoSender", channelId, "report first frame filter[maybeDualInput: " + maybeDualInput + ", dualInput:" + reusableFrame.dualInput + "]");
                        }

                        if (code) {
                            int dataLen = reusableFrame.dataLen;
                            dataEncodingWidth = reusableFrame.width;
                            dataEncodingHeight = reusableFrame.height;
                            frameRotationm90270 = reusableFrame.rotation;
                            dualInput = reusableFrame.dualInput;
                            singleInput = !reusableFrame.dualInput;
                            int filteredFormat = reusableFrame.format;
                            code = this.videoNative.deliverFilteredFrame(i420Buffer, singleInput ? null : i420MirrorBuffer, filteredFormat, dataLen, dataEncodingWidth, dataEncodingHeight, false, frameRotationm90270) == 0;
                        } else {
                            singleInput = maybeDualInput;
                            dualInput = false;
                        }

                        if (!code) {
                            releaseBufferIndex(bufferIndex);
                            return;
                        }
                    } else {
                        singleInput = maybeDualInput;
                        dualInput = false;
                    }
                } else {
                    // Without filtering, deliverFilteredFrame is called with no buffers and the
                    // flag true; a nonzero result drops the frame.
                    if (this.videoNative.deliverFilteredFrame(null, null, 0, 0, 0, 0, true, frameRotationm90270) != 0) {
                        releaseBufferIndex(bufferIndex);
                        return;
                    }
                    singleInput = maybeDualInput;
                    dualInput = false;
                }

                // For example, capture orientation 0, device 90 and extra 90 give encodeRotation
                // 90, reverseRotation 270 and finalRotation 180, so the sides are not swapped.
                int encodeRotation = (captureOrientation + deviceOrientation) % 360;
                int reverseRotation = (360 - encodeRotation) % 360;
                int finalRotation = (frameRotationm90270 + encodeRotation) % 360;
                if (finalRotation == 90 || finalRotation == 270) {
                    int swap = dataEncodingHeight;
                    dataEncodingHeight = dataEncodingWidth;
                    dataEncodingWidth = swap;
                }

                boolean codecNeedReset;
                boolean qosReset = false;
                synchronized (codecStateLock) {
                    // Change detection uses the size after filtering and rotation, so a size
                    // change made by the listener also triggers codec re-registration.
                    if (cropWidth != dataEncodingWidth || cropHeight != dataEncodingHeight) {
                        codecDirty = true;
                        cropWidth = dataEncodingWidth;
                        cropHeight = dataEncodingHeight;
                    }

                    codecNeedReset = codecDirty;
                    if (needApplyScale) {
                        needApplyScale = false;
                        qosReset = true;
                    }
                }

                if (isCapturing()) {
                    if (codecNeedReset) {
                        // Byte frames register with active=false, so no shared EGL context is
                        // handed to the encoder.
                        registerCodecSafe(false, false);
                        synchronized (codecStateLock) {
                            codecDirty = false;
                        }
                    } else if (qosReset) {
                        registerCodecSafe(true, false);
                    } else if (formatChanged) {
                        applyTargetFps();
                    }

                    // sendFrameCounter does not advance for these skipped frames, so interval
                    // counting starts after them.
                    if (skipFrameCount > 0) {
                        --skipFrameCount;
                    } else {
                        sendFrameCounter++;
                        // With an interval of 3, only the 3rd, 6th, 9th and later counted frames
                        // pass. With -1, every frame passes.
                        if (frameSkipInterval != -1 && sendFrameCounter % frameSkipInterval == 0L || frameSkipInterval == -1) {
                            // With an interval set, both fallback flags are ignored. Without one,
                            // a set h264 flag costs exactly one frame and is then cleared, while a
                            // set h265 flag blocks every encode.
                            if (h264SwFallbackFlag.get() && frameSkipInterval == -1) {
                                h264SwFallbackFlag.set(false);
                            } else if (!h265SwFallbackFlag.get() || frameSkipInterval != -1) {
                                // Mirrored encode variants are requested only when the encoded
                                // stream is mirrored and its two variants could differ.
                                boolean encodeSingle = encodeMirror && maybeDualInput && singleInput;
                                boolean encodeDual = encodeMirror && maybeDualInput && dualInput;
                                this.videoNative.encodeFrame(encodeDual, cameraCaptureTimeUs, encodeRotation, reverseRotation, encodeSingle);
                            }
                        }
                    }
                }

                // Rendering happens whether or not sending is enabled. The render rotation uses
                // the same formula as the texture path.
                if (isRenderingEnabled()) {
                    int renderRotation = (360 - (DisplayUtils.getDisplayRotation(context) + deviceOrientation) % 360) % 360;
                    boolean renderSingle = previewMirror && maybeDualInput && singleInput;
                    boolean renderDual = previewMirror && maybeDualInput && dualInput;
                    this.videoNative.renderFrame(renderDual, renderRotation, renderSingle);
                }
            }
        }
        releaseBufferIndex(bufferIndex);
    }

    /**
     * Takes the lower of the capturer-reported rate and the controller target; for example,
     * capturer 30 and target 15 give 15. Before any frame, captureFormat is 0, so the result is at
     * most 0.
     */
    private int getTargetFps() {
        int methodCapture = frameController.getTargetFps();
        synchronized (captureStateLock) {
            return Math.min(captureFormat, methodCapture);
        }
    }

    private void applyTargetFps() {
        threadUtil.checkIsOnValidThread();
        int fps = getTargetFps();
        synchronized (codecStateLock) {
            videoNative.setFrameRate((float)fps);
        }
    }

    /**
     * Runs on the sender thread. rewind and limit make the copy start at byte 0 and stop at size.
     * The frame fields are always updated, but the frame is sent only while sending is enabled.
     */
    private void handleEncodedFrame(ByteBuffer buffer, int size, int width, int height, byte type, byte layer, long tsUs, int bits) {
        threadUtil.checkIsOnValidThread();
        if (frameDataBuffer == null || frameDataBuffer.length < size) {
            frameDataBuffer = new byte[size];
        }

        ((Buffer) buffer).rewind();
        ((Buffer) buffer).limit(size);
        buffer.get(frameDataBuffer, 0, size);
        encodedFrame.width = width;
        encodedFrame.height = height;
        encodedFrame.dataLen = size;
        encodedFrame.data = frameDataBuffer;
        encodedFrame.frameType = type;
        encodedFrame.layer = layer;
        encodedFrame.timestamp = tsUs;
        encodedFrame.rotation = bits;
        if (isCapturing()) {
            sendEncodedFrame();
        }

    }

    private void sendEncodedFrame() {
        threadUtil.checkIsOnValidThread();
        // Only frames of type 1 advance the sequence. Reaching 127 resets it to 0, so the stamped
        // values run from 0 to 126.
        if (encodedFrame.frameType == 1) {
            encodedFrameCounter++;
            if (encodedFrameCounter == Byte.MAX_VALUE) {
                encodedFrameCounter = 0;
            }
        }

        encodedFrame.seq = encodedFrameCounter;
        encodedFrame.flags = frameSeqFlags;
        encodedFrame.keyFrame = false;
        // The && operators bind first: a frame is marked key if it has type 1, or if the protocol
        // is at least 1, bit 0 of the flags is set and the layer is 0 or 1.
        if (encodedFrame.frameType == 1 || protocolVersion >= 1 && (frameSeqFlags & 1) != 0 && (encodedFrame.layer == 0 || encodedFrame.layer == 1)) {
            encodedFrame.keyFrame = true;
        }

        // 24 extra bytes for the packet header
        if (encodedBuffer == null || encodedBuffer.length < encodedFrame.dataLen + 24) {
            encodedBuffer = new byte[encodedFrame.dataLen + 24];
        }

        // pack returns the number of bytes written into encodedBuffer. The sink receives 2 for key
        // frames and 0 otherwise, and only handed-off frames are counted.
        int length = frameFilter.pack(encodedFrame, encodedBuffer, protocolVersion);
        if (frameSink != null) {
            frameSink.onSend(encodedBuffer, length, encodedFrame.keyFrame ? 2 : 0);
            sentFrameCount++;
        }

    }

    private void setEncoderBitrate(int bitrate) {
        threadUtil.checkIsOnValidThread();
        synchronized (codecStateLock) {
            videoNative.setBitrate(bitrate);
        }
    }

    /**
     * Blocks until the SSRC is set natively on the sender thread. It returns false after flush,
     * because the handler is gone.
     */
    @Override
    public boolean setLocalSsrc(final long ssrc) {
        return this.callOnSenderThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return videoNative.setSsrc(ssrc);
            }
        });
    }

    /**
     * Codec type 5 is the condition for the last retry in the fallback chain, which clears
     * EngineGlobals.active.
     */
    private boolean isSoftwareCodecFallback() {
        synchronized (codecStateLock) {
            return codecType == 5;
        }
    }

    /**
     * Picks the encoder type afresh on every call, so fallback changes to HardwareCodecSelector or
     * EngineGlobals.active alter the next attempt. A QoS call scales the crop size and keeps the
     * bitrate; a full call resets the scale to 1 and takes a new bitrate from BitrateController
     * for that size and fps.
     */
    private int registerCodec(boolean fromQos, boolean active) {
        threadUtil.checkIsOnValidThread();
        Trace.info("VideoSender", "register codec, from qos: " + fromQos);

        final int fps = getTargetFps();
        EglBase.Context sharedContext = null;
        if (active) {
            if (this.eglContext != null) {
                sharedContext = this.eglContext.getEglBaseContext();
            }
        }
        // The shared EGL context is set before every registration, and it is null for byte frames
        // or when no EGL context exists.
        this.videoNative.setSharedContext(sharedContext);

        int code;
        synchronized (codecStateLock) {
            int width = cropWidth;
            int height = cropHeight;

            if (fromQos) {
                // For example, crop 1280x720 at scale 0.75 gives 960x540, and at 0.5 gives
                // 640x360.
                width = this.alignDown4(width * scaleFactor);
                height = this.alignDown4(height * scaleFactor);
            } else {
                this.scaleFactor = 1.0F;
                BitrateController.getInstance().update(width, height, fps);
                this.targetBitrate = BitrateController.getInstance().getBitrate();
            }

            codecType = HardwareCodecSelector.chooseEncoderType(context, codecFormat, width, height, EngineGlobals.active);
            int encodeMode = HardwareCodecSelector.getEncodeMode();
            String codecConfig = "";
            // The serialized CodecConfig is sent only for codec type 1 with protocol version 1 or
            // above; every other case sends an empty string.
            if (protocolVersion >= 1 && codecType == 1) {
                CodecConfig config = new CodecConfig();
                config.type = 1;
                config.frameRate = fps;
                config.layers = 1;
                config.skipFrame = codecSkipFrame && HardwareCodecSelector.getLevelForResolution(height, width) >= 4;
                codecConfig = config.serialize();
            }

            Trace.info("VideoSender", "register codec:" + CodecTypes.getName(codecType) + "@" + width + "x" + height + "@" + fps + "@" + targetBitrate / 1000 + "kbps@" + encodeMode);
            code = this.videoNative.registerCodec(codecType, width, height, fps, this.targetBitrate, 10485760, encodeMode, highProfile, codecConfig);
            // All pending flags are cleared, because this registration already applies the current
            // bitrate, fps and scale.
            this.needRegisterCodec = false;
            this.needApplyFps = false;
            this.needApplyScale = false;
        }

        // The listener hears the chosen codec type after every attempt, whether it succeeded or
        // failed.
        if (this.sendListener != null) {
            this.sendListener.onCodecChanged(this.codecType);
        }

        return code;
    }

    /**
     * Byte-frame variant of the registration fallback chain used in the texture path. Its final
     * result code is discarded.
     */
    private void registerCodecSafe(boolean fromQos, boolean active) {
        Trace.info("VideoSender", "register codec safe");
        int code = this.registerCodec(fromQos, active);
        if (code != 0) {
            if (isEnabled()) {
                Trace.error("VideoSender", "register codec failed, fallback to sw!");
                HardwareCodecSelector.setHwEncoderEnabled(false);
                HardwareCodecSelector.setEncoderOverride(false);
                code = this.registerCodec(fromQos, active);
                if (code != 0) {
                    Trace.error("VideoSender", "register codec failed again!");
                }
            }

            if (code != 0 && this.isSoftwareCodecFallback()) {
                EngineGlobals.active = false;
                code = this.registerCodec(fromQos, active);
                if (code != 0) {
                    Trace.error("VideoSender", "register codec failed again!");
                }
            }
        }

    }

    /**
     * Puts the statistics log period back to 20 s; setEncoderParams calls it after a profile
     * change.
     */
    private void resetStatsMultiplier() {
        synchronized (statsLock) {
            statsIntervalMultiplier = 1;
        }
    }

    /**
     * Called on the capturer thread after each byte frame is queued. Periods grow to 20, 20, 40,
     * 40, 60 s and so on. The fps figure is rounded: 599 frames over 20000 ms gives (599000 +
     * 10000) / 20000 = 30. All counters restart after each logged round.
     */
    private void logCameraStatistics() {
        synchronized (statsLock) {
            long now = SystemClock.elapsedRealtime();
            long deltaMs = now - statsStartTime;
            if (deltaMs >= 20000 * statsIntervalMultiplier) {
                int requestFps;
                synchronized (profileLock) {
                    requestFps = profileFps;
                }

                int actualFps = (int)((cameraInputFrames * 1000L + deltaMs / 2L) / deltaMs);
                int input = frameController.getInputFps();
                int output = frameController.getOutputFps();
                Trace.info("VideoSender", "Camera input:" + cameraInputFrames + ", dropByBuffer:" + dropByBufferCount + ", dropByFPS:" + dropByFpsCount);
                Trace.info("VideoSender", "Camera Fps:" + actualFps + ", Controller In:" + input + ", Controller Out:" + output);
                Trace.info("VideoSender", "Request Fps:" + requestFps + ", Target Fps:" + getTargetFps());
                ++statsRound;
                if (statsRound % 2 == 0) {
                    ++statsIntervalMultiplier;
                }

                cameraInputFrames = 0L;
                dropByFpsCount = 0L;
                dropByBufferCount = 0L;
                statsStartTime = SystemClock.elapsedRealtime();
            }

        }
    }

    /**
     * Returns the first free slot and marks it busy, or -1 when both are busy, which the observer
     * counts as a buffer drop.
     */
    private int acquireBufferIndex() {
        synchronized (bufferLock) {
            int msg = 0;
            while(msg < 2) {
                if (bufferInUse[msg]) {
                    bufferInUse[msg] = false;
                    return msg;
                }

                ++msg;
            }

            return -1;
        }
    }

    /**
     * Out-of-range indices, including -1, are ignored, so a failed acquire can be released without
     * harm.
     */
    private void releaseBufferIndex(int bufferIndex) {
        synchronized (bufferLock) {
            if (bufferIndex >= 0 && bufferIndex < 2) {
                bufferInUse[bufferIndex] = true;
            }

        }
    }

    /**
     * Returns -1 when the capturer flag is set or the capturer is null. The texture helper is
     * created only once, using the EGL context current at that moment, and is handed to the native
     * side on the sender thread before this returns.
     */
    @Override
    public int attachCapturer(IVideoCapturer capturer) {
        synchronized (captureLock) {
            if (!isPaused() && capturer != null) {
                videoCapturer = capturer;
                videoCapturer.registerObserver(capturerObserver);
                if (surfaceTextureHelper == null) {
                    surfaceTextureHelper = SurfaceTextureHelper.create("VideoCapturer", eglContext == null ? null : eglContext.getEglBaseContext());
                    runOnSenderThread(new Runnable() {
                        @Override
                        public void run() {
                            videoNative.setSurfaceTextureHelper(surfaceTextureHelper);
                        }
                    });
                }

                isExternalCapturer = !CameraCapturer.class.isInstance(capturer);
                if (isExternalCapturer) {
                    MonitorCenter.record(MonitorCenter.EXTERNAL_CAPTURE);
                }

                return 0;
            } else {
                Trace.error("VideoSender", "video capturer is capturing, please stop preview before set a new one!");
                return -1;
            }
        }
    }

    /**
     * A camera capturer is stopped first, and any exception is logged. The capturer is then told
     * to stop and its observer is detached. The capturing flag is cleared even when no capturer is
     * attached.
     */
    @Override
    public void stopCapture() {
        Trace.info("VideoSender", "stop");
        synchronized (captureLock) {
            if (videoCapturer == null) {
                Trace.error("VideoSender", "stopSend : capturer is null, may not set or has stopped");
            } else {
                if (videoCapturer instanceof CameraCapturer) {
                    try {
                        ((CameraCapturer)videoCapturer).stopCapture();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Trace.error("VideoSender", "stop video capture error: " + e.getMessage());
                    }
                }

                videoCapturer.onStop();
                videoCapturer.registerObserver(null);
            }

            capturing.compareAndSet(true, false);
        }
    }

    /**
     * Releases any previous EGL wrapper and creates a new one from the given context; it always
     * returns true. The texture helper and renderer pick up the context only when they are created
     * later.
     */
    @Override
    public boolean setEglContext(EglBase.Context context) {
        Trace.info("VideoSender", "set shared egl context " + context);
        synchronized (eglLock) {
            if (eglContext != null) {
                eglContext.release();
            }

            eglContext = EglBaseFactory.create(context);
            return true;
        }
    }

    /**
     * Queues videoNative.start on the sender thread without waiting for it.
     */
    @Override
    public void requestKeyFrame() {
        postToSenderThread(new Runnable() {
            @Override
            public void run() {
                videoNative.start();
            }
        });
    }

    /**
     * Recomputes the encoder type for the current crop size. If it differs from the active type,
     * the codec is marked dirty so the next frame re-registers it.
     */
    @Override
    public void stop() {
        synchronized (codecStateLock) {
            int expectedType = HardwareCodecSelector.chooseEncoderType(context, codecFormat, cropWidth, cropHeight, EngineGlobals.active);
            if (codecType != expectedType) {
                codecDirty = true;
                Trace.info("VideoSender", "reset video codec");
            }

        }
    }

    /**
     * Teardown order matters. Capture stops first, native rendering and encoding are released on
     * the still-running thread, and then the handler is quit and cleared, so later post helpers
     * return false. Renderers, the texture helper and the EGL context are released after that.
     */
    @Override
    public void flush() {
        Trace.info("VideoSender", "dispose");
        stopCapture();
        runOnSenderThread(new Runnable() {
            @Override
            public void run() {
                videoNative.setRenderer(0L);
                videoNative.release();
            }
        });
        synchronized (senderLock) {
            HandlerHelper.quit(senderHandler);
            senderHandler = null;
        }

        synchronized (renderLock) {
            if (nativeRenderer != null) {
                nativeRenderer.dispose();
                nativeRenderer = null;
            }

            if (videoRender != null) {
                videoRender.release();
                videoRender = null;
            }
        }

        synchronized (captureLock) {
            if (surfaceTextureHelper != null) {
                surfaceTextureHelper.dispose();
                surfaceTextureHelper = null;
            }
        }

        synchronized (eglLock) {
            if (eglContext != null) {
                eglContext.release();
                eglContext = null;
            }
        }

        Trace.info("VideoSender", "statistics -> (send:" + sentFrameCount + ")");
    }

    /**
     * The observer is registered and onStart is called even for external capturers, which return
     * immediately afterwards. A camera capturer is refused while the capturing flag is set. If
     * init or start throws, the capturer is stopped and the listener hears false; otherwise the
     * rate controller and statistics clock are reset.
     */
    @Override
    public void startCapture(boolean front, int width, int height, int fps) {
        if (videoCapturer == null) {
            Trace.error("VideoSender", "start failed, capturer has not set yet!");
            return;
        }

        videoCapturer.registerObserver(capturerObserver);
        videoCapturer.onStart();
        if (isMirror()) {
            return;
        }

        CameraCapturer cameraCapturer = null;
        synchronized (captureLock) {
            if (videoCapturer instanceof CameraCapturer) {
                cameraCapturer = (CameraCapturer)videoCapturer;
            }

            if (cameraCapturer != null && isPaused()) {
                Trace.error("VideoSender", "startSend : Capturer is running!");
                return;
            }
        }

        // A camera's facing from the last onCameraOpening overrides the front argument, so a
        // camera that was switched reopens on the same side.
        boolean useFront = cameraFacing != null && cameraCapturer != null ? CameraCapturer.isFrontCamera(cameraFacing) : front;

        Trace.info("VideoSender", "start : " + (useFront ? "front" : "back") + width + "x" + height + "@" + fps);

        synchronized (profileLock) {
            profileWidth = width;
            profileHeight = height;
            profileFps = fps;
        }

        synchronized (captureLock) {
            boolean captureStarted = true;
            if (cameraCapturer != null) {
                try {
                    cameraCapturer.init(context, useFront, surfaceTextureHelper, cameraEventListener, cameraSwitchListener);
                    cameraCapturer.startCapture(width, height, fps);
                } catch (Exception e) {
                    cameraCapturer.onStop();
                    Trace.error("VideoSender", e.getMessage());
                    captureStarted = false;
                }
            }

            if (!captureStarted) {
                if (sendListener != null) {
                    sendListener.onCapturerStarted(false);
                }

                return;
            }
        }

        frameController.setFrameRate(fps);
        synchronized (statsLock) {
            statsStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Out-of-range values are corrected: a scale of 1.5 or 0 becomes 1.0, and fps 60 becomes 30.
     * Non-positive bitrate or fps values are ignored. The controller rate changes at once, but the
     * native rate, bitrate and scale are applied on the next frame.
     */
    @Override
    public void setEncoderProfile(int bitrate, int fps, float scale) {
        Trace.warn("VideoSender", "update video encoder profile:" + bitrate + " bps, fps:" + fps + ", scale:" + scale);
        if (scale > 1.0F || scale <= 0.0F) {
            scale = 1.0F;
        }

        if (fps > 30) {
            fps = 30;
        }

        synchronized (codecStateLock) {
            // A bitrate change only leads to setEncoderBitrate on the next frame, not to a full
            // registration.
            if (bitrate > 0 && bitrate != targetBitrate) {
                targetBitrate = bitrate;
                needRegisterCodec = true;
            }

            if (fps > 0 && fps != getTargetFps()) {
                frameController.setFrameRate(fps);
                needApplyFps = true;
            }

            if (scale != scaleFactor) {
                scaleFactor = scale;
                needApplyScale = true;
            }

        }
    }

    /**
     * Any change to format, profile or frame skipping marks the codec dirty, so the next frame
     * performs a full registration.
     */
    @Override
    public void setEncodeOptions(int format, boolean highProfile, boolean skipFrame) {
        synchronized (codecStateLock) {
            if (codecFormat != format || this.highProfile != highProfile || codecSkipFrame != skipFrame) {
                codecFormat = format;
                this.highProfile = highProfile;
                codecSkipFrame = skipFrame;
                codecDirty = true;
            }
            Trace.info("VideoSender", "set codec -> format:" + format + ", highProfile:" + highProfile + ", skipFrame:" + skipFrame);
        }
    }

    @Override
    public void onSnapshotResult(long id, boolean success, String message) {
        if (sendListener != null) {
            sendListener.onSnapshotResult(getChannelId(), success, message);
        }
    }

    @Override
    public void enableSending(boolean enable) {
        synchronized (sendingLock) {
            Trace.info("VideoSender", " enable sending -> " + enable);
            sendingEnabled = enable;
        }
    }

    @Override
    public void enableLoopback(boolean enable) {
        synchronized (renderingLock) {
            Trace.info("VideoSender", " enable rending -> " + enable);
            renderingEnabled = enable;
        }
    }

    /**
     * Works in two phases. Under renderLock the view is attached to the session (only when a
     * channel id is known), initialised and configured. Then, on the sender thread, a new native
     * wrapper is bound. A render that is already attached and configured returns early and skips
     * the second phase; a null render skips straight to clearing.
     */
    @Override
    public boolean setupRenderer(IVideoRender render, boolean mirror, int scalingType) {
        Trace.info("VideoSender", "setup renderer");
        synchronized (renderLock) {
            if (render != null) {
                mirrorEnabled = mirror;
                this.scalingType = scalingType;
                if (!render.isAttachedToSession()) {
                    if (getChannelId() != 0L && !render.attachToSession(getChannelId())) {
                        Trace.error("VideoSender", getChannelId(), "try attachToSession id error");
                        return false;
                    }
                    // A different internal view is initialised with the shared EGL context and
                    // this object as its event target. An external renderer must initialise
                    // successfully before it replaces the previous one.
                    if (render != videoRender) {
                        if (!render.isExternalRender()) {
                            if (videoRender != null) {
                                videoRender.release();
                                videoRender = null;
                            }
                            VideoRenderView videoRenderView = (VideoRenderView) render;
                            videoRenderView.init(eglContext != null ? eglContext.getEglBaseContext() : null, this);
                            videoRenderView.setMirror(mirror);
                            videoRenderView.setScalingType(DisplayUtils.toScalingType(scalingType));
                            videoRenderView.refreshLayout();
                        } else {
                            if (!render.initialize()) {
                                Trace.error("VideoSender", getChannelId(), "renderer init error");
                                return false;
                            }
                            if (videoRender != null) {
                                videoRender.release();
                                videoRender = null;
                            }
                        }
                        videoRender = render;
                    } else {
                        if (render.isExternalRender()) {
                            Trace.info("VideoSender", "setup renderer done");
                            return true;
                        }

                        ((VideoRenderView) videoRender).setMirror(mirror);
                        ((VideoRenderView) videoRender).setScalingType(DisplayUtils.toScalingType(scalingType));
                        ((VideoRenderView) videoRender).refreshLayout();
                    }
                } else {
                    // A render that is already attached is accepted only if a renderer is already
                    // set and the render is attached to this channel; otherwise a RuntimeException
                    // is thrown.
                    if (videoRender == null) {
                        Trace.info("VideoSender", "setup renderer error: the renderer already attached a user");
                        throw new RuntimeException("the renderer already attached a user");
                    }

                    if (render.getAttachedSession() != getChannelId()) {
                        Trace.info("VideoSender", "setup renderer error: a renderer already exists");
                        throw new RuntimeException("A renderer already exists");
                    }

                    if (!render.isExternalRender()) {
                        VideoRenderView videoRenderView = (VideoRenderView) render;
                        videoRenderView.setMirror(mirror);
                        videoRenderView.setScalingType(DisplayUtils.toScalingType(scalingType));
                        videoRenderView.refreshLayout();
                        Trace.info("VideoSender", "setup renderer done");
                        return true;
                    } else {
                        Trace.info("VideoSender", "setup renderer done");
                        return true;
                    }
                }
            }
        }

        // Blocks until the native side is updated. Passing null detaches and frees everything;
        // otherwise the native side is switched to a new wrapper before the previous one is
        // disposed.
        runOnSenderThread(new Runnable() {
            @Override
            public void run() {
                synchronized (renderLock) {
                    if (render == null) {
                        videoNative.setRenderer(0L);
                        if (videoRender != null) {
                            videoRender.release();
                            videoRender = null;
                        }

                        if (nativeRenderer != null) {
                            nativeRenderer.dispose();
                            nativeRenderer = null;
                        }
                    }

                    if (videoRender != null) {
                        NativeVideoRenderer previous = nativeRenderer;
                        nativeRenderer = new NativeVideoRenderer(videoRender);
                        videoNative.setRenderer(nativeRenderer.nativeHandle);
                        if (previous != null) {
                            previous.dispose();
                        }
                    }

                    Trace.info("VideoSender", getChannelId(), "setup renderer on sender thread done");
                }
            }
        });
        return true;
    }

    /**
     * Returns whether the attached capturer is external, meaning not a CameraCapturer.
     */
    @Override
    public boolean isMirror() {
        synchronized (captureLock) {
            return isExternalCapturer;
        }
    }

    @Override
    public VideoCapability getEncoderStats() {
        return new VideoCapability(inputWidth, inputHeight, inputRotation);
    }

    /**
     * Reports the scaled crop size; for example, 1280x720 at scale 0.5 gives 640x360. Before any
     * crop is known it falls back to the requested profile. The fps is the controller's output
     * rate.
     */
    @Override
    public VideoCapability getDecoderStats() {
        int currentWidth;
        int currentHeight;
        synchronized (codecStateLock) {
            if (cropWidth * cropHeight > 0) {
                currentWidth = this.alignDown4(cropWidth * scaleFactor);
                currentHeight = this.alignDown4(cropHeight * scaleFactor);
            } else {
                currentHeight = 0;
                currentWidth = 0;
            }
        }

        if (currentWidth * currentHeight == 0) {
            synchronized (profileLock) {
                currentWidth = profileWidth;
                currentHeight = profileHeight;
            }
        }

        int fps = frameController.getOutputFps();
        return new VideoCapability(currentWidth, currentHeight, fps);
    }

    @Override
    public VideoCapability getRenderStats() {
        synchronized (profileLock) {
            return new VideoCapability(profileWidth, profileHeight, profileFps);
        }
    }

    @Override
    public void onEncodeStats(int width, int height, int durationMs) {
        if (sendListener != null) {
            sendListener.onEncodeStats(getChannelId(), width, height, durationMs);
        }
    }

    /**
     * Affects byte-frame rotation, encode rotation and render rotation from the next frame
     * onwards.
     */
    @Override
    public void setOrientation(int orientation) {
        synchronized (orientationLock) {
            deviceOrientation = orientation;
            Trace.info("VideoSender", "device orientation->" + deviceOrientation);
        }
    }

    /**
     * Added to the device orientation to form the encode rotation of byte frames.
     */
    @Override
    public void setCaptureOrientation(int orientation) {
        synchronized (codecStateLock) {
            captureOrientation = orientation;
            Trace.info("VideoSender", "set capture orientation->" + orientation);
        }
    }

    /**
     * Reason 0 drives the h264 flag and reason 1 the h265 flag, where type 1 sets the flag and any
     * other type clears it. For any other reason, type 1 makes that reason the skip interval
     * (reason 3 encodes every third frame), type 0 clears the interval, and other types change
     * nothing.
     */
    @Override
    public void setSoftwareFallback(int type, int reason) {
        AtomicBoolean switchFlag;
        if (reason == 0) {
            switchFlag = h264SwFallbackFlag;
            if (type == 1) {
                switchFlag.set(true);
            } else {
                switchFlag.set(false);
            }
        } else if (reason == 1) {
            switchFlag = h265SwFallbackFlag;
            if (type == 1) {
                switchFlag.set(true);
            } else {
                switchFlag.set(false);
            }
        } else {
            if (type == 1) {
                frameSkipInterval = reason;
            } else if (type == 0) {
                frameSkipInterval = -1;
            }

        }
    }

    @Override
    public void setFrameFilter(boolean enable) {
        Trace.info("VideoSender", "set frame filter " + enable);
        frameFilterEnabled.set(enable);
    }

    /**
     * Only 1 and 13 are accepted; any other value returns -1 and leaves the format unchanged.
     */
    @Override
    public int setFrameFilterFormat(int format) {
        Trace.info("VideoSender", "set frame filter format " + format);
        if (format != 1 && format != 13) {
            return -1;
        } else {
            frameFilterFormat.set(format);
            return 0;
        }
    }

    /**
     * Setting the same selector again is ignored. A new selector marks the crop dirty, and only
     * byte frames use it.
     */
    @Override
    public void setEncoderMode(int encoderMode) {
        synchronized (codecStateLock) {
            if (fixedCropRatio == encoderMode) {
                return;
            }
            fixedCropRatio = encoderMode;
            cropDirty = true;
            Trace.info("VideoSender", "set fixed crop ratio : " + fixedCropRatio);
        }
    }

    @Override
    public void reportFrameCount(int rate) {
        if (sendListener != null) {
            sendListener.onFrameCount(getChannelId(), rate);
        }
    }

    /**
     * The id becomes the channel id passed with every listener callback and used for renderer
     * attachment. A renderer set earlier but not yet attached is attached now.
     */
    @Override
    public void setPeerSsrc(long id) {
        Trace.info("VideoSender", "setChannelId->" + id);
        synchronized (channelIdLock) {
            channelId = id;
        }

        synchronized (renderLock) {
            if (videoRender != null && !videoRender.isAttachedToSession()) {
                videoRender.attachToSession(id);
            }

        }
    }

    /**
     * Takes effect in the next registration's CodecConfig, in the key-frame rule and in packing.
     */
    @Override
    public void setProtocolVersion(int version) {
        synchronized (codecStateLock) {
            Trace.info("VideoSender", "set protocol ver -> " + version);
            protocolVersion = version;
        }
    }

    /**
     * Reports whether the current codec type is a hardware-supported level; this decides whether
     * the fallback chain first disables hardware encoding.
     */
    @Override
    public boolean isEnabled() {
        synchronized (codecStateLock) {
            return HardwareCodecSelector.isHwSupportedLevel(codecType);
        }
    }

    @Override
    public void setMute(boolean enable) {
        autoRotate = enable;
    }

    /**
     * Reformats a camera capturer and stores the profile under profileLock. The controller rate is
     * updated, the native rate is reapplied asynchronously only when fps changed, and the
     * statistics period is reset.
     */
    @Override
    public void setEncoderParams(int width, int height, int fps) {
        Trace.warn("VideoSender", "setVideoProfile " + width + "x" + height + "@" + fps);
        boolean fpsChanged = false;
        synchronized (profileLock) {
            changeCaptureFormat(width, height, fps);
            fpsChanged = fps != profileFps;
            profileWidth = width;
            profileHeight = height;
            profileFps = fps;
        }

        frameController.setFrameRate(fps);
        if (fpsChanged) {
            postToSenderThread(new Runnable() {
                @Override
                public void run() {
                    applyTargetFps();
                }
            });
        }

        resetStatsMultiplier();
    }

    /**
     * When rendering is enabled, queues a snapshot on the sender thread and returns whether it was
     * queued (or already run). The outcome arrives later through onSnapshotResult.
     */
    @Override
    public boolean isEncoderRunning() {
        return isRenderingEnabled() && postToSenderThread(new Runnable() {
            @Override
            public void run() {
                videoNative.takeSnapshot();
            }
        });
    }

    @Override
    public void setCameraMirror(boolean mirror) {
        mirrorFlag = mirror;
    }

    @Override
    public void onCaptureReset() {
        if (sendListener != null) {
            sendListener.onCaptureReset(getChannelId());
        }
    }

    /**
     * On the sender thread the frame is handled directly. From another thread, the data's
     * remaining bytes are copied into a new direct buffer so the posted task reads its own copy
     * after this call returns. It always returns 0.
     */
    @Override
    public int onEncoded(ByteBuffer data, int size, int width, int height, byte frameType, byte layer, long tsUs, int bits) {
        if (Thread.currentThread() == senderHandler.getLooper().getThread()) {
            handleEncodedFrame(data, size, width, height, frameType, layer, tsUs, bits);
        } else {
            final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(size);
            byteBuffer.put(data);
            postToSenderThread(new Runnable() {
                @Override
                public void run() {
                    handleEncodedFrame(byteBuffer, size, width, height, frameType, layer, tsUs, bits);
                }
            });
        }

        return 0;
    }

    private IVideoCapturer.VideoCapturerObserver capturerObserver = new IVideoCapturer.VideoCapturerObserver() {
        @Override
        public int onTextureFrameCaptured(int texId, int width, int height, float[] matrix, int rotation, int frameRate, long timeStamp, boolean mirror) {
            // If the post fails, for example after flush, the texture is returned at once so the
            // helper does not stay blocked on it.
            boolean mask = postToSenderThread(new Runnable() {
                @Override
                public void run() {
                    deliverTextureFrame(texId, width, height, matrix, rotation % 360, frameRate, timeStamp, mirror);
                }
            });
            if (!mask) {
                surfaceTextureHelper.returnTextureFrame();
            }

            return 0;
        }

        @Override
        public int onByteBufferFrameCaptured(final byte[] data, int size, final int width, final int height, int rotation, final int frameRate, final int format, final long timeStamp, final boolean mirror) {
            if (data != null && size > 0 && data.length >= size) {
                if (width * height > 1920 * 1080) {
                    Trace.error("VideoSender", "Illegal width or height!");
                    return -2;
                } else if (DisplayUtils.calculateFrameSize(format, width, height) != size) {
                    Trace.error("VideoSender", "Illegal width or height!");
                    return -2;
                } else if (rotation % 90 != 0) {
                    Trace.error("VideoSender", "Illegal rotation value, must be times of 90!");
                    return -3;
                } else if (frameRate <= 0) {
                    Trace.error("VideoSender", "Illegal frameRate, must greater than 0!");
                    return -4;
                } else if (format != 13 && format != 1) {
                    Trace.error("VideoSender", "Unknown image format!");
                    return -5;
                } else {
                    synchronized (statsLock) {
                        ++cameraInputFrames;
                    }

                    // Updated before a slot is acquired, so frames dropped for lack of a buffer
                    // still update the reported input size.
                    inputWidth = width;
                    inputHeight = height;
                    int bufferIndex = acquireBufferIndex();
                    if (bufferIndex == -1) {
                        synchronized (statsLock) {
                            ++dropByBufferCount;
                        }

                        return -10;
                    } else {
                        byte[] byteBuffer = bufferPool[bufferIndex];
                        // A slot grows to the caller's array length and never shrinks, while only
                        // size bytes are copied into it.
                        if (byteBuffer == null || byteBuffer.length < data.length) {
                            byteBuffer = new byte[data.length];
                            bufferPool[bufferIndex] = byteBuffer;
                        }

                        System.arraycopy(data, 0, byteBuffer, 0, size);
                        // Ownership of the slot passes to deliverByteFrame, which frees it; when
                        // the post fails, the slot is freed here instead.
                        boolean mask = postToSenderThread(new Runnable() {
                            @Override
                            public void run() {
                                deliverByteFrame(bufferIndex, size, width, height, format, frameRate, rotation % 360, mirror, timeStamp);
                            }
                        });
                        if (!mask) {
                            releaseBufferIndex(bufferIndex);
                            return -10;
                        } else {
                            logCameraStatistics();
                            return 0;
                        }
                    }
                }
            } else {
                Trace.error("VideoSender", "Illegal data length!");
                return -1;
            }
        }

        @Override
        public void onCapturerStarted(boolean success) {
            // The flag set here blocks attachCapturer and any restart of a camera capturer until
            // the capturer reports that it stopped.
            capturing.set(success);
            Trace.info("VideoSender", "onCapturerStarted -> " + success);
            if (sendListener != null) {
                sendListener.onCapturerStarted(success);
            }
        }

        @Override
        public void onCapturerStopped() {
            capturing.set(false);
            Trace.info("VideoSender", "onCapturerStopped");
            if (sendListener != null) {
                sendListener.onCapturerStopped();
            }
        }
    };

    /**
     * Forwards camera lifecycle events to the listener with the current channel id and a fixed
     * numeric event code for each event.
     */
    private CameraCapturer.CameraEventListener cameraEventListener = new CameraCapturer.CameraEventListener() {
        @Override
        public void onCameraOpened() {
            if (sendListener != null) {
                sendListener.onCameraEvent(getChannelId(), 5, "open success");
            }

        }

        @Override
        public void onCameraError(String camera) {
            Trace.info("VideoSender", "onCamera Error :" + camera);
            if (sendListener != null) {
                sendListener.onCameraEvent(getChannelId(), 2, camera);
            }

        }

        @Override
        public void onCameraFreezed(String camera) {
            Trace.info("VideoSender", "onCameraFreezed :" + camera);
            if (sendListener != null) {
                sendListener.onCameraEvent(getChannelId(), 3, camera);
            }

        }

        @Override
        public void onCameraClosed() {
            Trace.info("VideoSender", "onCameraClosed");
            if (sendListener != null) {
                sendListener.onCameraEvent(getChannelId(), 4, "");
            }

        }

        @Override
        public void onCameraOpening(String camera) {
            // Stores the facing so that the next startCapture reopens the same side.
            synchronized (cameraFacingLock) {
                VideoSender2.this.cameraFacing = camera;
            }

            Trace.info("VideoSender", "onCameraOpening :" + camera);
            if (sendListener != null) {
                sendListener.onCameraEvent(getChannelId(), 1, camera);
            }

        }
    };
    /**
     * Forwards camera switch results to the listener; the front flag is sent as text.
     */
    private CameraCapturer.CameraSwitchListener cameraSwitchListener = new CameraCapturer.CameraSwitchListener() {
        @Override
        public void onCameraSwitchDone(boolean front) {
            Trace.info("VideoSender", "onCameraSwitchDone :front=" + front);
            if (sendListener != null) {
                sendListener.onCameraEvent(getChannelId(), 10, "" + front);
            }

        }

        @Override
        public void onCameraSwitchError(String error) {
            Trace.info("VideoSender", "onCameraSwitchError :" + error);
            if (sendListener != null) {
                sendListener.onCameraEvent(getChannelId(), 11, error);
            }

        }
    };
}
