/*
 * Draws the red-packet-opened notice as a centred line in a chat list. The kit inflates the layout
 * from getContentResId, inflateContentView finds its text view, and bindContentView fills that
 * view from the message's attachment.
 */
package com.belvezo.im.holder;

import android.widget.TextView;

import com.belvezo.R;
import com.belvezo.im.attachment.RedPacketOpenedAttachment;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * The notice "X opened Y's red packet" in the middle of the chat (RedPacketOpenedAttachment).
 */
public class MsgViewHolderOpenRedPacket extends MsgViewHolderBase {
    private TextView noticeText;

    public MsgViewHolderOpenRedPacket(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.view_holder_open_red_packet;
    }

    @Override
    protected void inflateContentView() {
        noticeText = findViewById(R.id.tv_open_red_packet);
    }

    @Override
    protected void bindContentView() {
        // The cast holds only for messages whose attachment is a RedPacketOpenedAttachment;
        // session type and id are passed on so getDesc can use team nicknames.
        RedPacketOpenedAttachment attachment = (RedPacketOpenedAttachment) message.getAttachment();
        noticeText.setText(attachment.getDesc(message.getSessionType(), message.getSessionId()));
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }
}
