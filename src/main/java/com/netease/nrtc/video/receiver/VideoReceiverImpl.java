/*
 * Receives encoded video packets, parses them into pooled frames, queues them in a jitter buffer,
 * and decodes and renders them on a dedicated handler thread through a native video context.
 * onFrameReceived starts the worker on demand, pushes each frame and posts the decode task, which
 * drains the buffer, configures the codec on key frames and counts decoded frames. Orientation,
 * protocol version, peer id, codec type and the flags each sit behind their own lock, so any
 * thread may change them while the worker reads them. Native listener events are forwarded to the
 * VideoCallback on the worker thread, and a watchdog stops the worker after 30 seconds without
 * packets.
 */
package com.netease.nrtc.video.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.pool.FramePool;
import com.netease.nrtc.base.thread.ThreadChecker;
import com.netease.nrtc.base.thread.ThreadUtils;
import com.netease.nrtc.config.CompatKeys;
import com.netease.nrtc.config.ConfigStore;
import com.netease.nrtc.utility.display.DisplayUtils;
import com.netease.nrtc.video.FrameBuffer;
import com.netease.nrtc.video.VideoFrame2;
import com.netease.nrtc.video.VideoNative;
import com.netease.nrtc.video.VideoNativeHandler;
import com.netease.nrtc.video.engine.HardwareCodecSelector;
import com.netease.nrtc.video.engine.ReceiverStats;
import com.netease.nrtc.video.engine.VideoCallback;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.gl.EglBaseFactory;
import com.netease.nrtc.video.packet.parser.PacketParser;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.video.render.NativeVideoRenderer;
import com.netease.nrtc.video.render.RendererEvents;
import com.netease.nrtc.video.render.VideoRenderView;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 视频接收类
 *
 * 视频数据接收->视频数据缓存->视频解码->视频渲染
 */
class VideoReceiverImpl extends VideoReceiver implements VideoNativeHandler.VideoNativeListener, RendererEvents {
    /**
     * Shared by all instances so each worker thread gets a distinct numbered name.
     */
    private static AtomicInteger threadCounter = new AtomicInteger(0);

    private String tag = "VideoReceiver";
    private Context context;            // context
    private VideoCallback callback; // 回调

    private VideoNative nativeVideo = new VideoNative();  // 视频解码上下文

    /**
     * Attached to the worker thread by the start-up task and detached by the stop task;
     * configureCodec and the decode loop check against it.
     */
    private ThreadChecker threadChecker;    // 线程检测
    private HandlerThread workerThread;     // 循环线程
    private Handler workerHandler;          // 循环Handler
    /**
     * Recreated on every worker start, so a stop flag set on an earlier worker never affects a new
     * one.
     */
    private DecodeRunnable decodeTask;

    // signal
    private boolean firstFrameReady = false;    // 标记第一帧就绪
    /**
     * Set on the first packet that arrives while receiving, before parsing; nothing in this class
     * clears it, so its log line appears once per receiver.
     */
    private boolean firstFrameReceived = false;     // 是否已接收到第一帧
    private boolean firstIFrameReceived = false;

    // codec
    private int codecId = 2; // codec type of configured nativeVideo
    /**
     * The requested codec type handed to HardwareCodecSelector; codecId holds what the selector
     * picked for it at the last configure.
     */
    private int videoCodecType = 5; // video codec
    /**
     * Starts true so the first key frame configures the codec; stopWorker, refreshVideoCodec, a
     * changed codec type and hardware decode error 13 set it again.
     */
    private boolean codecNeedsReset = true; // 是否需要重置解码器
    /**
     * Guards codecNeedsReset, videoCodecType and codecId; the decode loop holds it while
     * configuring the codec.
     */
    private final Object codecLock = new Object();

    /**
     * Atomic because onFrameReceived writes it on the caller thread while the watchdog reads it on
     * the worker; it holds the elapsedRealtime milliseconds of the last packet.
     */
    private AtomicLong lastFrameTime = new AtomicLong(0L);

    // ---------------------------render---------------------------
    private NativeVideoRenderer renderer = null;
    /**
     * The view or external render chosen by setupRenderer; renderer wraps it for the native side
     * and is rebuilt on the worker whenever it changes.
     */
    private IVideoRender videoRender = null;
    private final Object renderLock = new Object();

    // ---------------------------flags---------------------------
    private boolean receiving = false; // 标志是否需要接收数据
    private final Object receivingLock = new Object();

    /**
     * When false the decode loop skips the native decode call but still counts each frame as
     * decoded.
     */
    private boolean rendering = false;// 标志是否需要解码
    private final Object renderingLock = new Object();

    private final Object sessionLock = new Object();
    /**
     * Read through getSessionId under sessionLock; only the constructor assigns it.
     */
    private long sessionId; // 当前会话id

    private int deviceOrientation = 0;
    private final Object orientationLock = new Object();

    /**
     * Guards workerHandler, workerThread and decodeTask; every post to the handler happens while
     * holding it, so a concurrent stopWorker cannot clear the handler in the middle of a post.
     */
    private final Object workerLock = new Object();

    private boolean autoRotate = true;
    private final Object autoRotateLock = new Object();
    private int protocolVersion;
    private final Object protocolLock = new Object();
    /**
     * Pool supplied by the creator; every frame obtained from it here is recycled back into it, on
     * success and failure paths alike.
     */
    private FramePool<VideoFrame2> frameQueue;
    private PacketParser packetParser;

    private EglBase.Context eglContext;
    private EglBase eglBase;
    private final Object eglLock = new Object();
    private long peerId;
    private final Object peerLock = new Object();

    private int lastRotation;
    private long receivedFrames;
    private long decodedFrames;
    private int videoWidth;
    private int videoHeight;
    /**
     * Created in the constructor and kept for the receiver's lifetime; frames drained from it
     * always return to frameQueue.
     */
    private FrameBuffer jitterBuffer;
    /**
     * Guards the counters and the last size and rotation read together by getStats.
     */
    private final Object statsLock = new Object();

    /**
     * Carries a task's return value from the worker back to the thread waiting in runOnWorkerSync;
     * the latch orders the write before the read.
     */
    class ResultHolder {
        public boolean result;
    }

    private class DecodeRunnable implements Runnable {
        private int decodeResult = -1;
        /**
         * Starts at -1, so the first frame passes the ordering check as long as its timestamp is
         * -1 or more.
         */
        private long lastTimestamp = -1L;
        /**
         * Atomic because stop is called from other threads while run reads it on the worker.
         */
        private AtomicBoolean stopped = new AtomicBoolean(false);

        void stop() {
            stopped.set(true);
        }

        /**
         * Drains the jitter buffer until it is empty or stopped; since the task is posted once per
         * accepted frame, later runs often find the buffer empty and return at once.
         */
        @Override
        public void run() {
            threadChecker.checkIsOnValidThread();
            while (!stopped.get()) {
                VideoFrame2 frame = jitterBuffer.poll();
                if (frame == null) {
                    break;
                }
                // skip frames older than the last decoded one
                if (frame.timestamp >= lastTimestamp) {
                    lastTimestamp = frame.timestamp;
                    // prepare rotation
                    int rotation = 0;
                    if (isAutoRotate()) {
                        // Example: with auto-rotate, device orientation 90 and frame rotation 0,
                        // needRotation is 270; if the display rotation is 0, displayOffset is 360
                        // and the result is (270 + 360) % 360 = 270. The added 360 terms keep the
                        // sum non-negative for angles up to 360 before the modulo.
                        int needRotation = 360 - getDeviceOrientation() + frame.rotation;
                        int displayOffset = 360 - DisplayUtils.getDisplayRotation(context);
                        rotation = (needRotation + displayOffset) % 360;
                    }
                    // frames without a size are skipped
                    if (frame.width * frame.height <= 0) {
                        // Recycled here because continue skips the recycle at the bottom of the
                        // loop.
                        frameQueue.recycle(frame);
                        continue;
                    }
                    //first frame ready
                    if (!firstFrameReady) {
                        // Fires once per receiver, on the first frame that passes the size check,
                        // key frame or not.
                        Trace.info(tag, "onFirstFrameReadyForDecoder ->" + sessionId);
                        if (callback != null) {
                            callback.onFirstFrameReadyForDecoder(getSessionId());
                        }
                        firstFrameReady = true;
                    }
                    synchronized (codecLock) {
                        // reset codec if need and isIdrFrame
                        if (codecNeedsReset && frame.keyFrame) {
                            // The codec is only configured on a key frame, so after a reset
                            // request non-key frames still go to the current native codec state
                            // until one arrives.
                            int ret = configureCodec(frame.width, frame.height);
                            if (0 != ret) {
                                Trace.error(tag, getSessionId(), "register codec failed!");
                                // fallback to software codec
                                if (isHardwareDecoding()) {
                                    Trace.error(tag, getSessionId(), "codec fallback to sw!");
                                    // These selector settings are global to HardwareCodecSelector,
                                    // so the retry selects with hardware disabled; codecNeedsReset
                                    // is cleared below whether or not the retry succeeds.
                                    HardwareCodecSelector.setHwDecoderEnabled(false);
                                    HardwareCodecSelector.setDecoderOverride(false);
                                    configureCodec(frame.width, frame.height);
                                }
                            }
                            codecNeedsReset = false;
                        }
                    }
                    // decode frame
                    if (isRendering()) {
                        // Native decode also receives the rotation computed above and the frame
                        // pts.
                        decodeResult = nativeVideo.decode(frame.data, frame.dataLen, frame.keyFrame, frame.width, frame.height, rotation, frame.pts);
                    } else {
                        decodeResult = 0; // no rendering but still counted
                    }
                    // handle decode result
                    if (decodeResult < 0) {
                        // ignore err on sw codec
                        if (isHardwareDecoding() && decodeResult == 13) {
                            // Error 13 from a hardware decoder disables hardware in the selector
                            // and marks the codec for reset, so the next key frame is configured
                            // again; other negative results only leave the frame uncounted.
                            HardwareCodecSelector.setHwDecoderEnabled(false);
                            synchronized (codecLock) {
                                codecNeedsReset = true;
                            }
                        }
                    } else {
                        synchronized (statsLock) {
                            decodedFrames++;
                        }
                    }
                }
                // Reached both by frames that went through decoding and by older frames skipped by
                // the timestamp check, so every polled frame goes back to the pool exactly once.
                frameQueue.recycle(frame);
            }
        }
    }

    /**
     * create a new video receiver
     */
    VideoReceiverImpl(Context context, EglBase.Context eglContext, FramePool<VideoFrame2> frameQueue, VideoCallback callback, long sessionId, int protocolVersion) {
        // Only stores state; the worker thread is not created until the first accepted packet
        // calls startWorker.
        synchronized (workerLock) {
            this.context = context;
            this.callback = callback;
            this.sessionId = sessionId;
            this.protocolVersion = protocolVersion;

            this.frameQueue = frameQueue;
            this.jitterBuffer = new FrameBuffer();
            this.threadChecker = new ThreadChecker();
            this.packetParser = new PacketParser();
            Trace.info(tag, sessionId, "create receiver");
            this.eglContext = eglContext;
        }
    }

    /**
     * configure decoder
     */
    private int configureCodec(int width, int height) {
        // Must run on the worker thread. When the DECODER_EGL_CONTEXT compat flag is on, each
        // configure creates a fresh EGL base sharing the receiver's context and hands it to the
        // native decoder. The caller treats a registerCodec result of 0 as success.
        threadChecker.checkIsOnValidThread();
        if (ConfigStore.getBoolean(CompatKeys.DECODER_EGL_CONTEXT, false)) {
            synchronized (eglLock) {
                setEglContext(eglContext);
            }
        }
        codecId = HardwareCodecSelector.selectEncoderType(videoCodecType, width, height);
        return nativeVideo.registerCodec(codecId, width, height);
    }

    private void setEglContext(EglBase.Context eglContext) {
        // Releases any earlier EGL base first, so repeated configures keep only one alive.
        if (eglBase != null) {
            Trace.error(tag, "Egl context already set.");
            eglBase.release();
            eglBase = null;
        }
        eglBase = EglBaseFactory.create(eglContext);
        nativeVideo.setEglContext(eglBase.getEglBaseContext());
    }

    /**
     * Returns false when the worker is stopped or the post is rejected; otherwise it blocks until
     * the task has run and returns its result, and an exception from the task also yields false.
     * Since it waits on the worker, it is for callers on other threads.
     */
    private boolean runOnWorkerSync(Callable<Boolean> task) {
        final ResultHolder holder = new ResultHolder();
        final CountDownLatch latch = new CountDownLatch(1);
        boolean exec;
        synchronized (workerLock) {
            if (workerHandler == null) {
                return false;
            }
            exec = workerHandler.post(() -> {
                try {
                    holder.result = task.call();
                } catch (Exception e) {
                }
                latch.countDown();
            });
        }
        if (exec) {
            ThreadUtils.awaitUninterruptibly(latch);
        }
        return holder.result;
    }

    private boolean isIdrFrame(byte[] data, int offset) {
        // Reads the low five bits of the byte four past offset and treats any value other than 1
        // as a key frame: 0x65 gives 5 and counts as key, 0x41 gives 1 and does not.
        return 1 != (data[offset + 4] & 0x1F) ? true : false;
    }

    private boolean isWorkerRunning() {
        synchronized (workerLock) {
            return workerHandler != null;
        }
    }

    private long getSessionId() {
        synchronized (sessionLock) {
            return sessionId;
        }
    }

    private int getDeviceOrientation() {
        synchronized (orientationLock) {
            return deviceOrientation;
        }
    }

    private boolean isAutoRotate() {
        synchronized (autoRotateLock) {
            return autoRotate;
        }
    }

    /**
     * Returns at once while a handler exists, so only the first call after a stop creates the
     * thread, returns stale buffered frames to the pool and schedules the decode task and
     * watchdog.
     */
    private void startWorker() {
        synchronized (workerLock) {
            if (workerHandler != null) {
                return;
            }
            workerThread = new HandlerThread("nrtc_video_receiver_" + threadCounter.getAndAdd(1), Process.THREAD_PRIORITY_URGENT_DISPLAY);
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
            decodeTask = new DecodeRunnable();
            // Posted at the front so thread attachment and native setup run before any decode
            // task; it reapplies the session id, the current render and the peer id saved while no
            // worker existed.
            workerHandler.postAtFrontOfQueue(() -> {
                threadChecker.attachThread();
                // set session id for video native
                nativeVideo.setSessionId(getSessionId());
                // set video native handler
                nativeVideo.setHandler(new VideoNativeHandler(context, getSessionId(), this));
                // update render
                synchronized (renderLock) {
                    if (videoRender != null) {
                        renderer = new NativeVideoRenderer(videoRender);
                        nativeVideo.setRenderer(renderer.nativeRenderer);
                    } else {
                        nativeVideo.setRenderer(0L);
                        if (renderer != null) {
                            renderer.dispose();
                            renderer = null;
                        }
                    }
                }
                // set peer id
                synchronized (peerLock) {
                    nativeVideo.setPeerId(peerId);
                }
            });
        }

        // return buffered frames to the pool
        frameQueue.recycleAll(jitterBuffer.drain());

        // start worker
        synchronized (workerLock) {
            // Checked again because workerLock was released in between, when a concurrent
            // stopWorker could have cleared the handler.
            if (workerHandler != null) {
                workerHandler.postDelayed(decodeTask, 10L);
                workerHandler.postDelayed(watchdog, 30000L);
            }
        }
        Trace.info(tag, getSessionId(), "start worker");
    }

    /**
     * Stops the decode loop, cancels the watchdog and posts native and renderer cleanup to the
     * worker, then clears workerHandler at once so other methods treat the worker as gone. It
     * waits at most 200 ms for that cleanup before quitSafely. A later packet restarts everything
     * through startWorker, and the codec is marked for reset so it is configured again.
     */
    private void stopWorker() {
        Trace.info(tag, getSessionId(), "try stop worker");
        final CountDownLatch latch = new CountDownLatch(1);
        synchronized (workerLock) {
            if (workerHandler == null) {
                Trace.info(tag, sessionId, "worker is already stopped");
                return;
            }
            decodeTask.stop();
            workerHandler.removeCallbacks(watchdog);
            ThreadUtils.postToHandler(workerHandler, () -> {
                nativeVideo.setRenderer(0L);  // remove renderer
                nativeVideo.release();    // release nativeVideo
                if (renderer != null) {
                    renderer.dispose();   // destroy renderer
                    renderer = null;
                }
                if (eglBase != null) {
                    eglBase.release();
                    eglBase = null;
                }
                // Detaching lets the next worker thread attach the same checker.
                threadChecker.detachThread();
                latch.countDown();
            });
            workerHandler = null;
        }
        synchronized (codecLock) {
            codecNeedsReset = true;
        }
        // wait for decoder quited
        ThreadUtils.awaitUninterruptibly(latch, 200L);
        workerThread.quitSafely();
        Trace.info(tag, getSessionId(), "stop worker done");
    }

    /**
     * Runs on the worker every 30 s; if no packet has arrived for over 30000 ms it stops the
     * worker, otherwise it reschedules itself while the worker exists. onFrameReceived sets
     * lastFrameTime before startWorker, so a new worker starts with a recent time.
     */
    private Runnable watchdog = new Runnable() {
        @Override
        public void run() {
            if ((SystemClock.elapsedRealtime() - lastFrameTime.get()) > (30 * 1000)) {
                Trace.info(tag, getSessionId(), "worker died!");
                stopWorker();
            } else {
                synchronized (workerLock) {
                    if (workerHandler != null) {
                        workerHandler.postDelayed(this, 30 * 1000L);
                    }
                }
            }
        }
    };

    private int getProtocolVersion() {
        synchronized (protocolLock) {
            return protocolVersion;
        }
    }

    @Override
    public void setProtocolVersion(int ver) {
        Trace.info(tag, getSessionId(), "set protocol ver -> " + ver);
        synchronized (protocolLock) {
            protocolVersion = ver;
        }
    }

    /**
     * Listener callback: the stats update even when no worker runs, but the callback is forwarded
     * on the worker thread only while it exists and is dropped otherwise.
     */
    @Override
    public void onFrameResolutionChanged(final int width, final int height, final int optionalPARValue) {
        synchronized (statsLock) {
            videoWidth = width;
            videoHeight = height;
        }
        synchronized (workerLock) {
            if (workerHandler != null) {
                workerHandler.post(() -> {
                    if (callback != null) {
                        callback.onFrameResolutionChanged(getSessionId(), width, height, optionalPARValue);
                    }
                });
            }
        }
    }

    /**
     * Packets are taken only while receiving; each non-null packet refreshes lastFrameTime, is
     * parsed into a pooled frame and pushed into the jitter buffer, and a successful push posts
     * the decode task. receivedFrames counts only pushed frames, not packets that fail parsing or
     * are dropped.
     */
    @Override
    public void onFrameReceived(int lost, byte[] data, int length) {
        // receiving is disabled
        if (!isReceiving()) {
            return;
        }
        if (data == null) {
            return;
        }
        long ts = SystemClock.elapsedRealtime();
        lastFrameTime.set(ts);
        // alloc new frame
        VideoFrame2 frame = frameQueue.obtain(length);
        if (!firstFrameReceived) {
            Trace.info(tag, "onFirstFrameReceived ->" + sessionId);
            firstFrameReceived = true;
        }
        // parse frame data
        if (packetParser.parse(data, length, frame, getProtocolVersion()) <= 0) {
            frameQueue.recycle(frame);
            return;
        }

        // The pts doubles as the ordering timestamp the decode loop compares.
        frame.timestamp = frame.pts;
        frame.receiveTime = ts;
        // For protocol version 0 or below, the frame type is overwritten with one inferred from
        // the payload at offset 20.
        if (getProtocolVersion() <= 0) {
            frame.frameType = (byte) (isIdrFrame(data, 20) ? 1 : 0);
        }
        frame.keyFrame = 1 == frame.frameType;
        if (!firstIFrameReceived && frame.keyFrame) {
            Trace.info(tag, "onFirstIFrameReceived ->" + sessionId);
            firstIFrameReceived = true;
        }
        // Started before the push because a new worker drains the buffer, which would otherwise
        // discard this frame.
        startWorker();
        // dispatch frame
        int ret = jitterBuffer.push(frame);
        // -1 resets the buffer: all buffered frames return to the pool and onFrameBufferReset
        // fires; -2 reports this frame as discarded. Any non-zero result also recycles the current
        // frame.
        if (0 != ret) { // drop frame
            if (-1 == ret) {
                frameQueue.recycleAll(jitterBuffer.drain());
                if (callback != null) {
                    callback.onFrameBufferReset(sessionId);
                }
            }
            if (-2 == ret) {
                if (callback != null) {
                    callback.onFrameDiscarded(sessionId);
                }
            }
            frameQueue.recycle(frame);
            return;
        }
        synchronized (workerLock) {
            if (workerHandler != null) {
                workerHandler.post(decodeTask);
            }
        }
        synchronized (statsLock) {
            receivedFrames++;
        }
    }

    /**
     * Same forwarding rule as onFrameResolutionChanged: delivered on the worker thread, dropped
     * when no worker exists.
     */
    @Override
    public void onNativeResult(final long cid, final boolean ret, final String msg) {
        synchronized (workerLock) {
            if (workerHandler != null) {
                workerHandler.post(() -> {
                    if (callback != null) {
                        callback.onNativeResult(cid, ret, msg);
                    }
                });
            }
        }
    }

    /**
     * Disabling stops the worker at once; enabling only sets the flag, and the worker starts with
     * the next packet.
     */
    @Override
    public void enableReceiving(boolean v) {
        Trace.info(tag, getSessionId(), "enableReceiving ->" + v);
        synchronized (receivingLock) {
            receiving = v;
        }
        if (!v) {
            stopWorker();
        }
    }

    @Override
    public boolean isReceiving() {
        synchronized (receivingLock) {
            return receiving;
        }
    }

    /**
     * Saves the id for the next worker start; if a worker runs, it is also applied on the worker
     * and its native result returned, otherwise true is returned.
     */
    @Override
    public boolean setPeerId(long ssrc) {
        synchronized (peerLock) {
            peerId = ssrc;
        }
        return !isWorkerRunning() || runOnWorkerSync(() -> nativeVideo.setPeerId(ssrc));
    }

    /**
     * A render already attached to this session only gets mirror and scaling refreshed and returns
     * true without replacing the current one; one attached to another session throws. A new render
     * is attached and initialised, replaces and releases the previous one, and if a worker runs
     * the native renderer is rebuilt at the front of its queue while the caller waits. Passing
     * null releases the current render and sets the native renderer to 0.
     */
    @Override
    public boolean setupRenderer(IVideoRender render, final boolean mirror, final int scalingType) {
        Trace.info(tag, getSessionId(), "setup renderer");

        if (render != null) {
            if (render.isAttachedToSession()) {
                if (render.getAttachedSession() != getSessionId()) {
                    throw new RuntimeException("render session conflict!");
                }
                if (!render.isExternalRender()) {
                    ((VideoRenderView) render).setMirror(mirror);
                    ((VideoRenderView) render).setScalingType(DisplayUtils.toScalingType(scalingType));
                    ((VideoRenderView) render).refreshLayout();
                }
                Trace.info(tag, getSessionId(), "setup renderer done");
                return true;
            }

            if (!render.attachToSession(getSessionId())) {
                Trace.error(tag, getSessionId(), "try attachToSession session error");
                return false;
            }
            // Non-external renders are cast to VideoRenderView, so they must be that type.
            if (!render.isExternalRender()) {
                ((VideoRenderView) render).init(eglContext, this);
                ((VideoRenderView) render).setMirror(mirror);
                ((VideoRenderView) render).setScalingType(DisplayUtils.toScalingType(scalingType));
                ((VideoRenderView) render).refreshLayout();
            } else if (!render.initialize()) {
                Trace.error(tag, getSessionId(), "render init error");
                return false;
            }
        }

        synchronized (renderLock) {
            if (videoRender != null) {
                videoRender.release();
                videoRender = null;
            }
            videoRender = render;
            if (videoRender != null) {
                this.mirror = mirror;
                this.scalingType = scalingType;
            }
        }

        final CountDownLatch latch = new CountDownLatch(1);
        boolean exec;
        synchronized (workerLock) {
            if (workerHandler == null) {
                // With no worker, the start-up task in startWorker picks up the new render later.
                return true;
            }
            exec = workerHandler.postAtFrontOfQueue(() -> {
                synchronized (renderLock) {
                    if (renderer != null) {
                        renderer.dispose();
                        renderer = null;             // destroy renderer
                    }
                    if (videoRender != null) {
                        renderer = new NativeVideoRenderer(videoRender);
                        nativeVideo.setRenderer(renderer.nativeRenderer);
                    } else {
                        nativeVideo.setRenderer(0L);
                    }
                }
                latch.countDown();
            });
        }
        if (exec) {
            ThreadUtils.awaitUninterruptibly(latch);
            return true;
        }
        // Reached only when the handler rejected the post.
        return false;
    }

    private boolean mirror;
    private int scalingType;

    /**
     * Takes effect on the next key frame the decode loop handles, not immediately.
     */
    @Override
    public void refreshVideoCodec() {
        Trace.info(tag, getSessionId(), "refresh video codec");
        synchronized (codecLock) {
            codecNeedsReset = true;
        }
    }

    /**
     * Setting the same type again leaves the current codec untouched.
     */
    @Override
    public void setVideoCodecType(int codecType) {
        Trace.info(tag, getSessionId(), "set video codec type -> " + codecType);
        synchronized (codecLock) {
            if (videoCodecType != codecType) {
                videoCodecType = codecType;
                codecNeedsReset = true;
            }
        }
    }

    /**
     * Off keeps receiving and counting frames but skips native decode, and also makes
     * requestKeyFrame return false.
     */
    @Override
    public void enableRendering(boolean v) {
        Trace.info(tag, getSessionId(), "enableRending ->" + v);
        synchronized (renderingLock) {
            rendering = v;
        }
    }

    /**
     * stopWorker runs first, so the stopWorker inside enableReceiving(false) finds no handler and
     * returns; frames still buffered go back to the pool last.
     */
    @Override
    public void dispose() {
        stopWorker();
        enableReceiving(false);
        enableRendering(false);
        // release render
        synchronized (renderLock) {
            if (videoRender != null) {
                videoRender.release();
                videoRender = null;
            }
        }
        frameQueue.recycleAll(jitterBuffer.drain());
        Trace.info(tag, getSessionId(), "dispose receiver");
    }

    /**
     * Used for every decoded frame while auto-rotate is on, so a change applies from the next
     * frame.
     */
    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        Trace.info(tag, getSessionId(), "setDeviceOrientation ->" + deviceOrientation);
        synchronized (orientationLock) {
            this.deviceOrientation = deviceOrientation;
        }
    }

    @Override
    public void setVideoAutoRotate(boolean b) {
        Trace.info(tag, getSessionId(), "set video auto rotate");
        synchronized (autoRotateLock) {
            autoRotate = b;
        }
    }

    /**
     * Same forwarding rule as onFrameResolutionChanged; the last rotation is kept for getStats
     * either way.
     */
    @Override
    public void onFrameRotationChanged(int rotation) {
        final int fRotation = rotation;
        synchronized (statsLock) {
            lastRotation = rotation;
        }
        synchronized (workerLock) {
            if (workerHandler != null) {
                workerHandler.post(() -> {
                    if (callback != null) {
                        callback.onFrameRotationChanged(getSessionId(), fRotation);
                    }
                });
            }
        }
    }

    /**
     * Returns whether the request was queued, to run 10 ms later on the worker, not whether the
     * native call succeeded; false when not receiving, not rendering or no worker exists.
     */
    @Override
    public boolean requestKeyFrame() {
        if (isReceiving() && isRendering()) {
            synchronized (workerLock) {
                if (workerHandler != null) {
                    return workerHandler.postDelayed(() -> {
                        nativeVideo.requestKeyFrame();
                    }, 10L);
                }
            }
        }
        return false;
    }

    /**
     * Reflects the codec id chosen at the last configure, or the initial codecId before any
     * configure.
     */
    @Override
    public boolean isHardwareDecoding() {
        synchronized (codecLock) {
            return HardwareCodecSelector.isHwSupportedLevel(codecId);
        }
    }

    /**
     * Builds a new snapshot each call, with all fields read together under statsLock.
     */
    @Override
    public ReceiverStats getStats() {
        ReceiverStats rt = new ReceiverStats();
        synchronized (statsLock) {
            rt.rotation = lastRotation;
            rt.width = videoWidth;
            rt.height = videoHeight;
            rt.decodedFrames = decodedFrames;
            rt.receivedFrames = receivedFrames;
            return rt;
        }
    }

    public boolean isRendering() {
        synchronized (renderingLock) {
            return rendering;
        }
    }
    /**
     * Same forwarding rule as the other listener callbacks.
     */
    @Override
    public void notifyFrameReady() {
        synchronized (workerLock) {
            if (workerHandler != null) {
                workerHandler.post(() -> {
                    if (callback != null) {
                        callback.onFrameReady(getSessionId());
                    }
                });
            }
        }
    }
}
