// Stand-in for com.common.util.thread.TaskRunner: post runs the task on the main thread (queued after what the
// main thread is doing now).
package com.common.util.thread;

import android.os.Handler;
import android.os.Looper;

public class TaskRunner {
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
