/*
 * Turns a screen touch point into focus and metering areas for an android.hardware.Camera.
 * focusArea converts the point with calculateFocusRect, sets auto focus mode and the areas,
 * applies the parameters and starts autofocus. The shared autofocus callback reports the
 * screen-space rectangle to the listener, then tries to return to continuous-video focus.
 * setCamera must come first, and reset clears everything so later calls do nothing.
 */
package com.netease.nrtc.video.camera.focus;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.video.camera.BaseCameraCapturer;

import java.util.ArrayList;
import java.util.List;

public class FocusAreaController {
    private Context context;
    private Camera camera;
    private BaseCameraCapturer.FocusAreaListener callback;
    private Camera.AutoFocusCallback autoFocusCallback;
    private Rect focusRect;
    private String tag = "AreaFocus";

    FocusAreaController(Context context) {
        this.context = context;
        // On completion, passes the screen-space rectangle from the last calculation to the
        // listener on success, or null on failure.
        autoFocusCallback = (success, mCamera) -> {
            Trace.info(tag, "Camera AreaFocus success:" + success + " Rect: " + focusRect);
            if (callback != null) {
                callback.onFocusArea(success ? focusRect : null);
            }

            try {
                // Ends the area autofocus and switches back to continuous-video focus when
                // supported; any failure here is only logged.
                mCamera.cancelAutoFocus();
                mCamera.autoFocus(null);
                Camera.Parameters parameters = mCamera.getParameters();
                List<String> modes = parameters.getSupportedFocusModes();
                if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    Trace.info(tag, "set focus mode continuous-video");
                }

                mCamera.setParameters(parameters);
            } catch (Exception e) {
                Trace.warn(tag, "Camera AreaFocus reset FOCUS_MODE_CONTINUOUS_VIDEO failed:" + e.getMessage());
            }

        };
    }

    private int clamp(int x, int min, int max) {
        return x > max ? max : (x < min ? min : x);
    }

    // Maps a screen point to a square area in the camera's -1000..1000 coordinate space.
    private Rect calculateFocusRect(float x, float y, float ratio, int areaFocusSize) {
        if (context == null) {
            return null;
        } else {
            // Truncated after scaling; every shown call passes ratio 1.0.
            int intAreaFocusSize = Float.valueOf((float) areaFocusSize * ratio).intValue();
            int displayDegree = getDisplayRotation();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = windowManager.getDefaultDisplay().getWidth();
            int height = windowManager.getDefaultDisplay().getHeight();
            int focusY = 0;
            int focusX = 0;
            // Integer division runs first, so a size of 101 gives a half size of 50.
            float halfSize = (float) (areaFocusSize / 2);
            // Stored in screen pixels and centred on the touch for the autofocus callback; the
            // returned rectangle is in camera coordinates.
            focusRect = new Rect(Math.round(x - halfSize), Math.round(y - halfSize), Math.round(x + halfSize), Math.round(y + halfSize));
            switch (displayDegree) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    // Maps pixels onto -1000..1000: x 270 on a 1080 wide display gives -500.
                    focusX = (int) ((x / (float) width) * 2000.0F - 1000.0F);
                    focusY = (int) ((y / (float) height) * 2000.0F - 1000.0F);
                    break;
                case Surface.ROTATION_90:
                    // At rotation 90 both axes are negated: the same x 270 becomes 500.
                    focusX = (int) (-x / (float) width * 2000.0F + 1000.0F);
                    focusY = (int) (-y / (float) height * 2000.0F + 1000.0F);
                    break;
                case Surface.ROTATION_270:
                    focusX = (int) (-x / (float) width * 2000.0F + 1000.0F);
                    focusY = (int) (y / (float) height * 2000.0F - 1000.0F);
            }

            // Moves each centre back by half the area size to get a corner, then clamps: centre
            // -500 with size 200 becomes -600.
            focusY = clamp(focusY - intAreaFocusSize / 2, -1000, 1000);
            focusX = clamp(focusX - intAreaFocusSize / 2, -1000, 1000);
            // The horizontal span is built from the Y-derived value and the vertical span from the
            // X-derived value, so screen axes are swapped. Edges are clamped rather than the box
            // shifted: a corner at 950 with size 200 gets its far edge at 1000, giving a 50 wide
            // area.
            float focusRight = (float) (focusY + intAreaFocusSize) > 1000.0F ? 1000.0F : ((float) (focusY + intAreaFocusSize) < -1000.0F ? -1000.0F : (float) (focusY + intAreaFocusSize));
            float focusBottom = (float) (focusX + intAreaFocusSize) > 1000.0F ? 1000.0F : ((float) (focusX + intAreaFocusSize) < -1000.0F ? -1000.0F : (float) (focusX + intAreaFocusSize));
            RectF rect_F = new RectF((float) focusY, (float) focusX, focusRight, focusBottom);
            return new Rect(Math.round(rect_F.left), Math.round(rect_F.top), Math.round(rect_F.right), Math.round(rect_F.bottom));
        }
    }

    /**
     * Returns a Surface.ROTATION_* constant, or 0 when there is no context.
     */
    private int getDisplayRotation() {
        if (context == null) {
            return 0;
        } else {
            int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            return rotation;
        }
    }

    /**
     * Afterwards focusArea exits early because camera and callback are null, and
     * calculateFocusRect would return null.
     */
    void reset() {
        this.context = null;
        this.camera = null;
        this.autoFocusCallback = null;
        this.callback = null;
    }

    /**
     * With isMetering true, only metering areas are updated; focus mode stays unchanged and no
     * autofocus starts.
     */
    void focusArea(float x, float y, int areaFocusSize, boolean isMetering) {
        if (camera != null) {
            if (autoFocusCallback == null)
                return;
            try {
                // Computed for both paths; the focus rectangle below uses the same inputs and so
                // matches it.
                Rect meteringRect = calculateFocusRect(x, y, 1.0F, areaFocusSize);
                Camera.Parameters params = camera.getParameters();
                if (!isMetering) {
                    camera.cancelAutoFocus();
                    Rect focusRect = calculateFocusRect(x, y, 1.0F, areaFocusSize);
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                    // Without focus-area support the method returns after autofocus was cancelled,
                    // leaving metering areas unapplied.
                    if (params.getMaxNumFocusAreas() <= 0) {
                        return;
                    }
                    List<Camera.Area> focusAreas = new ArrayList<>();
                    // Weight 1000 is the top of the Camera.Area weight range.
                    focusAreas.add(new Camera.Area(focusRect, 1000));
                    params.setFocusAreas(focusAreas);
                }

                if (params.getMaxNumMeteringAreas() > 0) {
                    List<Camera.Area> meteringAreas = new ArrayList<>();
                    meteringAreas.add(new Camera.Area(meteringRect, 1000));
                    params.setMeteringAreas(meteringAreas);
                }

                // A rejected parameter set is logged, but autofocus still starts below.
                try {
                    camera.setParameters(params);
                } catch (Exception e) {
                    Trace.warn(tag, "focusArea failed: " + e.getMessage());
                }

                if (!isMetering) {
                    camera.autoFocus(autoFocusCallback);
                }
            } catch (Exception e) {
                Trace.error(tag, "Camera AreaFocus failed:" + e.getMessage());
            }
        }

    }

    /**
     * The controller never opens or releases this camera; it only reads and writes its parameters
     * and runs autofocus.
     */
    void setCamera(Camera camera) {
        this.camera = camera;
    }

}
