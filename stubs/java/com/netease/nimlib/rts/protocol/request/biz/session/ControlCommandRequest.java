// Stand-in for the IM SDK's protocol request: a control command to the other side of a session. A data holder of its constructor's arguments.
package com.netease.nimlib.rts.protocol.request.biz.session;

import com.netease.nimlib.rts.protocol.request.Request;

public class ControlCommandRequest extends Request {

    public final long channelId;
    public final byte commandId;
    public final String content;

    public ControlCommandRequest(long channelId, byte commandId, String content) {
        this.channelId = channelId;
        this.commandId = commandId;
        this.content = content;
    }
}
