/*
 * Two RTSEngineImpl instances write every listener callback as a "<name> <event>" string into one
 * shared queue, so the test can check the order of events across both engines from start to
 * release. A second test checks that start() throws IllegalArgumentException with a fixed message
 * when the config has no turn list.
 */
package com.netease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.netease.nimlib.rts.internal.RTSConfig;
import com.netease.nimlib.rts.internal.RTSEngineImpl;
import com.netease.nimlib.rts.internal.RTSEngineListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * two RTSEngineImpl on one channel over the network client's stand-in; what one sends reaches the other's
 * listener. The engine's package is instrumented so that the Android host (Robolectric) takes its loadLibrary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.netease.nimlib.rts.internal")
public class RtsTunnelTest {

    /**
     * Both engines get listeners that add to the same LinkedBlockingQueue, so the queue holds the
     * events of both in the order they happened; onReceiveData decodes only the first len bytes,
     * using the platform's default charset.
     */
    private static RTSEngineListener recorder(final String name, final BlockingQueue<String> events) {
        return new RTSEngineListener() {
            @Override public void onLoginResult(int code, String recordFile) { events.add(name + " login " + code); }
            @Override public void onConnected() { events.add(name + " connected"); }
            @Override public void onDisconnected() { events.add(name + " disconnected"); }
            @Override public void onUserJoin(long uid) { events.add(name + " joined"); }
            @Override public void onUserLeave(long uid, int reason) { events.add(name + " left"); }
            @Override public void onReceiveData(byte[] data, int len, long channelId) {
                events.add(name + " data " + new String(data, 0, len) + " on " + channelId);
            }
            @Override public void onError(int error) { events.add(name + " error " + error); }
        };
    }

    /**
     * Every config built here has the same session id, token, two turn entries and one proxy
     * entry; only the channel differs, and the refusal test nulls turnIps on one of these.
     */
    private static RTSConfig config(long channel) {
        RTSConfig config = new RTSConfig();
        config.sessionId = "session-1";
        config.channelId = channel;
        config.encryptToken = new byte[]{1, 2, 3};
        config.turnIps = Arrays.asList("turn-a:9000", "turn-b:9000");
        config.proxyIps = Arrays.asList("proxy-a:9001");
        return config;
    }

    @Test
    public void dataSentOnTheTunnelReachesThePeer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        RTSEngineImpl alice = new RTSEngineImpl(context, recorder("alice", events), null);
        RTSEngineImpl bob = new RTSEngineImpl(context, recorder("bob", events), null);

        // Alice and bob start on the same channel 77, each start returning true, before alice is
        // checked as ready.
        assertTrue(alice.start(config(77)));
        assertTrue(bob.start(config(77)));
        assertTrue(alice.isReady());
        // A second start on an engine that is already running returns false, and the expected
        // event list shows it adds no events.
        assertFalse(alice.start(config(77)));

        byte[] data = "stroke 1,2".getBytes();
        assertTrue(alice.sendData(data, data.length, 77));
        // Alice stops and releases before bob releases, so bob sees alice leave before the two
        // disconnects; after release bob is no longer ready.
        alice.stop();
        alice.release();
        bob.release();
        assertFalse(bob.isReady());

        // Each engine logs in with code 200 and connects; both joins come only once both are
        // running, then bob's data on channel 77, then the leave and both disconnects.
        assertEquals(Arrays.asList("alice login 200", "alice connected", "bob login 200", "bob connected",
                "alice joined", "bob joined", "bob data stroke 1,2 on 77", "bob left", "alice disconnected",
                "bob disconnected"), Arrays.asList(events.toArray()));
    }

    @Test
    public void aConfigWithoutTurnServersIsRefused() {
        RTSEngineImpl engine = new RTSEngineImpl(RuntimeEnvironment.getApplication(),
                recorder("carol", new LinkedBlockingQueue<String>()), null);
        RTSConfig config = config(78);
        // With turnIps null, start() must throw and not return false, so reaching fail() means the
        // config was accepted.
        config.turnIps = null;
        try {
            engine.start(config);
            fail("started without turn servers");
        } catch (IllegalArgumentException expected) {
            assertEquals("RTSConfig invalid [turn]", expected.getMessage());
        }
    }
}
