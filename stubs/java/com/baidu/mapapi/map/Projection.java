// Stand-in for the Baidu Map SDK's Projection (com.baidu.mapapi.map): converts between map points and the map
// view's pixels for the current status (centre, zoom). A test taps a marker by touching the map view at
// toScreenLocation(marker's position), a little above it (the icon stands on its point).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private static final double METERS_PER_DEGREE_LAT = 110574.0;
    private static final double METERS_PER_DEGREE_LNG_AT_EQUATOR = 111320.0;

    private final LatLng center;
    private final float zoom;
    private final int width;
    private final int height;
    private final float density;

    Projection(LatLng center, float zoom, int width, int height, float density) {
        this.center = center;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    double metersPerPixel() {
        return 156543.03392 * Math.cos(Math.toRadians(center.latitude)) / Math.pow(2, zoom) / density;
    }

    private double metersPerDegreeLng() {
        return METERS_PER_DEGREE_LNG_AT_EQUATOR * Math.cos(Math.toRadians(center.latitude));
    }

    public Point toScreenLocation(LatLng latLng) {
        double mpp = metersPerPixel();
        double dx = (latLng.longitude - center.longitude) * metersPerDegreeLng() / mpp;
        double dy = (latLng.latitude - center.latitude) * METERS_PER_DEGREE_LAT / mpp;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 - dy));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double x, double y) {
        double mpp = metersPerPixel();
        double lng = center.longitude + (x - width / 2.0) * mpp / metersPerDegreeLng();
        double lat = center.latitude - (y - height / 2.0) * mpp / METERS_PER_DEGREE_LAT;
        return new LatLng(lat, lng);
    }
}
