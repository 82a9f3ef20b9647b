// Stand-in for the IM SDK's real-time session record, with the two values the project reads from it.
package com.netease.nimlib.rts;

public class RTSSessionInfo {

    private final String sessionId;
    private final long channelId;

    public RTSSessionInfo(String sessionId, long channelId) {
        this.sessionId = sessionId;
        this.channelId = channelId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getChannelId() {
        return channelId;
    }
}
