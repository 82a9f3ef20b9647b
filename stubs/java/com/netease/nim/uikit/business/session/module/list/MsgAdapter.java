/*
 * Stand-in for the NetEase IM UI kit's MsgAdapter: the chat's message list. Each message gets the bubble registered
 * for its attachment class (NimUIKit.registerMsgItemViewHolder), made reflectively through its
 * (BaseMultiItemFetchLoadAdapter) constructor; text, picture and team notices have the kit's own bubbles.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderNotification;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderPicture;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderUnknown;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, MsgAdapter.ItemHolder> {
    private final Container container;
    private final List<Class<? extends MsgViewHolderBase>> holderTypes = new ArrayList<>();

    public MsgAdapter(RecyclerView recyclerView, List<IMMessage> data, Container container) {
        super(recyclerView, data);
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    static Class<? extends MsgViewHolderBase> holderClassOf(IMMessage message) {
        switch (message.getMsgType()) {
            case text:
                return MsgViewHolderText.class;
            case image:
                return MsgViewHolderPicture.class;
            case notification:
                return MsgViewHolderNotification.class;
            default:
                Class<? extends MsgViewHolderBase> h = message.getAttachment() == null ? null
                        : NimUIKit.getMsgItemViewHolder(message.getAttachment().getClass());
                return h != null ? h : MsgViewHolderUnknown.class;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Class<? extends MsgViewHolderBase> c = holderClassOf(getItem(position));
        int i = holderTypes.indexOf(c);
        if (i < 0) {
            holderTypes.add(c);
            i = holderTypes.size() - 1;
        }
        return i;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MsgViewHolderBase holder;
        try {
            holder = holderTypes.get(viewType).getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("chat bubble " + holderTypes.get(viewType), e);
        }
        return new ItemHolder(holder.createItemView(parent), holder);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.msgHolder.bind(getItem(position), position > 0 ? getItem(position - 1) : null);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final MsgViewHolderBase msgHolder;

        ItemHolder(View itemView, MsgViewHolderBase msgHolder) {
            super(itemView);
            this.msgHolder = msgHolder;
        }
    }
}
