/*
 * GridView that, when its layout height is wrap_content, is measured against a near-unbounded
 * AT_MOST limit. It then grows tall enough to show all of its rows instead of scrolling them. Any
 * other height is measured normally.
 */
package com.belvezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class CustomGirdView  extends GridView {
    public CustomGirdView(Context context) {
        super(context);
    }

    public CustomGirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGirdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // 重新计算高度
        if(layoutParams.height==LayoutParams.WRAP_CONTENT) {
            // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two
            // bits hold the mode. AT_MOST lets GridView report the full height of all its rows.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
