/*
 * Lays out ViewPager pages as a card stack. The current page and up to four following pages are
 * pulled back over it, each narrowed, dimmed and raised one step higher, while earlier pages fade
 * out as they leave.
 */
package com.belvezo.widget.cardView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvezo.utils.DensityUtils;

public class CardPageTransformer implements ViewPager.PageTransformer {

    private float dpOffset = 7 * 2;
    private Context context;
    private int offsetPx;
    private int baseOffset;

    public CardPageTransformer(Context context) {
        this.context = context;
        offsetPx = DensityUtils.dpToPx(context, dpOffset);
        // baseOffset is half the pixel size of 28 dp, roughly the same as offsetPx.
        baseOffset = DensityUtils.dpToPx(context, dpOffset * 2) / 2;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {

        // pages left of the current one fade out, pages up to position 4 are stacked behind it
        if (position < -1) {
            page.setTranslationY(baseOffset);
            page.setAlpha(0);
        } else if (position < 0) {
            page.setTranslationY(baseOffset);
            page.setAlpha(1 - position * position);
        } else if (position <= 4) {
            page.setAlpha(1 - position * 0.34f);
            page.setPivotX(page.getWidth() / 2.0f);
            page.setScaleX((float) Math.pow(0.9, position));
            // Cancels the pager's own horizontal shift so each following page sits over the
            // current one; at position 1, for example, scale is 0.9, alpha 0.66 and the page rises
            // by offsetPx.
            page.setTranslationX(-page.getWidth() * position);
            page.setTranslationY(offsetPx * -position + baseOffset);
        }
    }

}
