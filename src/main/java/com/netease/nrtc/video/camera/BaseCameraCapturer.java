/*
 * Abstract base for camera capturers that holds the listeners, surface texture helper, context and
 * facing flag shared with subclasses. It declares the configuration and initialize contract that
 * subclasses implement. Static helpers translate Android image formats into internal ids and check
 * whether a camera id is usable. Nested listener interfaces carry start, stop, error, warning,
 * camera change and focus area events back to callers.
 */
package com.netease.nrtc.video.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.sdk.video.CameraCapturer;
import com.netease.nrtc.video.camera.focus.CameraSupport;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;

public abstract class BaseCameraCapturer extends CameraCapturer {
    protected CapturerListener listener;
    protected CameraEventListener eventListener;
    protected SurfaceTextureHelper surfaceTextureHelper;
    /**
     * Fixed at construction; initialize also receives a facing flag, so subclasses decide how the
     * two relate.
     */
    protected final boolean frontFacing;
    protected Context context;


    public BaseCameraCapturer(boolean frontFacing) {
        this.frontFacing = frontFacing;
    }

    // Maps an Android image format to the SDK's internal format id (0 if unsupported).
    protected static int mapImageFormat(int androidImageFormat) {
        int imageFormat;
        switch (androidImageFormat) {
            case ImageFormat.NV21: {
                imageFormat = 13;
                break;
            }
            case ImageFormat.YUY2: {
                imageFormat = 9;
                break;
            }
            case ImageFormat.YUV_420_888: {
                imageFormat = 1;
                break;
            }
            default: {
                imageFormat = 0;
            }
        }
        return imageFormat;
    }

    /**
     * The id must be a decimal integer string; a parse failure or any exception from CameraSupport
     * is logged and reported as unsupported.
     */
    public static boolean isSupportedCamera(String cameraId) {
        try {
            return CameraSupport.isSupported(Integer.parseInt(cameraId));
        } catch (Exception e) {
            Trace.warn("CameraVideoCapturer", "unknown camera");
            return false;
        }
    }

    public abstract void setCaptureParams(int width, int height, int fps);

    public abstract void setPreviewParams(int width, int height, int fps);

    public abstract void initialize(Context context, boolean frontFacing, SurfaceTextureHelper surfaceTextureHelper, CapturerListener capturerListener, CameraEventListener cameraEventListener);


    /**
     * Default does nothing and returns immediately; subclasses that stop asynchronously can
     * override it to block until capture has ended.
     */
    public void stopAndWait() throws InterruptedException {
    }

    public interface FocusAreaListener {
        void onFocusArea(Rect rect);
    }

    public interface CapturerListener {
        void onStarted();

        void onStopped();

        void onError(String message);

        void onWarning(String message);

        void onCameraChanged(String cameraId);
    }

    public interface CameraEventListener {
        void onStatus(boolean flag);

        void onError(String message);
    }
}
