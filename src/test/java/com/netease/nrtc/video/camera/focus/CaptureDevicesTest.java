/*
 * The first test starts AudioRecordSource twice. Without RECORD_AUDIO it fails and reports
 * starting and then an init error; after the permission is granted and a shadow source yields a
 * counting byte sequence, it reports started, delivers buffers and reports stopped. The second
 * test sets up a shadow back camera with one focus area, one metering area and two focus modes,
 * taps through FocusAreaController, checks the areas and the auto focus mode, then checks the
 * switch back to continuous video focus after the autofocus callback.
 */
package com.netease.nrtc.video.camera.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;

import com.netease.nrtc.voice.device.record.AudioDataCallback;
import com.netease.nrtc.voice.device.record.AudioErrorCallback;
import com.netease.nrtc.voice.device.record.AudioRecordSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** microphone capture over Robolectric's AudioRecord, and tap-to-focus over its Camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureDevicesTest {

    /**
     * Filled by the callbacks, so the test can read state changes, buffer formats and buffer
     * contents in order, with timeouts where capture runs on another thread.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> formats = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> buffers = new LinkedBlockingQueue<>();

    /**
     * Each state callback adds one string, so the order of starting, started, stopped and errors
     * can be checked with poll().
     */
    private final AudioErrorCallback states = new AudioErrorCallback() {
        @Override
        public void onRecordStarting() {
            events.add("starting");
        }

        @Override
        public void onRecordStarted() {
            events.add("started");
        }

        @Override
        public void onRecordStopped() {
            events.add("stopped");
        }

        @Override
        public void onError(String message) {
            events.add("error " + message);
        }

        @Override
        public void onFatalError(String message) {
            events.add("fatal " + message);
        }
    };

    @After
    public void tearDown() {
        // Clears the shadow AudioRecord source set during the test.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void capturesTenMillisecondBuffersFromTheMicrophone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Keeps only the first three buffers, copying size bytes of each, while recording may go
        // on calling back until it is stopped.
        AudioDataCallback data = (bytes, size, rate, channels, ts) -> {
            if (buffers.size() < 3) {
                buffers.add(java.util.Arrays.copyOf(bytes, size));
                formats.add(size + " " + rate + " " + channels);
            }
        };

        AudioRecordSource denied = new AudioRecordSource(context, data, states);
        // This source is started before the permission is granted, so start fails and returns
        // false after reporting starting and the init error.
        assertFalse(denied.startRecording(MediaRecorder.AudioSource.MIC, 16000, 1));
        assertEquals("starting", events.poll());
        assertEquals("error init audio recorder error", events.poll());

        shadowOf((Application) context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The counter is a byte, so it wraps from 127 to -128; it runs on across reads, so the
            // first buffer holds the bytes 0, 1, 2 and so on.
            private byte next;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = next++;
                }
                return sizeInBytes;
            }
        });
        AudioRecordSource source = new AudioRecordSource(context, data, states);
        assertTrue(source.startRecording(MediaRecorder.AudioSource.MIC, 16000, 1));
        assertEquals("starting", events.poll());
        assertEquals("started", events.poll());
        // At 16000 Hz a 10 ms buffer is 160 samples, and 320 bytes means 2 bytes per sample for
        // the single channel.
        assertEquals("320 16000 1", formats.poll(2, TimeUnit.SECONDS));
        byte[] first = buffers.poll(2, TimeUnit.SECONDS);
        // The first buffer is the first read from the source, so byte i is (byte) i, wrapping
        // after 127.
        for (int i = 0; i < first.length; i++) {
            assertEquals((byte) i, first[i]);
        }
        source.stopRecording();
        assertEquals("stopped", events.poll());
    }

    @Test
    public void tapSetsFocusAndMeteringAreasThenReturnsToContinuousFocus() {
        Context context = RuntimeEnvironment.getApplication();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // One focus area and one metering area at most, with auto and continuous video focus;
        // setParameters applies these to the shadow camera.
        shadowOf(parameters).setMaxNumFocusAreas(1);
        shadowOf(parameters).setMaxNumMeteringAreas(1);
        shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        camera.setParameters(parameters);

        // The display size is what the tap coordinates are measured against, so the tap lands at a
        // quarter of the width and half of the height.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        FocusAreaController controller = new FocusAreaController(context);
        controller.setCamera(camera);
        // A tap a quarter of the way across and half way down: centre (-500, 0) in camera space, 200 wide.
        controller.focusArea(width / 4f, height / 2f, 200, false);

        // The expected rect is 200 by 200 centred at (0, -500); next to the centre (-500, 0) in
        // the comment above, its x and y are swapped.
        Camera.Parameters applied = camera.getParameters();
        Rect expected = new Rect(-100, -600, 100, -400);
        assertEquals(expected, applied.getFocusAreas().get(0).rect);
        // The area weight comes out as 1000.
        assertEquals(1000, applied.getFocusAreas().get(0).weight);
        assertEquals(expected, applied.getMeteringAreas().get(0).rect);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, applied.getFocusMode());
        // The focus mode is now auto and an autofocus request has been made on the camera.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        // Firing the autofocus callback with success puts the focus mode back to continuous video.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera.getParameters().getFocusMode());
    }
}
