/* Stand-in for the NetEase IM SDK's UpdateTeamAttachment: the attachment of the notice that a team's profile changed. */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class UpdateTeamAttachment implements MsgAttachment {
    private final String json;

    public UpdateTeamAttachment(String json) {
        this.json = json;
    }

    @Override
    public String toJson(boolean send) {
        return json;
    }
}
