// Stand-in for the engine's missing renderer helpers (com.netease.nrtc.video.render.RenderCommon): the scaling types
// DisplayUtils maps to, and the 4x4 texture matrices (column-major, as GL takes them) VideoSender2 combines.
package com.netease.nrtc.video.render;

public final class RenderCommon {

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }

    private RenderCommon() {
    }

    /** Mirrors texture coordinates left to right: x -> 1 - x. */
    public static float[] horizontalFlipMatrix() {
        return new float[]{
                -1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                1, 0, 0, 1};
    }

    /** a x b. */
    public static float[] multiplyMatrices(float[] a, float[] b) {
        float[] out = new float[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) {
                    sum += a[k * 4 + row] * b[col * 4 + k];
                }
                out[col * 4 + row] = sum;
            }
        }
        return out;
    }
}
