/*
 * ImageView that can force its height from its width using the ratio ratioHeight:ratioWidth. While
 * ratioWidth is 0, it measures like a normal ImageView.
 */
package com.belvezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EqualRatioImageView extends ImageView {
    private int ratioWidth;
    private int ratioHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This guard keeps the division below from dividing by zero.
        if (ratioWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int defaultWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Multiplies before dividing so the integer result loses less. With ratioWidth 4,
        // ratioHeight 3 and width 800, this gives 3*800/4 = 600.
        int defaultHeight = ratioHeight*defaultWidth/ratioWidth;
        // 按宽高比例计算高度
        super.onMeasure(MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY));
    }

    public EqualRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
