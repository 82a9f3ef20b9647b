// Stand-in for the engine's public capturer interface (com.netease.nrtc.sdk.video.IVideoCapturer), written from
// VideoSender2: a capturer hands its frames to the observer the sender registers.
package com.netease.nrtc.sdk.video;

public interface IVideoCapturer {

    interface VideoCapturerObserver {
        int onTextureFrameCaptured(int textureId, int width, int height, float[] matrix, int rotation, int frameRate, long timeStamp, boolean mirror);

        int onByteBufferFrameCaptured(byte[] data, int size, int width, int height, int rotation, int frameRate, int format, long timeStamp, boolean mirror);

        void onCapturerStarted(boolean success);

        void onCapturerStopped();
    }

    void registerObserver(VideoCapturerObserver observer);

    void onStart();

    void onStop();
}
