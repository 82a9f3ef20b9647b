// Stand-in for the engine's missing GL texture helper (com.netease.nrtc.video.gl.SurfaceTextureHelper); BaseCameraCapturer
// only holds one, so no member is needed yet.
package com.netease.nrtc.video.gl;

public class SurfaceTextureHelper {
}
