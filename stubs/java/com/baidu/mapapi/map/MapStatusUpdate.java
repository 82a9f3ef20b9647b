// Stand-in for the Baidu Map SDK's MapStatusUpdate (com.baidu.mapapi.map): a change to the map's status; the parts
// it leaves unset keep their current values.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    final LatLng target;
    final float zoom;
    final float overlook;

    MapStatusUpdate(LatLng target, float zoom, float overlook) {
        this.target = target;
        this.zoom = zoom;
        this.overlook = overlook;
    }

    MapStatus applyTo(MapStatus current) {
        return new MapStatus(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : Math.max(3f, Math.min(21f, zoom)),
                Float.isNaN(overlook) ? current.overlook : overlook);
    }
}
