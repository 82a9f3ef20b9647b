// Stand-in for the Baidu Map SDK's OverlayOptions (com.baidu.mapapi.map): what BaiduMap.addOverlay makes an
// overlay from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    OverlayOptions() {
    }

    abstract Overlay createOverlay();
}
