// Stand-in for the engine's renderer interface (com.netease.nrtc.video.render.IVideoRender), written from the video
// classes and RtcEngineImpl: a renderer is attached to one user's video.
package com.netease.nrtc.video.render;

public interface IVideoRender {

    boolean initialize();

    boolean isExternalRender();

    boolean attachToSession(long uid);

    boolean isAttachedToSession();

    long getAttachedSession();

    void release();
}
