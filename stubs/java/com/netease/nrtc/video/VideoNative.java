// Stand-in for the engine's native video codec (com.netease.nrtc.video.VideoNative, a JNI library that is not
// rebuilt). It takes the sender's and the receivers' calls and answers through the callbacks they register, doing
// no image work: a converted (or filtered) frame is held as it came; encodeFrame hands the held frame to the
// encoded-frame callback as the encoder's output, a key frame after each codec registration or start (a key frame
// request); decode accepts a frame once a decoder is registered and reports size and rotation changes to the
// receiver. Textures can't be read here, so a texture frame is refused and its caller returns it.
package com.netease.nrtc.video;

import com.netease.nrtc.video.codec.CodecTypes;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;

import java.nio.ByteBuffer;

/**
 * Most entry points return -1 or do nothing until init or setSessionId has run, and release clears
 * both codec registrations and the held frame, so registerCodec has to be called again after it.
 * convertFrame and deliverFilteredFrame keep only the newest frame's bytes, and each encodeFrame
 * copies them into a new direct buffer, so the same frame can be sent more than once. State is
 * read under the monitor and callbacks run outside it. The first decode reports a rotation change
 * because the stored rotation starts at -1, and a size change unless the size is 0x0.
 */
public class VideoNative {

    private boolean initialized;
    private FrameEncodedCallback encodedCallback;
    private VideoNativeHandler handler;
    private long sessionId;
    private long peerId;
    private long ssrc;
    private long renderer;
    private EglBase.Context eglContext;
    private EglBase.Context sharedContext;
    private SurfaceTextureHelper surfaceTextureHelper;

    private int encoderType;
    private int encoderWidth;
    private int encoderHeight;
    private int bitrate;
    private float frameRate;
    private boolean keyFrameNext;

    private int decoderType;
    private int decodedWidth;
    private int decodedHeight;
    private int decodedRotation = -1;

    private byte[] frame;
    private int frameLength;
    private int frameWidth;
    private int frameHeight;

    public synchronized void init(long id) {
        sessionId = id;
        initialized = true;
    }

    public synchronized void release() {
        initialized = false;
        encoderType = 0;
        decoderType = 0;
        frame = null;
        frameLength = 0;
    }

    public synchronized void setEncodedCallback(FrameEncodedCallback callback) {
        encodedCallback = callback;
    }

    public synchronized void setHandler(VideoNativeHandler handler) {
        this.handler = handler;
    }

    public synchronized void setSessionId(long id) {
        sessionId = id;
        initialized = true;
    }

    public synchronized boolean setPeerId(long id) {
        peerId = id;
        return true;
    }

    public synchronized boolean setSsrc(long id) {
        ssrc = id;
        return true;
    }

    public synchronized void setRenderer(long nativeRenderer) {
        renderer = nativeRenderer;
    }

    public synchronized void setEglContext(EglBase.Context context) {
        eglContext = context;
    }

    public synchronized void setSharedContext(EglBase.Context context) {
        sharedContext = context;
    }

    public synchronized void setSurfaceTextureHelper(SurfaceTextureHelper helper) {
        surfaceTextureHelper = helper;
    }

    /** Encoder registration; 0 when the codec type is known. */
    public synchronized int registerCodec(int type, int width, int height, int fps, int bitrate, int maxBitrate, int mode, boolean highProfile, String config) {
        if (!initialized || CodecTypes.getName(type) == null || width <= 0 || height <= 0) {
            return -1;
        }
        encoderType = type;
        encoderWidth = width;
        encoderHeight = height;
        frameRate = fps;
        this.bitrate = bitrate;
        keyFrameNext = true;
        return 0;
    }

    /** Decoder registration; 0 when the codec type is known. */
    public synchronized int registerCodec(int type, int width, int height) {
        if (!initialized || CodecTypes.getName(type) == null) {
            return -1;
        }
        decoderType = type;
        return 0;
    }

    public synchronized void setBitrate(int bps) {
        bitrate = bps;
    }

    public synchronized void setFrameRate(float fps) {
        frameRate = fps;
    }

    /** The encoder starts over: its next frame is a key frame. */
    public synchronized void start() {
        keyFrameNext = true;
    }

    public synchronized void requestKeyFrame() {
        keyFrameNext = true;
    }

    public synchronized int convertFrame(byte[] src, int size, int format, int width, int height, int rotation, boolean mirror,
                                         int outWidth, int outHeight, byte[] i420, int outFormat) {
        if (!initialized || src == null || size <= 0) {
            return -1;
        }
        hold(src, size, outWidth, outHeight);
        if (i420 != null) {
            System.arraycopy(src, 0, i420, 0, Math.min(size, i420.length));
        }
        return 0;
    }

    public synchronized int deliverFilteredFrame(byte[] data, byte[] mirror, int format, int length, int width, int height,
                                                 boolean passThrough, int rotation) {
        if (!initialized) {
            return -1;
        }
        if (!passThrough && data != null) {
            hold(data, length, width, height);
        }
        return 0;
    }

    public void encodeFrame(boolean dualInput, long timestampUs, int rotation, int reverseRotation, boolean singleInput) {
        FrameEncodedCallback callback;
        ByteBuffer out;
        int length;
        int width;
        int height;
        byte frameType;
        synchronized (this) {
            if (!initialized || encoderType == 0 || frame == null || encodedCallback == null) {
                return;
            }
            callback = encodedCallback;
            length = frameLength;
            out = ByteBuffer.allocateDirect(length);
            out.put(frame, 0, length);
            width = encoderWidth;
            height = encoderHeight;
            frameType = (byte) (keyFrameNext ? 1 : 0);
            keyFrameNext = false;
        }
        callback.onEncoded(out, length, width, height, frameType, (byte) 0, timestampUs, rotation);
    }

    public synchronized void renderFrame(boolean dualInput, int rotation, boolean singleInput) {
    }

    public synchronized int processTextureFrame(int textureId, int width, int height, float[] matrix, int rotation,
                                                long timestampNs, boolean encode, boolean render, int renderRotation) {
        return -1;
    }

    public int decode(byte[] data, int length, boolean keyFrame, int width, int height, int rotation, long pts) {
        VideoNativeHandler.VideoNativeListener listener;
        boolean sizeChanged;
        boolean rotationChanged;
        synchronized (this) {
            if (!initialized || decoderType == 0 || data == null || length <= 0) {
                return -1;
            }
            sizeChanged = width != decodedWidth || height != decodedHeight;
            rotationChanged = rotation != decodedRotation;
            decodedWidth = width;
            decodedHeight = height;
            decodedRotation = rotation;
            listener = handler == null ? null : handler.getListener();
        }
        if (listener != null) {
            if (sizeChanged) {
                listener.onFrameResolutionChanged(width, height, 0);
            }
            if (rotationChanged) {
                listener.onFrameRotationChanged(rotation);
            }
        }
        return 0;
    }

    public void takeSnapshot() {
        VideoNativeHandler.VideoNativeListener listener;
        long id;
        synchronized (this) {
            listener = handler == null ? null : handler.getListener();
            id = ssrc;
        }
        if (listener != null) {
            listener.onSnapshotResult(id, false, "snapshots are not taken by this codec");
        }
    }

    private void hold(byte[] data, int length, int width, int height) {
        if (frame == null || frame.length < length) {
            frame = new byte[length];
        }
        System.arraycopy(data, 0, frame, 0, length);
        frameLength = length;
        frameWidth = width;
        frameHeight = height;
    }
}
