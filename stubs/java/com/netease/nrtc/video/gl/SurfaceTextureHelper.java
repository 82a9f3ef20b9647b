// Stand-in for the engine's GL texture helper (com.netease.nrtc.video.gl.SurfaceTextureHelper). No texture is made
// here; it keeps count of the texture frames handed back to it.
package com.netease.nrtc.video.gl;

public class SurfaceTextureHelper {

    private final String threadName;
    private final EglBase.Context sharedContext;
    private int returnedFrames;

    private SurfaceTextureHelper(String threadName, EglBase.Context sharedContext) {
        this.threadName = threadName;
        this.sharedContext = sharedContext;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName, sharedContext);
    }

    public synchronized void returnTextureFrame() {
        returnedFrames++;
    }

    public void dispose() {
    }

    public synchronized int getReturnedFrames() {
        return returnedFrames;
    }
}
