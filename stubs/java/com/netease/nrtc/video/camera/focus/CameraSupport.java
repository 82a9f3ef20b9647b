// Stand-in for the engine's missing camera query (com.netease.nrtc.video.camera.focus.CameraSupport), written from
// its callers (BaseCameraCapturer, VideoDeviceInfo): asks android.hardware.Camera.
package com.netease.nrtc.video.camera.focus;

import android.hardware.Camera;

public final class CameraSupport {

    private CameraSupport() {
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /** True when the id names a camera that reports its info. */
    public static boolean isSupported(int cameraId) {
        if (cameraId < 0 || cameraId >= getCameraCount()) {
            return false;
        }
        try {
            Camera.getCameraInfo(cameraId, new Camera.CameraInfo());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
