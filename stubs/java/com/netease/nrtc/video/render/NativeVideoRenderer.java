// Stand-in for the engine's native renderer bridge (com.netease.nrtc.video.render.NativeVideoRenderer): it gives a
// renderer the handle the native codec is told to draw into; the handle names the renderer in a table until
// dispose.
package com.netease.nrtc.video.render;

import java.util.HashMap;
import java.util.Map;

public class NativeVideoRenderer {

    private static final Map<Long, IVideoRender> RENDERERS = new HashMap<>();
    private static long nextHandle = 1;

    public final long nativeHandle;
    public final long nativeRenderer;

    public NativeVideoRenderer(IVideoRender render) {
        synchronized (RENDERERS) {
            nativeHandle = nextHandle++;
            RENDERERS.put(nativeHandle, render);
        }
        nativeRenderer = nativeHandle;
    }

    public static IVideoRender find(long handle) {
        synchronized (RENDERERS) {
            return RENDERERS.get(handle);
        }
    }

    public void dispose() {
        synchronized (RENDERERS) {
            RENDERERS.remove(nativeHandle);
        }
    }
}
