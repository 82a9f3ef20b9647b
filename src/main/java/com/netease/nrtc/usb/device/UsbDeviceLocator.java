/*
 * Finds a USB device through UsbManager first. Only when UsbManager lists no devices at all does
 * it scan sysfs instead; if devices are listed but none match, it returns null.
 */
package com.netease.nrtc.usb.device;

import android.content.Context;

public class UsbDeviceLocator {
    public static UsbDeviceInfo findAudioDevice(Context context) {
        UsbDeviceSource source = new UsbDeviceSource.UsbManagerSource(context);
        UsbDeviceInfo device = source.findDevice();
        if (device != null) {
            return device;
        }

        if (source.deviceCount() == 0) {
            return new UsbDeviceSource.SysfsDeviceSource().findDevice();
        }

        return null;
    }
}
