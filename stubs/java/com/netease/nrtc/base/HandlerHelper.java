// Stand-in for the engine's missing handler helper (com.netease.nrtc.base.HandlerHelper), written from VideoSender2:
// ends the looper thread behind a handler once its queued work is done.
package com.netease.nrtc.base;

import android.os.Handler;

public final class HandlerHelper {

    private HandlerHelper() {
    }

    public static void quit(Handler handler) {
        if (handler != null) {
            handler.getLooper().quitSafely();
        }
    }
}
