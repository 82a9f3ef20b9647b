package com.belvezo.im.holder;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * The base of the app's chat bubbles: the UI kit's MsgViewHolderBase. The kit makes each registered bubble
 * reflectively through its (BaseMultiItemFetchLoadAdapter) constructor.
 */
public abstract class MsgViewHolderBase extends com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase {

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }
}
