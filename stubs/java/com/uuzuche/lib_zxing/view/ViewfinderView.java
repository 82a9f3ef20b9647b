// Stand-in for lib_zxing's ViewfinderView (com.uuzuche.lib_zxing.view): the scanner's overlay, a dimmed screen
// with a clear square frame in the middle where the code is to be held.
package com.uuzuche.lib_zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub draws the dimmed screen and the frame's corners once and never redraws by itself,
     * unlike the library's view, which also draws a moving scan line and invalidates itself on a
     * timer.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int side = Math.min(w, h) * 3 / 5;
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, w, top, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, w, top + side, paint);
        canvas.drawRect(0, top + side, w, h, paint);
        float corner = side / 10f;
        float stroke = 4 * getResources().getDisplayMetrics().density;
        paint.setColor(0xFF47DACA);
        canvas.drawRect(left, top, left + corner, top + stroke, paint);
        canvas.drawRect(left, top, left + stroke, top + corner, paint);
        canvas.drawRect(left + side - corner, top, left + side, top + stroke, paint);
        canvas.drawRect(left + side - stroke, top, left + side, top + corner, paint);
        canvas.drawRect(left, top + side - stroke, left + corner, top + side, paint);
        canvas.drawRect(left, top + side - corner, left + stroke, top + side, paint);
        canvas.drawRect(left + side - corner, top + side - stroke, left + side, top + side, paint);
        canvas.drawRect(left + side - stroke, top + side - corner, left + side, top + side, paint);
    }
}
