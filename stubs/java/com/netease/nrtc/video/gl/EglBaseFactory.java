// Stand-in for the engine's EGL factory (com.netease.nrtc.video.gl.EglBaseFactory): wraps the application's shared
// EGL context, and makes an EglBase that shares it.
package com.netease.nrtc.video.gl;

public final class EglBaseFactory {

    private EglBaseFactory() {
    }

    public static EglBase create(EglBase.Context shared) {
        return new EglBase(shared);
    }

    public static EglBase.Context createContext(javax.microedition.khronos.egl.EGLContext context) {
        return new EglBase.Context(context);
    }

    public static EglBase.Context createContext(android.opengl.EGLContext context) {
        return new EglBase.Context(context);
    }
}
