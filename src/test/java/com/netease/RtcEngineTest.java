/*
 * Builds RtcEngineImpl instances on a Robolectric application, each with its own Events handler
 * and a fresh log folder. It checks join, mute, video toggles, leave, rejoin and dispose through
 * both the return codes and the events posted to the handlers. Events turns each callback of
 * interest into a short string in a queue. await idles the main looper so posted callbacks run,
 * and skips earlier events until the wanted one appears. The second test checks that a join with
 * an empty turn list is refused at once and posts nothing.
 */
package com.netease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.netease.nrtc.engine.core.RtcEngineImpl;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcServerAddresses;
import com.netease.nrtc.sdk.common.AudioFrame;
import com.netease.nrtc.sdk.common.VideoFrame;
import com.netease.nrtc.sdk.common.statistics.NetStats;
import com.netease.nrtc.sdk.common.statistics.RtcStats;
import com.netease.nrtc.sdk.common.statistics.SessionStats;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** two users join a channel through RtcEngineImpl over the native engines' stand-ins, talk, leave and join again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtcEngineTest {

    /**
     * Each engine gets its own new subfolder for logs, and the rule deletes them after the test.
     */
    @Rule
    public TemporaryFolder logs = new TemporaryFolder();

    /** The events the engine posts to its handler, as text. */
    private static class Events implements IRtcEventHandler {
        /**
         * Callbacks that add nothing leave no trace here, so await can only wait for the events
         * that add a string.
         */
        final BlockingQueue<String> seen = new LinkedBlockingQueue<>();

        @Override public void onJoinedChannel(int code, String audioFile, String videoFile, long elapsed) { seen.add("joined " + code); }
        @Override public void onCallEstablished() { seen.add("established"); }
        @Override public void onLeaveChannel(SessionStats stats) { seen.add("left"); }
        @Override public void onUserJoined(long uid) { seen.add("user joined " + uid); }
        @Override public void onUserLeave(long uid, RtcStats stats, int reason) { seen.add("user left " + uid); }
        @Override public void onUserMuteAudio(long uid, boolean muted) { seen.add("audio muted " + uid + " " + muted); }
        @Override public void onUserMuteVideo(long uid, boolean muted) { }
        @Override public void onUserEnableVideo(long uid, boolean enabled) { seen.add("video " + uid + " " + enabled); }
        @Override public void onDisconnectServer(int type) { seen.add("disconnected " + type); }
        @Override public void onProtocolIncompatible(int status) { }
        @Override public void onNetworkQuality(long uid, int quality, NetStats stats) { }
        @Override public void onConnectionTypeChanged(int type) { }
        @Override public void onSessionStats(SessionStats stats) { }
        @Override public void onDeviceEvent(int event, String message) { }
        @Override public void onAudioDeviceChanged(int device, Set<Integer> available) { }
        @Override public void onReportSpeaker(int count, long[] uids, int[] volumes, int mixedVolume) { }
        @Override public void onAudioMixingEvent(int event) { }
        @Override public void onAudioMixingProgressUpdated(long current, long total) { }
        @Override public void onAudioRecordingCompletion(String file) { }
        @Override public void onAVRecordingCompletion(long uid, String file) { }
        @Override public void onLowStorageSpaceWarning(long available) { }
        @Override public void onTakeSnapshotResult(long uid, boolean success, String file) { }
        @Override public void onFirstVideoFrameAvailable(long uid) { }
        @Override public void onFirstVideoFrameRendered(long uid) { }
        @Override public void onVideoFrameResolutionChanged(long uid, int width, int height, int rotation) { }
        @Override public void onVideoFpsReported(long uid, int fps) { }
        @Override public void onVideoCapturerStarted(boolean success) { }
        @Override public void onVideoCapturerStopped() { }
        @Override public void onLiveEvent(int event) { }
        @Override public boolean onAudioFrameFilter(AudioFrame frame) { return true; }
        @Override public boolean onVideoFrameFilter(VideoFrame frame, boolean captureOrRender) { return true; }

        /** Runs the main looper until the event has come, and returns what came before it. */
        List<String> await(String event) throws InterruptedException {
            List<String> before = new ArrayList<>();
            long deadline = System.currentTimeMillis() + 5000;
            // Each call has a five-second budget. Skipped events are returned to the caller but
            // never put back, so a later await cannot see them.
            while (System.currentTimeMillis() < deadline) {
                // Runs the pending main-looper tasks first, because the handler's callbacks are
                // expected to arrive through the main looper.
                shadowOf(Looper.getMainLooper()).idle();
                String next = seen.poll();
                if (next == null) {
                    // Nothing has come yet, so a short sleep before idling again lets background
                    // work move on.
                    Thread.sleep(10);
                } else if (next.equals(event)) {
                    return before;
                } else {
                    before.add(next);
                }
            }
            // fail throws AssertionError, so the return below is never reached.
            fail("no \"" + event + "\" after " + before);
            return before;
        }
    }

    private RtcEngineImpl engine(Events events) throws Exception {
        RtcServerAddresses servers = new RtcServerAddresses();
        // A loopback port where this test starts no server, so the compat fetch cannot deliver a
        // server config.
        servers.compatServer = "http://127.0.0.1:9/compat";
        return new RtcEngineImpl(RuntimeEnvironment.getApplication(), "app-key", events,
                logs.newFolder().getAbsolutePath(), servers);
    }

    private static RtcConfig config(long channel, long uid, List<List<String>> turn) {
        RtcConfig config = new RtcConfig();
        config.channel = channel;
        config.userId = uid;
        // Both users get the same token bytes, turn list and channel; only the uid differs.
        config.encryptToken = new byte[]{7, 7, 7};
        config.turn = turn;
        config.proxy = Collections.emptyList();
        return config;
    }

    @Test
    public void twoUsersJoinTalkAndLeave() throws Exception {
        List<List<String>> turn = Collections.singletonList(Arrays.asList("turn.loopback:3478"));
        Events aliceEvents = new Events();
        Events bobEvents = new Events();
        RtcEngineImpl alice = engine(aliceEvents);
        RtcEngineImpl bob = engine(bobEvents);

        // Join returns 0 at once, and its outcome arrives later as the event joined 200.
        assertEquals(0, alice.joinChannel(config(5001, 11, turn), System.currentTimeMillis()));
        aliceEvents.await("joined 200");
        // A second join while already in the channel returns -1.
        assertEquals(-1, alice.joinChannel(config(5001, 11, turn), System.currentTimeMillis()));
        assertEquals(0, bob.joinChannel(config(5001, 22, turn), System.currentTimeMillis()));
        bobEvents.await("joined 200");
        // Each await consumes the events up to its target. So established must reach alice before
        // user joined 22 does, or the next await times out.
        aliceEvents.await("established");
        aliceEvents.await("user joined 22");
        bobEvents.await("user joined 11");

        assertFalse(alice.localAudioStreamMuted());
        // Muting is visible locally straight away, and bob sees it as an audio-muted event for uid
        // 11.
        assertEquals(0, alice.muteLocalAudioStream(true));
        assertTrue(alice.localAudioStreamMuted());
        bobEvents.await("audio muted 11 true");

        // Enable and then disable reach bob as video events, first true and then false.
        assertEquals(0, alice.enableVideo());
        bobEvents.await("video 11 true");
        assertEquals(0, alice.disableVideo());
        bobEvents.await("video 11 false");

        assertEquals(0, alice.leaveChannel());
        aliceEvents.await("left");
        bobEvents.await("user left 11");
        // Leaving again with no channel returns -1, the same code as a duplicate join.
        assertEquals(-1, alice.leaveChannel());
        // The same engine can rejoin the same channel after leaving and gets 0 again.
        assertEquals(0, alice.joinChannel(config(5001, 11, turn), System.currentTimeMillis()));
        aliceEvents.await("joined 200");
        bobEvents.await("user joined 11");
        // Disposing while still in the channel is expected to make bob see alice leave, with no
        // leaveChannel call.
        alice.dispose();
        bobEvents.await("user left 11");
        assertEquals(0, bob.leaveChannel());
        bob.dispose();
    }

    @Test
    public void aJoinWithoutTurnServersFails() throws Exception {
        Events events = new Events();
        RtcEngineImpl engine = engine(events);
        List<List<String>> noTurn = new ArrayList<>();

        // With no turn groups the join is refused at once with -5, and no event is posted even
        // after the looper runs.
        assertEquals(-5, engine.joinChannel(config(5002, 33, noTurn), System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(events.seen.poll());
        // The refused join left the engine outside any channel, so leave returns -1.
        assertEquals(-1, engine.leaveChannel());
        engine.dispose();
    }
}
