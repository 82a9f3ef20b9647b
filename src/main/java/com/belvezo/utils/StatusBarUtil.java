package com.belvezo.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Sets the colour of the status bar's icons: dark icons for a light bar, or light ones.
 */
public class StatusBarUtil {

    public static void setStatusBar(Activity activity, boolean darkIcons) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
