/*
 * Holds a USB device's vendor and product IDs as strings. From a UsbDevice they become four
 * lowercase hex digits, for example vendor 4660 becomes "1234"; the string constructor keeps
 * whatever text it is given, such as sysfs attribute values.
 */
package com.netease.nrtc.usb.device;

import android.hardware.usb.UsbDevice;

public class UsbDeviceInfo {
	private String vid;
	private String pid;

	public UsbDeviceInfo(UsbDevice device) {
        vid = String.format("%04x", device.getVendorId());
        pid = String.format("%04x", device.getProductId());
	}

    public UsbDeviceInfo(String vid, String pid) {
        this.vid = vid;
        this.pid = pid;
    }

	public String getVid() {
		return vid;
	}

	public String getPid() {
		return pid;
	}

	@Override
	public String toString() {
		return "Device{" +
				"vid='" + vid + '\'' +
				", pid='" + pid + '\'' +
				'}';
	}
}
