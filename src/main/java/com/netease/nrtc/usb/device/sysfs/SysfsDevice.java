/*
 * Immutable record of one USB device's sysfs attributes, all kept as text. Instances are made only
 * through SysfsDeviceBuilder. The private constructor copies every builder field, so changing the
 * builder afterwards does not affect a device already built, and one builder can produce several
 * devices. Only the class, subclass, vendor and product values are readable from outside; the
 * other fields are stored but have no getters.
 */
package com.netease.nrtc.usb.device.sysfs;

public final class SysfsDevice {
    /**
     * Setters never called leave their field null, while SysfsDeviceReader passes "" for an
     * attribute it could not read.
     */
    private final String vid;
    private final String pid;
    private final String product;
    private final String manufacturer;
    private final String serial;
    private final String speed;
    private final String deviceClass;
    private final String deviceProtocol;
    private final String maxPower;
    private final String deviceSubclass;
    private final String busNumber;
    private final String deviceNumber;
    private final String version;
    /**
     * SysfsDeviceReader supplies the device directory's absolute path, ending in a file separator.
     */
    private final String path;

    private SysfsDevice(SysfsDeviceBuilder builder) {
        this.vid = builder.vid;
        this.pid = builder.pid;
        this.product = builder.product;
        this.manufacturer = builder.manufacturer;
        this.serial = builder.serial;
        this.speed = builder.speed;
        this.deviceClass = builder.deviceClass;
        this.deviceProtocol = builder.deviceProtocol;
        this.maxPower = builder.maxPower;
        this.deviceSubclass = builder.deviceSubclass;
        this.busNumber = builder.busNumber;
        this.deviceNumber = builder.deviceNumber;
        this.version = builder.version;
        this.path = builder.path;
    }

    public String getDeviceClass() {
        return deviceClass;
    }

    public String getDeviceSubclass() {
        return deviceSubclass;
    }


    public String getPid() {
        return pid;
    }

    public String getVid() {
        return vid;
    }

    /**
     * Setters store their argument without validation and return this for chaining, so build works
     * with any subset of fields set.
     */
    public static final class SysfsDeviceBuilder {
        private String vid;
        private String pid;
        private String product;
        private String manufacturer;
        private String serial;
        private String speed;
        private String deviceClass;
        private String deviceProtocol;
        private String maxPower;
        private String deviceSubclass;
        private String busNumber;
        private String deviceNumber;
        private String version;
        private String path;

        public SysfsDeviceBuilder setVid(String vid) {
            this.vid = vid;
            return this;
        }

        /**
         * Each call creates a new device from the builder's current values.
         */
        public SysfsDevice build() {
            return new SysfsDevice(this);
        }

        public SysfsDeviceBuilder setPid(String pid) {
            this.pid = pid;
            return this;
        }

        public SysfsDeviceBuilder setProduct(String product) {
            this.product = product;
            return this;
        }

        public SysfsDeviceBuilder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public SysfsDeviceBuilder setSerial(String serial) {
            this.serial = serial;
            return this;
        }

        public SysfsDeviceBuilder setSpeed(String speed) {
            this.speed = speed;
            return this;
        }

        public SysfsDeviceBuilder setDeviceClass(String deviceClass) {
            this.deviceClass = deviceClass;
            return this;
        }

        public SysfsDeviceBuilder setDeviceProtocol(String deviceProtocol) {
            this.deviceProtocol = deviceProtocol;
            return this;
        }

        public SysfsDeviceBuilder setMaxPower(String maxPower) {
            this.maxPower = maxPower;
            return this;
        }

        public SysfsDeviceBuilder setDeviceSubclass(String deviceSubclass) {
            this.deviceSubclass = deviceSubclass;
            return this;
        }

        public SysfsDeviceBuilder setBusNumber(String busNumber) {
            this.busNumber = busNumber;
            return this;
        }

        public SysfsDeviceBuilder setDeviceNumber(String deviceNumber) {
            this.deviceNumber = deviceNumber;
            return this;
        }

        public SysfsDeviceBuilder setVersion(String version) {
            this.version = version;
            return this;
        }

        public SysfsDeviceBuilder setPath(String path) {
            this.path = path;
            return this;
        }
    }
}
