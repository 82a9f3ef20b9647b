/*
 * Static helpers for display work: converting Surface rotation constants to degrees, reading the
 * default display's current rotation, estimating a frame's byte size from a format code and plane
 * dimensions, and turning an integer setting into a RenderCommon scaling type. getDisplayRotation
 * feeds the window manager's rotation into rotationToDegrees; the other methods stand alone and
 * keep no state.
 */
package com.netease.nrtc.utility.display;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.netease.nrtc.video.render.RenderCommon;

/**
 * @Description: Display utility to display info
 */
public class DisplayUtils {

    /**
     * Any value outside the four Surface constants falls back to 0 degrees rather than failing.
     */
    public static int rotationToDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Formats 999, 1, 2, 10, 13 and 14 reach the subsampled formula at the end; 3 gives three
     * bytes per stride cell, 6 to 9 and 11 give two, 5 and 15 give four, and any other code gives
     * 0. For format 1 with stride 5 and vstride 3: (6>>1)*(4>>1)*2 + 15 = 3*2*2 + 15 = 27.
     */
    public static int calculateFrameSize(int format, int stride, int vstride) {
        if (format != 999) {
            outer:
            switch(format) {
               case 1:
               case 2:
                    break;
               case 3:
                    return stride * vstride * 3;
               default:
                    switch(format) {
                       case 5:
                            break;
                       case 6:
                       case 7:
                       case 8:
                       case 9:
                       case 11:
                            return stride * vstride * 2;
                       case 10:
                            // break outer leaves the whole outer switch, so format 10 lands on the
                            // final formula instead of the return below.
                            break outer;
                       default:
                            switch(format) {
                               case 13:
                               case 14:
                                    break outer;
                               case 15:
                                    return stride * vstride * 4;
                               default:
                                    return 0;
                            }
                    }
                    // Only format 5 arrives here, after its break leaves the inner switch.
                    return stride * vstride * 4;
            }
        }
        // Full-size first plane plus two planes subsampled by two in both directions
        return ((stride + 1) >> 1) * ((vstride + 1) >> 1) * 2 + stride * vstride;
    }

    public static int getDisplayRotation(Context context) {
        return DisplayUtils.rotationToDegrees(((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation());
    }

    /**
     * Value 2 and every unrecognised value, negatives included, map to balanced.
     */
    public static RenderCommon.ScalingType toScalingType(int scalingType) {
        switch (scalingType) {
            case 0:
                return RenderCommon.ScalingType.SCALE_ASPECT_FIT;
            case 1:
                return RenderCommon.ScalingType.SCALE_ASPECT_FILL;
            case 2:
                return RenderCommon.ScalingType.SCALE_ASPECT_BALANCED;
            default:
                return RenderCommon.ScalingType.SCALE_ASPECT_BALANCED;
        }
    }
}
