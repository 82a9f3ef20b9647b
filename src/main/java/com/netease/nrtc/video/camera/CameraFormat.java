/*
 * Value type for a capture format: width, height and an fps range, with image format fixed at 17.
 * Equality and hashing use size and fps range only. The frame byte count is computed on first
 * request and cached.
 */
package com.netease.nrtc.video.camera;

import android.graphics.ImageFormat;

public class CameraFormat {
    private final int imageFormat = 17;
    public final int width;
    public final int height;
    public final FpsRange fpsRange;
    private int frameSize = 0;

    public CameraFormat(int width, int height, FpsRange fpsRange) {
        this.width = width;
        this.height = height;
        this.fpsRange = fpsRange;
    }

    private static int calculateFrameSize(int width, int height, int imageFormat) {
        if (imageFormat != 17) {
            throw new UnsupportedOperationException("Don't know how to calculate the frame size of non-NV21 image formats.");
        } else {
            // Bytes per frame equal width times height times bits per pixel over 8. Example:
            // 640x480 at 12 bits per pixel gives 460800.
            return width * height * ImageFormat.getBitsPerPixel(imageFormat) / 8;
        }
    }

    public int getFrameSize() {
        // Zero marks the cached value as not yet computed, so a zero-size format is recomputed on
        // each call.
        if (this.frameSize == 0) {
            this.frameSize = calculateFrameSize(this.width, this.height, 17);
        }
        return this.frameSize;
    }

    public int getImageFormat() {
        return 17;
    }

    public boolean equals(Object object) {
        if (!(object instanceof CameraFormat)) {
            return false;
        } else {
            CameraFormat otherCameraFormat = (CameraFormat) object;
            // Both equals and hashCode dereference fpsRange, so it must not be null.
            return this.width == otherCameraFormat.width && this.height == otherCameraFormat.height && this.fpsRange.equals(otherCameraFormat.fpsRange);
        }

    }

    public int hashCode() {
        return (this.width * 65497 + this.height) * 251 + 1 + this.fpsRange.hashCode();
    }

    public String toString() {
        return this.width + "x" + this.height + "@" + this.fpsRange;
    }

    public static class FpsRange {
        /**
         * Values are in thousandths of fps, as toString divides by 1000: [15000,30000] prints
         * [15.0:30.0]. They are mutable and feed hashCode, so changing them breaks any hash set
         * holding the format.
         */
        public int min;
        public int max;

        public FpsRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public boolean equals(Object object) {
            if (!(object instanceof FpsRange)) {
                return false;
            } else {
                FpsRange otherFpsRange = (FpsRange) object;
                return this.min == otherFpsRange.min && this.max == otherFpsRange.max;
            }
        }

        public int hashCode() {
            return this.min * 65537 + 1 + this.max;
        }

        public String toString() {
            return "[" + (float) this.min / 1000.0F + ":" + (float) this.max / 1000.0F + "]";
        }
    }
}
