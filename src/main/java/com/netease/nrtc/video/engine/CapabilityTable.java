/*
 * Maps format ids 1 to 11 to fixed resolutions from 176x144 up to 1920x1080, all at 15 fps, in a
 * table built on the first lookup.
 */
package com.netease.nrtc.video.engine;

import android.util.SparseArray;

/**
 * @Description: Capability table for video size and fps
 */
public class CapabilityTable {
    private static SparseArray<VideoCapability> capabilities;

    public static VideoCapability getCapability(int formatId) {
        // Runs on every call; once the table exists the synchronized init returns at once, and the
        // first caller builds it under the class lock.
        initCapabilities();

        // Ids outside 1 to 11 fall back to 4, so 0 or 12 both yield 352x288@15.
        if (formatId < 1 || formatId > 11) {
            formatId = 4;
        }
        return capabilities.get(formatId);
    }
    
    private static synchronized void initCapabilities() {
        if (capabilities != null) {
            return;
        }

        capabilities = new SparseArray<>();
        capabilities.put(1, new VideoCapability(176, 144, 15));
        capabilities.put(2, new VideoCapability(240, 160, 15));
        capabilities.put(3, new VideoCapability(320, 240, 15));
        capabilities.put(4, new VideoCapability(352, 288, 15));
        capabilities.put(5, new VideoCapability(480, 320, 15));
        capabilities.put(6, new VideoCapability(640, 480, 15));
        capabilities.put(7, new VideoCapability(854, 480, 15));
        capabilities.put(8, new VideoCapability(960, 540, 15));
        capabilities.put(9, new VideoCapability(960, 720, 15));
        capabilities.put(10, new VideoCapability(1280, 720, 15));
        capabilities.put(11, new VideoCapability(1920, 1080, 15));
    }
}
