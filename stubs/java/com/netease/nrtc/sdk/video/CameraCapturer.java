// Stand-in for the engine's missing public capturer base (com.netease.nrtc.sdk.video.CameraCapturer), the superclass
// of BaseCameraCapturer; no member of it is called by the classes built so far.
package com.netease.nrtc.sdk.video;

public abstract class CameraCapturer {
}
