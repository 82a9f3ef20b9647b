/*
 * Calls the create, accept and hang-up methods of one RTSServiceImpl against the RequestDispatcher
 * singleton. The dispatcher is cleared first, so its sent list holds only what this test sends.
 * Each request is checked for the caller's arguments and for the transaction object set on the
 * service. The future from the create call is then checked against the start request's cancelled
 * flag.
 */
package com.netease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.dispatch.RequestDispatcher;
import com.netease.nimlib.rts.RTSSessionInfo;
import com.netease.nimlib.rts.protocol.request.Request;
import com.netease.nimlib.rts.protocol.request.biz.session.HangUpRequest;
import com.netease.nimlib.rts.protocol.request.biz.session.SessionResponseRequest;
import com.netease.nimlib.rts.protocol.request.biz.session.StartSessionRequest;
import com.netease.nimlib.rts.session.RTSServiceImpl;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** a real-time session created, accepted and hung up through RTSServiceImpl, each request reaching the dispatcher. */
public class RtsSessionTest {

    @Test
    public void sessionRequestsCarryTheCallersArguments() {
        RequestDispatcher dispatcher = RequestDispatcher.getInstance();
        // The dispatcher is shared, so requests left over from other tests would shift the indexes
        // below.
        dispatcher.clear();
        RTSServiceImpl service = new RTSServiceImpl();
        Object transaction = new Object();
        service.setTransaction(transaction);
        RTSNotifyOption option = new RTSNotifyOption();

        AbortableFuture<RTSSessionInfo> call = service.createSession1(
                Arrays.asList(RTSTunnelType.DATA, RTSTunnelType.AUDIO), "bob", option);
        RTSSessionInfo session = new RTSSessionInfo("session-7", 4242L);
        service.acceptSession1(session);
        // Four calls but only three requests are expected, because accepting a null session adds
        // none.
        service.acceptSession1(null);
        service.hangUpSession1(4242L);

        List<Request> sent = dispatcher.getSentRequests();
        assertEquals(3, sent.size());
        StartSessionRequest start = (StartSessionRequest) sent.get(0);
        // Tunnel types arrive as their getValue numbers, in the order they were given.
        assertEquals(Arrays.asList(RTSTunnelType.DATA.getValue(), RTSTunnelType.AUDIO.getValue()), start.tunnelTypes);
        assertEquals(Arrays.asList("bob"), start.accounts);
        assertSame(option, start.option);
        SessionResponseRequest accept = (SessionResponseRequest) sent.get(1);
        assertEquals(4242L, accept.channelId);
        assertTrue(accept.accept);
        // The hang-up request carries the channel id passed to hangUpSession1.
        assertEquals(4242L, ((HangUpRequest) sent.get(2)).channelId);
        for (Request request : sent) {
            assertSame(transaction, request.getTransaction());
        }

        assertFalse(start.isCancelled());
        // abort returns false, yet the start request is marked cancelled afterwards.
        assertFalse(call.abort());
        assertTrue(start.isCancelled());
    }
}
