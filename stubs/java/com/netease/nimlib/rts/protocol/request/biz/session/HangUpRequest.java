// Stand-in for the IM SDK's protocol request: hang up a session. A data holder of its constructor's arguments.
package com.netease.nimlib.rts.protocol.request.biz.session;

import com.netease.nimlib.rts.protocol.request.Request;

public class HangUpRequest extends Request {

    public final long channelId;

    public HangUpRequest(long channelId) {
        this.channelId = channelId;
    }
}
