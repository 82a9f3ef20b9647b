// Stand-in for the engine's missing thread helper (com.netease.nrtc.base.thread.ThreadUtils), written from its
// callers (AudioRecordSource, the video classes, RtcEngineImpl): a main-looper handler, posts, waits, bounded joins.
package com.netease.nrtc.base.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    public static boolean post(Handler handler, Runnable runnable) {
        return handler != null && handler.post(runnable);
    }

    /** Runs at once when already on the handler's thread, else posts. */
    public static void runOn(Handler handler, Runnable runnable) {
        if (handler == null) {
            return;
        }
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        runOn(getHandler(), runnable);
    }

    public static void postDelayed(Handler handler, Runnable runnable, long delayMillis) {
        if (handler != null) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    public static void removeCallbacks(Handler handler, Runnable runnable) {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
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

    /** Waits for the latch, going on waiting through interrupts (the interrupt is kept). */
    public static void awaitUninterruptibly(CountDownLatch latch) {
        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits up to timeoutMs for the latch; true when it reached zero. */
    public static boolean awaitUninterruptibly(CountDownLatch latch, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        boolean interrupted = false;
        boolean done = false;
        while (!done) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                done = latch.getCount() == 0;
                break;
            }
            try {
                done = latch.await(left, TimeUnit.MILLISECONDS);
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return done;
    }

    public static boolean postToHandler(Handler handler, Runnable runnable) {
        return handler != null && handler.post(runnable);
    }

    public static String getThreadInfo() {
        Thread t = Thread.currentThread();
        return "@[name=" + t.getName() + ", id=" + t.getId() + "]";
    }
}
