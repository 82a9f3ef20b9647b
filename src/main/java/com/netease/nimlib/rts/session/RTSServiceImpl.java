/*
 * Turns each real-time session call into a protocol request and sends it through the
 * RequestDispatcher singleton. Every method follows the same order: build the request from its
 * arguments, attach the transaction from getTransaction(), then dispatch it. The two calls that
 * start or join a session wrap the already-sent request in an AbortableRequestFuture, so the
 * caller can cancel it while the reply is pending. Accept and reject share one request type and
 * differ only in its boolean flag.
 */
package com.netease.nimlib.rts.session;

import com.netease.nimlib.dispatch.RequestDispatcher;
import com.netease.nimlib.service.AbortableRequestFuture;
import com.netease.nimlib.service.AbstractService;
import com.netease.nimlib.rts.RTSService;
import com.netease.nimlib.rts.protocol.request.biz.session.ControlCommandRequest;
import com.netease.nimlib.rts.protocol.request.biz.session.CreateSessionRequest;
import com.netease.nimlib.rts.protocol.request.biz.session.HangUpRequest;
import com.netease.nimlib.rts.protocol.request.biz.session.JoinSessionRequest;
import com.netease.nimlib.rts.protocol.request.biz.session.KeepCallingRequest;
import com.netease.nimlib.rts.protocol.request.biz.session.QueryUserAccountsRequest;
import com.netease.nimlib.rts.protocol.request.biz.session.SessionResponseRequest;
import com.netease.nimlib.rts.protocol.request.biz.session.StartSessionRequest;
import com.netease.nimlib.rts.RTSSessionInfo;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;

import java.util.ArrayList;
import java.util.List;

public class RTSServiceImpl extends AbstractService implements RTSService
{
    @Override
    public InvocationFuture<Void> acceptSession1(final RTSSessionInfo session)
    {
        // A null session sends nothing, and the method still returns normally.
        if(session != null)
        {
            // true marks acceptance; rejectSession1 sends the same request type with false.
            final SessionResponseRequest request = new SessionResponseRequest(session.getChannelId(), true);
            request.setTransaction(getTransaction());
            RequestDispatcher.getInstance().sendRequest(request);
        }
        return null;
    }

    @Override
    public AbortableFuture<RTSSessionInfo> createSession1(List<RTSTunnelType> tunnelTypeList, String peerAccount, RTSNotifyOption notifyOption)
    {
        // The request takes a list of accounts, so the single peer is wrapped in a one-element
        // list.
        List<String> accountList = new ArrayList<String>(1);
        accountList.add(peerAccount);

        List<Byte> cnntList = new ArrayList<Byte>();
        // Tunnel types are converted to their byte values in the caller's order, so two types give
        // a two-byte list in the same order. An empty list is sent as an empty list. A null list
        // throws NullPointerException here, before anything is sent.
        for(RTSTunnelType type : tunnelTypeList)
        {
            cnntList.add(type.getValue());
        }

        final StartSessionRequest request = new StartSessionRequest(cnntList, accountList, notifyOption);
        request.setTransaction(getTransaction());
        RequestDispatcher.getInstance().sendRequest(request);

        // The request is dispatched before the future is built, so the future only tracks a
        // request already in flight. request is final so that the anonymous subclass can reach it.
        return new AbortableRequestFuture<StartSessionRequest>(request)
        {
            @Override
            public final boolean abort()
            {
                // Cancelling marks the request itself. abort then reports false, whether or not
                // anything was cancelled.
                request.cancel();
                return false;
            }
        };
    }

    @Override
    public InvocationFuture<Void> createSession2(String serverChannelId, String peerAccount)
    {
        CreateSessionRequest request = new CreateSessionRequest(serverChannelId, peerAccount);
        request.setTransaction(getTransaction());
        RequestDispatcher.getInstance().sendRequest(request);
        return null;
    }

    @Override
    public InvocationFuture<Void> hangUpSession1(long channelId)
    {
        HangUpRequest request = new HangUpRequest(channelId);
        request.setTransaction(getTransaction());
        RequestDispatcher.getInstance().sendRequest(request);

        return null;
    }

    @Override
    public AbortableFuture<RTSSessionInfo> joinSession2(String serverChannelId)
    {
        final JoinSessionRequest request = new JoinSessionRequest(serverChannelId);
        request.setTransaction(getTransaction());
        RequestDispatcher.getInstance().sendRequest(request);

        // Same pattern as createSession1: send first, then return a future whose abort cancels
        // this request.
        return new AbortableRequestFuture<JoinSessionRequest>(request)
        {
            @Override
            public final boolean abort()
            {
                request.cancel();
                return false;
            }
        };
    }

    @Override
    public void queryUserAccounts(String channelName, List<Long> userUID)
    {
        QueryUserAccountsRequest request = new QueryUserAccountsRequest(channelName, userUID);
        request.setTransaction(getTransaction());
        RequestDispatcher.getInstance().sendRequest(request);
    }

    @Override
    public InvocationFuture<Void> rejectSession1(RTSSessionInfo session)
    {
        // As in acceptSession1, a null session sends nothing; here the flag is false.
        if(session != null)
        {
            final SessionResponseRequest request = new SessionResponseRequest(session.getChannelId(), false);
            request.setTransaction(getTransaction());
            RequestDispatcher.getInstance().sendRequest(request);
        }
        return null;
    }

    @Override
    public InvocationFuture<Void> sendControlCommand(long channelId, byte commandId, String commandContent)
    {
        ControlCommandRequest request = new ControlCommandRequest(channelId, commandId, commandContent);
        request.setTransaction(getTransaction());
        RequestDispatcher.getInstance().sendRequest(request);
        return null;
    }

    @Override
    public InvocationFuture<com.netease.nimlib.rts.KeepCallingResult> sendKeepCallingNotifyToIOS(RTSSessionInfo session)
    {
        // The request carries both the session id and the channel id, taken from the given
        // session.
        KeepCallingRequest request = new KeepCallingRequest(session.getSessionId(), session.getChannelId());
        request.setTransaction(getTransaction());
        RequestDispatcher.getInstance().sendRequest(request);
        return null;
    }
}
