// Stand-in for the IM SDK's protocol request: accept (true) or reject (false) a session. A data holder of its constructor's arguments.
package com.netease.nimlib.rts.protocol.request.biz.session;

import com.netease.nimlib.rts.protocol.request.Request;

public class SessionResponseRequest extends Request {

    public final long channelId;
    public final boolean accept;

    public SessionResponseRequest(long channelId, boolean accept) {
        this.channelId = channelId;
        this.accept = accept;
    }
}
