// Stand-in for the engine's missing sysfs attribute table (com.netease.nrtc.usb.device.sysfs.SysfsAttribute): the
// Linux file names under /sys/bus/usb/devices/<device>/ that SysfsDeviceReader reads.
package com.netease.nrtc.usb.device.sysfs;

public enum SysfsAttribute {
    BUS_NUMBER("busnum"),
    DEVICE_NUMBER("devnum"),
    DEVICE_CLASS("bDeviceClass"),
    DEVICE_SUBCLASS("bDeviceSubClass"),
    DEVICE_PROTOCOL("bDeviceProtocol"),
    MAX_POWER("bMaxPower"),
    VID("idVendor"),
    PID("idProduct"),
    PRODUCT("product"),
    MANUFACTURER("manufacturer"),
    SERIAL("serial"),
    SPEED("speed"),
    VERSION("version");

    private final String fileName;

    SysfsAttribute(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
