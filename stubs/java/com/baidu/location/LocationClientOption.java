// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location).
package com.baidu.location;

public class LocationClientOption {
    String coorType = "gcj02";
    boolean isNeedAddress;
    boolean openGps;
    int scanSpan;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** The stand-in has no GPS: every fix comes from the location setting. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Milliseconds between fixes; below 1000 the client gives one fix per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
