// Stand-in for the engine's missing per-user video receive statistics (com.netease.nrtc.engine.rawapi.VideoRxStatistics);
// SessionStatistics.updateVideoRx reads only which users it holds.
package com.netease.nrtc.engine.rawapi;

public class VideoRxStatistics {
}
