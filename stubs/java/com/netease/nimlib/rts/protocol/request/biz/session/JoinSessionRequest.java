// Stand-in for the IM SDK's protocol request: join a session on a server channel. A data holder of its constructor's arguments.
package com.netease.nimlib.rts.protocol.request.biz.session;

import com.netease.nimlib.rts.protocol.request.Request;

public class JoinSessionRequest extends Request {

    public final String serverChannelId;

    public JoinSessionRequest(String serverChannelId) {
        this.serverChannelId = serverChannelId;
    }
}
