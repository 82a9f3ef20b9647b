/*
 * When the panel item is tapped, opens TeamRedPacketActivity for the current session. When that
 * screen returns RESULT_OK, the returned id and memo are wrapped in a TeamRedPacketAttachment and
 * sent as a custom message into the same session.
 */
package com.belvezo.im.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.belvezo.R;
import com.belvezo.im.activity.TeamRedPacketActivity;
import com.belvezo.im.attachment.TeamRedPacketAttachment;

/**
 * 红包的Action: the red packet of the chat's "+" panel. TeamRedPacketActivity makes and pays it for this
 * session; its result (Bundle "redEnvelope" {id, memo}) is sent to the session as a red packet message.
 */
public class RedPacketAction extends BaseAction {
    private static final int REQUEST_RED_PACKET = 8;

    public RedPacketAction() {
        super(R.drawable.im_action_red, R.string.im_action_red);
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(getActivity(), TeamRedPacketActivity.class);
        // The session id from getAccount is passed as the group id.
        intent.putExtra("groupId", getAccount());
        getActivity().startActivityForResult(intent, makeRequestCode(REQUEST_RED_PACKET));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RED_PACKET && resultCode == Activity.RESULT_OK) {
            // The result must carry the "redEnvelope" bundle; its memo becomes both the attachment
            // content and the message's text.
            Bundle extras = data.getBundleExtra("redEnvelope");
            TeamRedPacketAttachment attachment = new TeamRedPacketAttachment();
            attachment.setRpTitle("群够够");
            attachment.setRpId(extras.getString("id"));
            attachment.setRpContent(extras.getString("memo"));
            attachment.setRedPacketType(100);
            IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), extras.getString("memo"), attachment);
            sendMessage(message);
        }
    }
}
