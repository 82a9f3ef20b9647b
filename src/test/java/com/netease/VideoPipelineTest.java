/*
 * Three tests run the video engine. The first registers an app-side capturer, pushes four 176 by
 * 144 I420 frames through the observer the engine handed it, and reads the packets passed to the
 * RawDataCallback's onSend together with the callback events. The second packs frames with
 * FramePacker, delivers them to a receiving channel, and polls the receive statistics until the
 * decoded count is reached. The third checks lookups in the capability, aspect-ratio and codec
 * tables. HardwareCodecSelector.init() is called first in each test.
 */
package com.netease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.nrtc.engine.core.RawDataCallback;
import com.netease.nrtc.sdk.common.VideoFrame;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.VideoFrame2;
import com.netease.nrtc.video.engine.AspectRatioMatcher;
import com.netease.nrtc.video.engine.CapabilityTable;
import com.netease.nrtc.video.engine.HardwareCodecSelector;
import com.netease.nrtc.video.engine.VideoCallback;
import com.netease.nrtc.video.engine.VideoCapability;
import com.netease.nrtc.video.engine.VideoEngine;
import com.netease.nrtc.video.packet.FramePacker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** frames from a capturer through VideoEngine's sender to the packet callback; packets through a receiver to its decoder; the format and codec tables. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPipelineTest {

    /** An app-side capturer that pushes I420 frames (format 1). */
    private static class PushCapturer implements IVideoCapturer {
        /**
         * Volatile, so the observer stored by registerObserver is seen by the test thread that
         * later calls onByteBufferFrameCaptured through it.
         */
        volatile VideoCapturerObserver observer;

        @Override public void registerObserver(VideoCapturerObserver observer) { this.observer = observer; }
        @Override public void onStart() { }
        @Override public void onStop() { }
    }

    /**
     * Records the device, capturer, codec, first-frame and rendered callbacks as strings in
     * arrival order; filterVideoFrame returns true for every frame.
     */
    private static class Events implements VideoCallback {
        final BlockingQueue<String> seen = new LinkedBlockingQueue<>();

        @Override public void onVideoDeviceEvent(long uid, int event, String message) { seen.add("device " + event); }
        @Override public void onVideoCapturerStarted(boolean success) { seen.add("capturer " + success); }
        @Override public void onVideoCapturerStopped() { seen.add("capturer stopped"); }
        @Override public void onVideoSenderCodecChanged(int codecType) { seen.add("codec " + codecType); }
        @Override public void onFirstVideoFrameAvailable(long uid) { seen.add("first frame " + uid); }
        @Override public void onFirstFrameRendered(long uid) { seen.add("rendered " + uid); }
        @Override public void onVideoFpsReport(long uid, int fps) { }
        @Override public boolean filterVideoFrame(VideoFrame frame, boolean captureOrRender) { return true; }
        @Override public void onSnapshotResult(long uid, boolean success, String path) { }
        @Override public void onFrameResolutionChanged(long uid, int width, int height, int rotation) { }
    }

    @Test
    public void capturedFramesComeOutAsPackets() throws Exception {
        HardwareCodecSelector.init();
        final BlockingQueue<byte[]> packets = new LinkedBlockingQueue<>();
        final BlockingQueue<Integer> kinds = new LinkedBlockingQueue<>();
        RawDataCallback sink = new RawDataCallback() {
            @Override public void onSend(byte[] data, int length, int kind) {
                // Only the first length bytes are kept, and the kind is queued separately, so each
                // packet can be checked against its kind.
                packets.add(Arrays.copyOf(data, length));
                kinds.add(kind);
            }
            @Override public void onReceive(byte[] data, int length, int kind) { }
        };
        Events events = new Events();
        VideoEngine engine = new VideoEngine(RuntimeEnvironment.getApplication(), sink, events);
        assertTrue(engine.create());
        PushCapturer capturer = new PushCapturer();
        // setVideoCapturer returns 0 when it accepts the capturer; the channel, profile, preview
        // and sending are set up only after that.
        assertEquals(0, engine.setVideoCapturer(capturer));
        engine.setLocalChannel(1001L);
        engine.setVideoProfile(176, 144, 15);
        engine.startPreview(true, 176, 144, 15);
        engine.startSending();
        assertTrue(engine.isSending());

        // An I420 frame is a full luma plane plus two quarter-size chroma planes: 176 × 144 =
        // 25344, plus 12672, gives 38016 bytes.
        int size = 176 * 144 * 3 / 2;
        for (int i = 0; i < 4; i++) {
            byte[] frame = new byte[size];
            Arrays.fill(frame, (byte) (i + 1));
            // Each frame is filled with i + 1 and passed with rotation 0, 15 fps, format 1 and a
            // timestamp of i × 66000; a return of 0 means the frame was taken, and the 50 ms sleep
            // spaces the frames out.
            assertEquals(0, capturer.observer.onByteBufferFrameCaptured(frame, size, 176, 144, 0, 15, 1, i * 66_000L, false));
            Thread.sleep(50);
        }

        byte[] packet = packets.poll(5, TimeUnit.SECONDS);
        assertNotNull("no packet from the sender", packet);
        assertEquals(2, (int) kinds.poll());
        // The packet is longer than one raw frame of 38016 bytes; its last byte, checked next, is
        // 3, the fill value of the frame with i = 2.
        assertTrue(packet.length > size);
        // the first two frames warm the encoder up; the third is the first one sent, as a key frame
        assertEquals(3, packet[packet.length - 1]);
        assertEquals("first frame 1001", events.seen.poll(1, TimeUnit.SECONDS));
        assertEquals("codec 1", events.seen.poll(1, TimeUnit.SECONDS));

        // The capability the engine reports as sent matches the 176 by 144 profile.
        VideoCapability sent = engine.getRealCapability();
        assertEquals(176, sent.width);
        assertEquals(144, sent.height);
        // Sending is stopped before the engine is disposed.
        engine.stopSending();
        engine.dispose();
    }

    @Test
    public void aSmallDeltaFrameAfterAKeyFrameIsDecoded() throws Exception {
        HardwareCodecSelector.init();
        VideoEngine engine = new VideoEngine(RuntimeEnvironment.getApplication(), null, new Events());
        assertTrue(engine.create());
        // The channel is created before receiving and rendering start on the same uid.
        engine.createChannel(2002L, 1);
        engine.startReceiving(2002L);
        engine.startRendering(2002L);
        // the first argument is the packet's length, as the network hands it over: smaller for the later delta frame
        byte[] key = packet((byte) 1, 1_000L, 2000);
        // deliverFrame gets the packet's length twice, once as its network length and once as the
        // length of the data array.
        engine.deliverFrame(2002L, key.length, key, key.length);
        // Waits until the key frame is decoded before the delta frame is delivered, so the delta
        // always arrives after a decoded key frame.
        assertEquals(1, decoded(engine, 2002L, 1));
        byte[] delta = packet((byte) 0, 67_000L, 200);
        engine.deliverFrame(2002L, delta.length, delta, delta.length);
        assertEquals(2, decoded(engine, 2002L, 2));
        engine.dispose();
    }

    /**
     * The payload is size zero bytes at 176 by 144; the buffer leaves room for
     * FramePacker.headerSize(1) on top, and the result is trimmed to the length pack() returns,
     * using the same 1 in both calls.
     */
    private static byte[] packet(byte frameType, long timestamp, int size) {
        VideoFrame2 frame = new VideoFrame2();
        frame.width = 176;
        frame.height = 144;
        frame.frameType = frameType;
        frame.timestamp = timestamp;
        frame.data = new byte[size];
        frame.dataLen = size;
        byte[] out = new byte[size + FramePacker.headerSize(1)];
        return Arrays.copyOf(out, new FramePacker().pack(frame, out, 1));
    }

    /**
     * Polls at most 100 times, 20 ms apart (about two seconds), and returns the last count, so a
     * missing decode fails the caller's assertEquals with the real count instead of hanging.
     */
    private static long decoded(VideoEngine engine, long uid, long expected) throws InterruptedException {
        for (int i = 0; i < 100 && engine.getReceiveStatistics(uid).decodedFrames < expected; i++) {
            Thread.sleep(20);
        }
        return engine.getReceiveStatistics(uid).decodedFrames;
    }

    @Test
    public void formatAndCodecTables() {
        HardwareCodecSelector.init();
        // Format 6 gives 640 by 480, and an index outside the table (99) gives a width of 352;
        // 1280 by 720 maps to format 6 as its closest aspect.
        VideoCapability vga = CapabilityTable.getCapability(6);
        assertEquals(640, vga.width);
        assertEquals(480, vga.height);
        assertEquals(352, CapabilityTable.getCapability(99).width);
        assertEquals(6, AspectRatioMatcher.findClosestAspectFormat(1280, 720));
        assertEquals(1, HardwareCodecSelector.getLevelForResolution(144, 176));
        assertEquals(5, HardwareCodecSelector.getLevelForResolution(720, 1280));
        assertEquals(10, HardwareCodecSelector.getProfileForLevel(5));
        // no hardware encoder under test: the software encoder, or its low-latency form
        assertEquals(1, HardwareCodecSelector.chooseEncoderType(RuntimeEnvironment.getApplication(), 6, 480, 640, false));
        // With the last flag true, the same 640 by 480 request chooses type 5 instead of type 1.
        assertEquals(5, HardwareCodecSelector.chooseEncoderType(RuntimeEnvironment.getApplication(), 6, 480, 640, true));
    }
}
