/*
 * Two ways to pick the first matching USB device and report its IDs. SysfsDeviceSource takes a
 * snapshot from SysfsDeviceScanner, and UsbManagerSource takes the Android UsbManager device list.
 * Each source captures its map once, in its constructor, so findDevice and deviceCount see the
 * same devices until a new source is built. A failed or unavailable listing leaves the map null,
 * which deviceCount reports as 0 and findDevice as null. With several matches, the winner depends
 * on the map's iteration order.
 */
package com.netease.nrtc.usb.device;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.netease.nrtc.usb.device.sysfs.SysfsDevice;
import com.netease.nrtc.usb.device.sysfs.SysfsDeviceScanner;

import java.util.HashMap;
import java.util.Map;

public abstract class UsbDeviceSource {
    /**
     * Implementations return null when nothing matches; deviceCount counts all listed devices,
     * matching or not.
     */
    abstract UsbDeviceInfo findDevice();
    abstract int deviceCount();

    public static class SysfsDeviceSource extends UsbDeviceSource {
        private final Map<String, SysfsDevice> devices;

        public SysfsDeviceSource() {
            SysfsDeviceScanner scanner = new SysfsDeviceScanner();
            Map<String, SysfsDevice> devices = null;
            try {
                devices = scanner.getDevices();
            } catch (Exception e) {
                // Any scan failure leaves devices null, which deviceCount treats as zero devices.
                e.printStackTrace();
            }
            this.devices = devices;
        }

        private boolean isUsbAudio(SysfsDevice device) {
            boolean usbAudio = false;
            String deviceClass = device.getDeviceClass();
            String devSubClass = device.getDeviceSubclass();
            int deviceClassCode = 0;
            int subClassCode = 0;

            try {
                // Sysfs class attributes are hex text, so "ef" parses to 0xEF. A missing attribute
                // reads as "", which makes parseInt throw, and that device counts as not matching.
                deviceClassCode = Integer.parseInt(deviceClass, 16);
                subClassCode = Integer.parseInt(devSubClass, 16);
            } catch (Exception e) {
                e.printStackTrace();
                return usbAudio;
            }

            // Matches only when the class is 0xEF or 0x0E and the subclass is exactly 2. For
            // example, class "0e" with subclass "02" gives 14 and 2, which is a match.
            if (deviceClassCode == 0xEF || deviceClassCode == 0x0E) {
                if (subClassCode == 2) {
                    usbAudio = true;
                }
            }

            return usbAudio;
        }

        @Override
        UsbDeviceInfo findDevice() {

            if (deviceCount() == 0) {
                return null;
            }

            for (SysfsDevice dev : devices.values()) {
                if (isUsbAudio(dev)) {
                    // The IDs are passed on as the raw vid and pid attribute strings, not
                    // reformatted.
                    UsbDeviceInfo device = new UsbDeviceInfo(dev.getVid(), dev.getPid());
                    return device;
                }
            }

            return null;
        }

        @Override
        int deviceCount() {
            return devices != null ? devices.size() : 0;
        }
    }

    public static class UsbManagerSource extends UsbDeviceSource {
        private final HashMap<String, UsbDevice> devices;

        public UsbManagerSource(Context context) {
            UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
            // A null UsbManager leaves devices null, so this source reports no devices and the
            // locator falls back to sysfs.
            devices = (usbManager != null) ? usbManager.getDeviceList() : null;
        }

        private boolean isUsbAudio(UsbDevice device) {
            boolean usbAudio = false;
            int classId = device.getDeviceClass();
            // The device-level class must be MISC or VIDEO, and then at least one interface must
            // have class VIDEO; the loop stops at the first such interface.
            if (classId == UsbConstants.USB_CLASS_MISC || classId == UsbConstants.USB_CLASS_VIDEO) {
                int interfaceCount = device.getInterfaceCount();
                for (int i = 0; i < interfaceCount; i++) {
                    UsbInterface iface = device.getInterface(i);
                    if (iface.getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                        usbAudio = true;
                        break;
                    }
                }
            }
            return usbAudio;
        }

        @Override
        UsbDeviceInfo findDevice() {
            if (deviceCount() == 0) {
                return null;
            }

            for (UsbDevice dev : devices.values()) {
                if (isUsbAudio(dev)) {
                    // The IDs are reformatted here as four-digit lowercase hex by UsbDeviceInfo.
                    UsbDeviceInfo device = new UsbDeviceInfo(dev);
                    return device;
                }
            }

            return null;
        }

        @Override
        int deviceCount() {
            return (devices != null) ? devices.size() : 0;
        }
    }
}
