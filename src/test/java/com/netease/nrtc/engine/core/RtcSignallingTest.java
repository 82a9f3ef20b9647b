/*
 * Two Peer objects are wired to each other, so each side's outgoing signalling message is passed
 * straight to the other side's receiveMessage, with the "c" field of every message logged and a
 * set number of messages dropped first. The test sends a mute sync, a key-frame request, and a
 * mode sync whose first send is lost, then checks the events and the commands each side sent once
 * the retries have run. Both signalling objects are shut down after each test.
 */
package com.netease.nrtc.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** two peers keep each other's mute, camera and mode state in step, with ACK and retry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtcSignallingTest {

    /** One side of a call: its signalling, the events it got, and a link to the other side. */
    private static class Peer implements RtcSignalling.SignallingListener {
        final long uid;
        final RtcSignalling signalling = new RtcSignalling(this);
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final List<Integer> sentCommands = Collections.synchronizedList(new ArrayList<>());
        /**
         * The number of outgoing messages to drop; getAndDecrement() > 0 drops while it is
         * positive, and after that the counter keeps going down below zero while every message is
         * delivered.
         */
        final AtomicInteger dropNext = new AtomicInteger();
        Peer other;

        Peer(long uid) {
            this.uid = uid;
        }

        @Override
        public void onMessage(String data, long recipient) {
            try {
                // Every message is logged before the drop check, so a lost message and its retry
                // each count once in sentCommands.
                sentCommands.add(new JSONObject(data).getInt("c"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            if (dropNext.getAndDecrement() > 0) {
                return;
            }
            // Delivered with this peer's uid as the sender, which is why b's events name user 1.
            other.signalling.receiveMessage(data, uid);
        }

        @Override
        public void onAudioMuteChanged(long user, boolean isMuted) {
            events.add("mute " + user + " " + isMuted);
        }

        @Override
        public void onModeChanged(long user, int mode) {
            events.add("mode " + user + " " + mode);
        }

        @Override
        public void onCameraChanged(long user, boolean isOpened) {
            events.add("camera " + user + " " + isOpened);
        }

        @Override
        public void onKeyFrameRequested(long user) {
            events.add("keyframe " + user);
        }
    }

    private final Peer a = new Peer(1);
    private final Peer b = new Peer(2);

    @After
    public void tearDown() {
        a.signalling.shutdown();
        b.signalling.shutdown();
    }

    /**
     * Returns a modifiable list with the one recipient uid, instead of the fixed-size singleton
     * list.
     */
    private static List<Long> to(long uid) {
        return new ArrayList<>(Collections.singletonList(uid));
    }

    @Test
    public void peerStateIsDeliveredAcknowledgedAndRetried() throws Exception {
        // Each peer needs its link to the other before start() or any send, since onMessage uses
        // it.
        a.other = b;
        b.other = a;
        a.signalling.start();
        b.signalling.start();

        a.signalling.sendCommand(RtcSignalling.SignallingCommand.SYNC_AUDIO_MUTE,
                new RtcSignalling.UserState(true, false, 0), to(2));
        assertEquals("mute 1 true", b.events.poll(2, TimeUnit.SECONDS));

        a.signalling.sendCommand(RtcSignalling.SignallingCommand.REQ_VIDEO_KEY_FRAME, null, to(2));
        assertEquals("keyframe 1", b.events.poll(2, TimeUnit.SECONDS));

        // The first SYNC_MODE is lost on the way; the retry 300 ms later gets through and is acknowledged.
        a.dropNext.set(1);
        // One message is dropped, so this first SYNC_MODE send never reaches b; only the retry
        // delivers the "mode 1 2" event.
        a.signalling.sendCommand(RtcSignalling.SignallingCommand.SYNC_MODE,
                new RtcSignalling.UserState(true, true, 2), to(2));
        assertEquals("mode 1 2", b.events.poll(2, TimeUnit.SECONDS));

        // Waits long enough for any further retries to show up in the counts below.
        Thread.sleep(1000);
        List<Integer> sent = new ArrayList<>(a.sentCommands);
        // The first command a sent is 2, from the mute sync; command 4 appears twice, the lost
        // mode send and its retry.
        assertEquals(Integer.valueOf(2), sent.get(0));
        assertEquals(2, Collections.frequency(sent, 4));
        // b acknowledged the mute and the mode (each once), never the key frame request.
        assertEquals(2, Collections.frequency(b.sentCommands, 100));
        // b got no events beyond the three already polled, so the mode sync was delivered only
        // once.
        assertTrue(b.events.isEmpty());
    }
}
