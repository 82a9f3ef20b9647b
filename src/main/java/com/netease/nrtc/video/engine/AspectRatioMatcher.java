/*
 * Picks which of seven fixed aspect ratios, keyed 1 to 7 in a lazily built table, lies nearest a
 * given width and height, returning 0 when none beats the starting threshold. Both methods lock
 * the class, so the table is filled once even when first calls run concurrently.
 */
package com.netease.nrtc.video.engine;

import android.util.SparseArray;

import com.netease.nrtc.base.FrameSize;

public class AspectRatioMatcher {

    private static SparseArray<FrameSize> formats;

    public static synchronized int findClosestAspectFormat(final int width, final int height) {
        if (formats == null) {
            initFormats();
        }
        float targetAspect = (float) width / height;
        int index = 0;
        // minDiff starts at the target ratio itself, so a width of 0 (ratio 0), a height of 0
        // (infinity or NaN) or a negative ratio leaves index at 0. For 1280x720 (1.778) index
        // moves to 1, then to 2 (1.5), then to 6 (16/9); ties keep the lower key because the test
        // is strict.
        float minDiff = targetAspect;
        for (int i = 1; i <= 7; i++) {
            FrameSize size = formats.get(i);
            float aspect = (float) size.getWidth() / size.getHeight();
            float diff = aspect - targetAspect;
            if (Math.abs(diff) < minDiff) {
                minDiff = Math.abs(diff);
                index = i;
            }
        }
        return index;
    }

    private static synchronized void initFormats() {
        if (formats != null) {
            return;
        }
        formats = new SparseArray<>();
        formats.put(1, new FrameSize(1, 1));
        formats.put(2, new FrameSize(3, 2));
        formats.put(3, new FrameSize(2, 3));
        formats.put(4, new FrameSize(4, 3));
        formats.put(5, new FrameSize(3, 4));
        formats.put(6, new FrameSize(16, 9));
        formats.put(7, new FrameSize(9, 16));
    }

}
