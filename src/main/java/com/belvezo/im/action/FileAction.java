/*
 * Adds a chat-panel action that launches TeamQARPActivity for the current team and, when that
 * screen returns OK, posts a team custom message carrying a TeamRedPacketAttachment built from the
 * returned packet id. onClick and onActivityResult are tied together only by the local request
 * code 10.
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
import com.belvezo.im.activity.TeamQARPActivity;
import com.belvezo.im.attachment.TeamRedPacketAttachment;

/**
 * 群答题红包的Action
 * 从BaseAction派生
 */
public class FileAction extends BaseAction {

    public FileAction() {
        super(R.drawable.im_action_qa,R.string.im_action_qa);
    }



    /**
     * Passes the session account as groupId, so the launched screen knows which team the packet
     * belongs to.
     */
    @Override
    public void onClick() {
        Intent intent = new Intent(getActivity(), TeamQARPActivity.class);
        intent.putExtra("groupId",getAccount());
        getActivity().startActivityForResult(intent,makeRequestCode(10));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A fixed title and welcome text, plus type 101 (LocationAction uses 100), are stored with
        // the returned id; the welcome text also becomes the message's plain text.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK){
            Bundle extras = data.getBundleExtra("redEnvelope");
            MsgAttachment attachment = new TeamRedPacketAttachment();
            ((TeamRedPacketAttachment) attachment).setRpTitle("群够够");
            ((TeamRedPacketAttachment) attachment).setRpId(extras.getString("id"));
            ((TeamRedPacketAttachment) attachment).setRpContent("欢迎新人，大家来答题");
            ((TeamRedPacketAttachment) attachment).setRedPacketType(101);
            IMMessage message = MessageBuilder.createCustomMessage(getAccount(), SessionTypeEnum.Team, "欢迎新人，大家来答题", attachment);
            sendMessage(message);
        }
    }
}
