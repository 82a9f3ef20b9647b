// Stand-in for the engine's public event handler (com.netease.nrtc.engine.rawapi.IRtcEventHandler), declared from
// the events RtcEngineImpl posts to it on the main thread.
package com.netease.nrtc.engine.rawapi;

import com.netease.nrtc.sdk.common.AudioFrame;
import com.netease.nrtc.sdk.common.VideoFrame;
import com.netease.nrtc.sdk.common.statistics.NetStats;
import com.netease.nrtc.sdk.common.statistics.RtcStats;
import com.netease.nrtc.sdk.common.statistics.SessionStats;

import java.util.Set;

public interface IRtcEventHandler {

    void onJoinedChannel(int code, String audioFile, String videoFile, long elapsed);

    void onCallEstablished();

    void onLeaveChannel(SessionStats stats);

    void onUserJoined(long uid);

    void onUserLeave(long uid, RtcStats stats, int reason);

    void onUserMuteAudio(long uid, boolean muted);

    void onUserMuteVideo(long uid, boolean muted);

    void onUserEnableVideo(long uid, boolean enabled);

    void onDisconnectServer(int type);

    void onProtocolIncompatible(int status);

    void onNetworkQuality(long uid, int quality, NetStats stats);

    void onConnectionTypeChanged(int type);

    void onSessionStats(SessionStats stats);

    void onDeviceEvent(int event, String message);

    void onAudioDeviceChanged(int device, Set<Integer> available);

    void onReportSpeaker(int count, long[] uids, int[] volumes, int mixedVolume);

    void onAudioMixingEvent(int event);

    void onAudioMixingProgressUpdated(long current, long total);

    void onAudioRecordingCompletion(String file);

    void onAVRecordingCompletion(long uid, String file);

    void onLowStorageSpaceWarning(long available);

    void onTakeSnapshotResult(long uid, boolean success, String file);

    void onFirstVideoFrameAvailable(long uid);

    void onFirstVideoFrameRendered(long uid);

    void onVideoFrameResolutionChanged(long uid, int width, int height, int rotation);

    void onVideoFpsReported(long uid, int fps);

    void onVideoCapturerStarted(boolean success);

    void onVideoCapturerStopped();

    void onLiveEvent(int event);

    boolean onAudioFrameFilter(AudioFrame frame);

    boolean onVideoFrameFilter(VideoFrame frame, boolean captureOrRender);
}
