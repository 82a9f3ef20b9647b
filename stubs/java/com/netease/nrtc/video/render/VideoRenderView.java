// Stand-in for the engine's GL render view (com.netease.nrtc.video.render.VideoRenderView). Nothing is drawn here:
// the view keeps its session, mirror and scaling settings as the video classes set them.
package com.netease.nrtc.video.render;

import android.content.Context;
import android.view.View;

import com.netease.nrtc.video.gl.EglBase;

public class VideoRenderView extends View implements IVideoRender {

    private long session;
    private boolean attached;
    private boolean mirror;
    private RenderCommon.ScalingType scalingType = RenderCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private RendererEvents events;

    public VideoRenderView(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererEvents events) {
        this.events = events;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setScalingType(RenderCommon.ScalingType type) {
        scalingType = type;
    }

    public RenderCommon.ScalingType getScalingType() {
        return scalingType;
    }

    public void refreshLayout() {
        requestLayout();
    }

    @Override
    public boolean initialize() {
        return true;
    }

    @Override
    public boolean isExternalRender() {
        return false;
    }

    @Override
    public synchronized boolean attachToSession(long uid) {
        if (attached && session != uid) {
            return false;
        }
        session = uid;
        attached = true;
        return true;
    }

    @Override
    public synchronized boolean isAttachedToSession() {
        return attached;
    }

    @Override
    public synchronized long getAttachedSession() {
        return session;
    }

    @Override
    public synchronized void release() {
        attached = false;
        session = 0;
        events = null;
    }
}
