/*
 * Converts dp to whole pixels for the screen's density.
 */
package com.belvezo.utils;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds instead of truncating: 6dp at density 2.75 is 16.5, plus 0.5, giving
        // 17.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
