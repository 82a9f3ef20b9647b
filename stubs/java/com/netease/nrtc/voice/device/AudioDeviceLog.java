// Stand-in for the engine's missing audio log helper (com.netease.nrtc.voice.device.AudioDeviceLog), written from
// AudioRecordSource and RoutingListener: describes a routed device and logs the audio manager's state.
package com.netease.nrtc.voice.device;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.engine.core.EngineGlobals;

public final class AudioDeviceLog {

    private AudioDeviceLog() {
    }

    public static String deviceToString(AudioDeviceInfo info) {
        return "{id=" + info.getId() + ", type=" + info.getType() + ", name=" + info.getProductName()
                + ", source=" + info.isSource() + "}";
    }

    public static void logAudioState(String tag) {
        Context context = EngineGlobals.appContext;
        AudioManager am = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            Trace.info(tag, "audio state: no audio manager");
            return;
        }
        Trace.info(tag, "audio state: mode=" + am.getMode() + ", micMute=" + am.isMicrophoneMute()
                + ", speaker=" + am.isSpeakerphoneOn());
    }
}
