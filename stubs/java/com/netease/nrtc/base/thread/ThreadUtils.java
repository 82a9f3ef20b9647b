// Stand-in for the engine's missing thread helper (com.netease.nrtc.base.thread.ThreadUtils), written from its
// caller AudioRecordSource: a main-looper handler, delayed posts, bounded joins.
package com.netease.nrtc.base.thread;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {

    private static Handler handler;

    private ThreadUtils() {
    }

    /** The handler of the main looper. */
    public static synchronized Handler getHandler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void postDelayed(Runnable runnable, int delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }

    /** Waits up to timeoutMs for the thread to end; true when it has ended. */
    public static boolean joinThread(Thread thread, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        boolean interrupted = false;
        while (thread.isAlive()) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                thread.join(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return !thread.isAlive();
    }

    public static String getThreadInfo() {
        Thread t = Thread.currentThread();
        return "@[name=" + t.getName() + ", id=" + t.getId() + "]";
    }
}
