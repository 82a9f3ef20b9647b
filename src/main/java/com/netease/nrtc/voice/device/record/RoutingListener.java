/*
 * Logs every routing change of an AudioRouting object under the tag given by its creator, naming
 * the newly routed device. It targets API 24, where this listener interface exists.
 */
package com.netease.nrtc.voice.device.record;

import android.annotation.TargetApi;
import android.media.AudioDeviceInfo;
import android.media.AudioRouting;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.voice.device.AudioDeviceLog;

/**
 * Simple routing change listener.
 */
@TargetApi(24)
public class RoutingListener implements AudioRouting.OnRoutingChangedListener {

    private final String tag;

    public RoutingListener(String tag) {
        this.tag = tag;
    }

    @Override
    public void onRoutingChanged(AudioRouting router) {
        // Stays as the error text when no router is passed.
        String message = "onRoutingChanged: error";
        if (router != null) {
            AudioDeviceInfo info = router.getRoutedDevice();
            // A router with no routed device is logged as "null" rather than dropped.
            if (info == null) {
                message = "onRoutingChanged:" + String.valueOf("null");
            } else {
                message = "onRoutingChanged:" + AudioDeviceLog.deviceToString(info);
            }
        }
        Trace.info(tag, message);
    }
}
