/*
 * Adds a chat-panel action that opens TeamRedPacketActivity for the current team and, when it
 * returns OK, posts a team custom message with a TeamRedPacketAttachment for the returned packet.
 * Launch and result are tied by the local request code 9.
 */
package com.belvezo.im.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.belvezo.R;
import com.belvezo.im.activity.TeamRedPacketActivity;
import com.belvezo.im.attachment.TeamRedPacketAttachment;

/**
 * 群红包的Action
 * 从BaseAction派生
 */
public class LocationAction extends BaseAction {

    public LocationAction() {
        super(R.drawable.im_action_red,R.string.im_action_red);
    }



    /**
     * groupId carries the session account, the same id later used as the target of the Team
     * message.
     */
    @Override
    public void onClick() {
        Intent intent = new Intent(getActivity(), TeamRedPacketActivity.class);
        intent.putExtra("groupId",getAccount());
        getActivity().startActivityForResult(intent,makeRequestCode(9));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned memo serves both as the attachment content and as the message text; the
        // title is fixed and the type is 100, unlike 101 in FileAction.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK){
            Bundle extras = data.getBundleExtra("redEnvelope");
            MsgAttachment attachment = new TeamRedPacketAttachment();
            ((TeamRedPacketAttachment) attachment).setRpTitle("群够够");
            ((TeamRedPacketAttachment) attachment).setRpId(extras.getString("id"));
            ((TeamRedPacketAttachment) attachment).setRpContent(extras.getString("memo"));
            ((TeamRedPacketAttachment) attachment).setRedPacketType(100);
            IMMessage message = MessageBuilder.createCustomMessage(getAccount(), SessionTypeEnum.Team, extras.getString("memo"), attachment);
            sendMessage(message);
        }
    }
}
