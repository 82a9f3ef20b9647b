/*
 * Static helpers for picking camera settings: a camera count taken from CameraSupport, and a
 * search for the listed frame size or fps range closest to a requested target. Sizes are ranked by
 * the sum of width and height differences through a distance comparator, while fps ranges are
 * found with a linear scan.
 */
package com.netease.nrtc.video.camera;

import com.netease.nrtc.base.FrameSize;
import com.netease.nrtc.video.camera.focus.CameraSupport;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoDeviceInfo {


    public static int getCameraCount() {
        return CameraSupport.getCameraCount();
    }

    public static FrameSize findClosestPoint(List<FrameSize> points, final int width, final int height) {
        // Collections.min throws NoSuchElementException on an empty list; ties keep whichever
        // minimum it meets first.
        return Collections.min(points, new DistanceComparator<FrameSize>() {
            @Override
            int distanceTo(FrameSize size) {
                return Math.abs(width - size.getWidth()) + Math.abs(height - size.getHeight());
            }
        });
    }

    /**
     * Target fps is scaled by 1000 to match range units. Example: target 15 gives 15000, so
     * [15000,30000] scores 15000 and [7000,15000] scores 8000 and wins. An empty list, or ranges
     * all beyond target*100, yields null.
     */
    public static CameraFormat.FpsRange findClosestSize(List<CameraFormat.FpsRange> candidates, int target) {
        target = target * 1000;
        int minDistance = target * 100;
        CameraFormat.FpsRange ret = null;
        for (CameraFormat.FpsRange item : candidates) {
            int distance = Math.abs(target - item.min) + Math.abs(target - item.max);
            if (distance < minDistance) {
                ret = item;
                minDistance = distance;
            }
        }
        return ret;
    }

    private static abstract class DistanceComparator<T> implements Comparator<T> {

        @Override
        public int compare(T left, T right) {
            // Subtracting distances yields the ordering sign.
            return distanceTo(left) - distanceTo(right);
        }

        abstract int distanceTo(T point);
    }

}
