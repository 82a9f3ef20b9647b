/*
 * ImageView whose measured height is always 9/16 of the width it is given. The incoming height
 * spec and the image's own size are ignored.
 */
package com.belvezo.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {
    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec size whatever its mode, so an UNSPECIFIED width of 0 gives height 0.
        // Integer division truncates: width 1080 gives 9720/16, which is 607.
        int defaultWidth = MeasureSpec.getSize(widthMeasureSpec);
        int defaultHeight = defaultWidth*9/16;
        // 高度固定为宽度的 9/16
        super.onMeasure(MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY));
    }
}
