// Stand-in for the engine's camera capturer (com.netease.nrtc.video.capture.CameraCapturer). The device camera is not
// driven here: a start is answered through the listeners as a camera would answer it (opening, opened, capturer
// started), a stop as closed and stopped; no frames come from it.
package com.netease.nrtc.video.capture;

import android.content.Context;

import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;

/**
 * One flag tracks capture: each startCapture call fires its events again, but stopCapture fires
 * closed and stopped only once per start. The listener from init and the observer from
 * registerObserver may be null, and their events are then skipped.
 */
public class CameraCapturer implements IVideoCapturer {

    public interface CameraEventListener {
        void onCameraOpening(String camera);

        void onCameraOpened();

        void onCameraError(String error);

        void onCameraFreezed(String error);

        void onCameraClosed();
    }

    public interface CameraSwitchListener {
        void onCameraSwitchDone(boolean front);

        void onCameraSwitchError(String error);
    }

    public static final String FRONT = "front";
    public static final String BACK = "back";

    private VideoCapturerObserver observer;
    private CameraEventListener eventListener;
    private boolean front;
    private boolean capturing;
    private int width;
    private int height;
    private int frameRate;

    public static boolean isFrontCamera(String camera) {
        return FRONT.equals(camera);
    }

    public void init(Context context, boolean front, SurfaceTextureHelper helper, CameraEventListener events, CameraSwitchListener switches) {
        this.front = front;
        this.eventListener = events;
    }

    public void startCapture(int width, int height, int frameRate) {
        changeCaptureFormat(width, height, frameRate);
        capturing = true;
        if (eventListener != null) {
            eventListener.onCameraOpening(front ? FRONT : BACK);
            eventListener.onCameraOpened();
        }
        if (observer != null) {
            observer.onCapturerStarted(true);
        }
    }

    public void changeCaptureFormat(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public void stopCapture() {
        if (!capturing) {
            return;
        }
        capturing = false;
        if (eventListener != null) {
            eventListener.onCameraClosed();
        }
        if (observer != null) {
            observer.onCapturerStopped();
        }
    }

    @Override
    public void registerObserver(VideoCapturerObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
