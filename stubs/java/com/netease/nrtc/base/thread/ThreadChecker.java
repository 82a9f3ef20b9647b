// Stand-in for the engine's missing thread checker (com.netease.nrtc.base.thread.ThreadChecker), written from the
// video sender and receiver: it binds to the first thread that checks (or to the one attached) and fails a check
// from any other thread.
package com.netease.nrtc.base.thread;

public class ThreadChecker {

    private Thread thread;

    public synchronized void attachThread() {
        thread = Thread.currentThread();
    }

    public synchronized void detachThread() {
        thread = null;
    }

    public synchronized void checkIsOnValidThread() {
        if (thread == null) {
            thread = Thread.currentThread();
        } else if (thread != Thread.currentThread()) {
            throw new IllegalStateException("Wrong thread " + Thread.currentThread().getName() + ", bound to " + thread.getName());
        }
    }
}
