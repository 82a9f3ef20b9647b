// Stand-in for the Baidu Map SDK's MapStatus (com.baidu.mapapi.map): the map's centre, zoom level and overlook.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    /** The centre of the map; null in a status built without one (applying it keeps the map's centre). */
    public final LatLng target;
    /** Zoom level (3..21); NaN in a status built without one. */
    public final float zoom;
    /** Overlook angle in degrees (0..-45); NaN in a status built without one. */
    public final float overlook;

    MapStatus(LatLng target, float zoom, float overlook) {
        this.target = target;
        this.zoom = zoom;
        this.overlook = overlook;
    }

    public static final class Builder {
        private float overlook = Float.NaN;

        public Builder overlook(float overlook) {
            this.overlook = overlook;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(null, Float.NaN, overlook);
        }
    }
}
