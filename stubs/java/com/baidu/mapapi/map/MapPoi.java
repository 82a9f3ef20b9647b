// Stand-in for the Baidu Map SDK's MapPoi (com.baidu.mapapi.map): a point of interest on the base map. The plain
// stand-in map draws no points of interest, so OnMapClickListener.onMapPoiClick is never called.
package com.baidu.mapapi.map;

public final class MapPoi {
    private MapPoi() {
    }
}
