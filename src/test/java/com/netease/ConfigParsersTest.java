/*
 * Feeds literal JSON strings to two different RtcConfigParser classes, written with their full
 * names because they share a simple name. The engine parser reads a room-allocation response in
 * its constructor and exposes the code, the description and an RtcConfig. The RTS parser builds up
 * one RtcConfig across repeated parse calls. On malformed input the first is expected to throw,
 * and the second to return false.
 */
package com.netease;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.nrtc.engine.rawapi.RtcConfig;

import org.json.JSONException;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** the room-allocation response and the RTS session JSON. */
public class ConfigParsersTest {

    @Test
    public void parsesRoomAllocationAndSessionInfo() throws Exception {
        // The empty first turn group is expected to be dropped, which leaves one group in
        // config.turn.
        com.netease.nrtc.engine.core.RtcConfigParser room = new com.netease.nrtc.engine.core.RtcConfigParser(
                "{\"code\":200,\"cid\":123456789012,\"token\":\"secret\",\"source\":2,"
                        + "\"ips\":{\"turnaddrs\":[[],[\"10.0.0.1:3478\",\"10.0.0.2:3478\"]],"
                        + "\"proxyaddrs\":[\"10.0.0.9:80\"],\"grey\":true,\"token\":\"room-token\"},"
                        + "\"config\":{\"net\":{\"p2p\":true,\"record\":true},\"sdk\":{\"gpl\":true},"
                        + "\"quality_level_limit\":5}}");
        RtcConfig config = room.getConfig();
        assertEquals(200, room.getCode());
        assertEquals(123456789012L, config.channel);
        assertEquals(2, config.appKeyChannel);
        // encryptToken holds the bytes of the top-level token, while roomServerToken comes from
        // the token nested inside ips.
        assertArrayEquals("secret".getBytes(), config.encryptToken);
        assertEquals(Collections.singletonList(Arrays.asList("10.0.0.1:3478", "10.0.0.2:3478")), config.turn);
        assertEquals(Collections.singletonList("10.0.0.9:80"), config.proxy);
        assertEquals("room-token", config.roomServerToken);
        assertTrue(config.grayReleased && config.p2p && config.gpl && room.isRecordEnabled());
        // A quality_level_limit of 5 is expected to come out as a limitVideoQuality of 6.
        assertEquals(6, config.limitVideoQuality);

        com.netease.nrtc.engine.core.RtcConfigParser refused = new com.netease.nrtc.engine.core.RtcConfigParser(
                "{\"code\":417,\"desc\":\"channel is full\"}");
        // A refused allocation still parses; only code and desc are read back.
        assertEquals(417, refused.getCode());
        assertEquals("channel is full", refused.getDesc());

        com.netease.nimlib.rts.config.RtcConfigParser session = new com.netease.nimlib.rts.config.RtcConfigParser();
        assertTrue(session.parse("{\"token\":\"t1\",\"turnaddrs\":[[\"1.1.1.1:1\"]],\"net\":{\"dtunnel\":true}}"));
        // Both calls fill the same RtcConfig. The second replaces the token (t1 becomes t2) but
        // keeps the turn list from the first call, and adds proxy, record and grey on top.
        assertTrue(session.parse("{\"token\":\"t2\",\"proxyaddrs\":[\"2.2.2.2:2\"],\"net\":{\"record\":true},\"grey\":true}"));
        RtcConfig rts = session.getRtcConfig();
        assertEquals("t2", rts.roomServerToken);
        assertEquals(Collections.singletonList(Collections.singletonList("1.1.1.1:1")), rts.turn);
        assertEquals(Collections.singletonList("2.2.2.2:2"), rts.proxy);
        assertTrue(rts.dTunnel && rts.grayReleased && session.isRecordEnabled());
    }

    @Test
    public void malformedJsonTakesEachParsersErrorPath() {
        try {
            // The input ends after "cid":, so the constructor throws JSONException instead of
            // returning a parser.
            new com.netease.nrtc.engine.core.RtcConfigParser("{\"code\":200,\"cid\":");
            fail("malformed response accepted");
        } catch (JSONException expected) {
            // the constructor hands the parse error to its caller
        }
        com.netease.nimlib.rts.config.RtcConfigParser session = new com.netease.nimlib.rts.config.RtcConfigParser();
        // A turn entry that is a string rather than an array, in an unclosed object, makes parse
        // return false and leaves the token unset.
        assertFalse(session.parse("{\"token\":\"t1\",\"turnaddrs\":[\"not-a-group\"]"));
        assertNull(session.getRtcConfig().roomServerToken);
    }
}
