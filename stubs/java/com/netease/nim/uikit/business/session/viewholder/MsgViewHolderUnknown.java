/* Part of the NetEase IM UI kit stand-in: the bubble of a custom message that has no registered bubble. */
package com.netease.nim.uikit.business.session.viewholder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * The view is built in code instead of being inflated from a layout as the kit does, so
 * getContentResId gives 0.
 */
public class MsgViewHolderUnknown extends MsgViewHolderBase {
    private TextView textView;

    public MsgViewHolderUnknown(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    View createContentView(ViewGroup parent) {
        textView = new TextView(parent.getContext());
        textView.setTextColor(Color.DKGRAY);
        return textView;
    }

    @Override
    protected int getContentResId() {
        return 0;
    }

    @Override
    protected void inflateContentView() {
    }

    @Override
    protected void bindContentView() {
        textView.setText(TextUtils.isEmpty(message.getContent()) ? "[暂不支持的消息]" : message.getContent());
    }
}
