/*
 * Lists the USB devices found under a sysfs directory, keyed by each subdirectory's name.
 * getDevices rescans on every call, clearing and refilling one shared map, and returns an
 * unmodifiable copy of it. The method is synchronized because each scan changes that shared map.
 */
package com.netease.nrtc.usb.device.sysfs;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SysfsDeviceScanner {

    private final String rootPath;
    private final HashMap<String, SysfsDevice> devices;
    private final SysfsDeviceReader reader;
    private final SysfsFileFilter filter;

    public SysfsDeviceScanner() {
        // The default root is the system's USB device directory in sysfs.
        this("/sys/bus/usb/devices/");
    }

    public SysfsDeviceScanner(String rootPath) {
        this.rootPath = rootPath;
        devices = new HashMap<String, SysfsDevice>();
        reader = new SysfsDeviceReader();
        filter = new SysfsFileFilter();
    }

    private void scan(String locationPath) {
        // Clearing first means devices that have disappeared since the last scan are dropped.
        devices.clear();
        File parentDirectory = new File(locationPath);
        for (File file : filter.listChildren(parentDirectory)) {
            if (filter.isDeviceDirectory(file)) {
                SysfsDevice sysfsDevice = reader.readDevice(file.getAbsoluteFile());
                if (sysfsDevice != null) {
                    // The key is the bare directory name, not the full path.
                    final String itemPath = file.getName();
                    devices.put(itemPath, sysfsDevice);
                }
            }
        }
    }

    public synchronized Map<String, SysfsDevice> getDevices() {
        scan(rootPath);
        // Returning a copy means a later scan cannot change a map that was already handed out.
        Map<String, SysfsDevice> devices = Collections.unmodifiableMap(new HashMap<String, SysfsDevice>(this.devices));
        return devices;
    }
}
