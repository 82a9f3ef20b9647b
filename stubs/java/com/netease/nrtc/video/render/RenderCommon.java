// Stand-in for the engine's missing renderer helpers (com.netease.nrtc.video.render.RenderCommon); DisplayUtils uses
// its scaling types.
package com.netease.nrtc.video.render;

public final class RenderCommon {

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }

    private RenderCommon() {
    }
}
