// Stand-in for the IM SDK's protocol request: keep calling the peer of a session. A data holder of its constructor's arguments.
package com.netease.nimlib.rts.protocol.request.biz.session;

import com.netease.nimlib.rts.protocol.request.Request;

public class KeepCallingRequest extends Request {

    public final String sessionId;
    public final long channelId;

    public KeepCallingRequest(String sessionId, long channelId) {
        this.sessionId = sessionId;
        this.channelId = channelId;
    }
}
