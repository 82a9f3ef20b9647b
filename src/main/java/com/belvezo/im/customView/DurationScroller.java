/*
 * Fixes every scroll this Scroller starts at one duration in milliseconds, 1500 unless setDuration
 * changes it, so a ViewPager using it slides pages at that pace.
 */
package com.belvezo.im.customView;

import android.content.Context;
import android.widget.Scroller;

/**
 * @Objective 该类用来延长viewpager的轮播时间
 */
public class DurationScroller extends Scroller {
    private int duration = 1500;

    public DurationScroller(Context context) {
        super(context);
    }

    public void setDuration(int duration){
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument passed in is ignored, so callers such as ViewPager cannot shorten
        // or lengthen the animation.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

}
