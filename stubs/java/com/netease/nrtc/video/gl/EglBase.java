// Stand-in for the engine's EGL wrapper (com.netease.nrtc.video.gl.EglBase). No EGL display is opened here: an
// instance carries the shared context it was made from, so that each video class hands the same context on.
package com.netease.nrtc.video.gl;

public class EglBase {

    /** A shared EGL context (EGL10 or EGL14), or none. */
    public static class Context {
        private final Object sharedContext;

        Context(Object sharedContext) {
            this.sharedContext = sharedContext;
        }

        public Object getSharedContext() {
            return sharedContext;
        }
    }

    private final Context context;
    private boolean released;

    EglBase(Context shared) {
        this.context = shared == null ? new Context(null) : shared;
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
