// Stand-in for the IM SDK's protocol request: create a session on a channel the server already allotted, with one peer. A data holder of its constructor's arguments.
package com.netease.nimlib.rts.protocol.request.biz.session;

import com.netease.nimlib.rts.protocol.request.Request;

public class CreateSessionRequest extends Request {

    public final String serverChannelId;
    public final String peerAccount;

    public CreateSessionRequest(String serverChannelId, String peerAccount) {
        this.serverChannelId = serverChannelId;
        this.peerAccount = peerAccount;
    }
}
