// Stand-in for the engine's device orientation listener (com.netease.nrtc.utility.OrientationListener), written from
// RtcEngineImpl: while enabled it tells onOrientationChanged, on the given handler, the display rotation
// (Surface.ROTATION_*) whenever the device's orientation sensor moves it.
package com.netease.nrtc.utility;

import android.content.Context;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.WindowManager;

public abstract class OrientationListener {

    private final OrientationEventListener sensor;
    private final Handler handler;
    private final Context context;

    public OrientationListener(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.sensor = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                final int rotation = ((degrees + 45) / 90) % 4;
                OrientationListener.this.handler.post(() -> OrientationListener.this.onOrientationChanged(rotation));
            }
        };
    }

    public abstract void onOrientationChanged(int orientation);

    public void enable() {
        if (sensor.canDetectOrientation()) {
            sensor.enable();
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            final int rotation = wm.getDefaultDisplay().getRotation();
            handler.post(() -> onOrientationChanged(rotation));
        }
    }

    public void disable() {
        sensor.disable();
    }
}
