// Stand-in for the IM SDK's real-time session service interface, declared from its implementation RTSServiceImpl.
package com.netease.nimlib.rts;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;

import java.util.List;

/**
 * Declares the session calls only: the interface has no bodies, so all behaviour comes from the
 * class that implements it.
 */
public interface RTSService {

    AbortableFuture<RTSSessionInfo> createSession1(List<RTSTunnelType> tunnelTypes, String peerAccount, RTSNotifyOption option);

    InvocationFuture<Void> createSession2(String serverChannelId, String peerAccount);

    AbortableFuture<RTSSessionInfo> joinSession2(String serverChannelId);

    InvocationFuture<Void> acceptSession1(RTSSessionInfo session);

    InvocationFuture<Void> rejectSession1(RTSSessionInfo session);

    InvocationFuture<Void> hangUpSession1(long channelId);

    InvocationFuture<Void> sendControlCommand(long channelId, byte commandId, String content);

    void queryUserAccounts(String channelName, List<Long> uids);

    InvocationFuture<KeepCallingResult> sendKeepCallingNotifyToIOS(RTSSessionInfo session);
}
