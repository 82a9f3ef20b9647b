/* Part of the NetEase IM UI kit stand-in: the bubble of a text message. */
package com.netease.nim.uikit.business.session.viewholder;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * The text view is built in code instead of being inflated from a layout as the kit does, so
 * getContentResId gives 0.
 */
public class MsgViewHolderText extends MsgViewHolderBase {
    private TextView textView;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    View createContentView(ViewGroup parent) {
        textView = new TextView(parent.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.BLACK);
        textView.setMaxWidth(dp(240));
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
        textView.setText(message.getContent());
    }
}
