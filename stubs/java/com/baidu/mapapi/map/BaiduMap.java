// Stand-in for the Baidu Map SDK's BaiduMap (com.baidu.mapapi.map): the map shown by MapView / TextureMapView.
// It keeps the map status (centre, zoom), the overlays added to it and the location layer, and hands the map
// view's touches on: a tap on a visible marker's icon reaches OnMarkerClickListener (the topmost marker, by
// zIndex), a tap elsewhere reaches OnMapClickListener with the tapped point, and a drag pans the map (when scroll
// gestures are on) with OnMapStatusChangeListener told of the start, each change and the finish. getProjection()
// gives a marker's place on the screen, as in the SDK. Status changes apply at once (no animation), on the
// caller's thread.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {
    /**
     * The SDK declares three reason codes as public constants on OnMapStatusChangeListener: 1 for
     * gestures, 2 for its own animations and 3 for the developer's. This stub keeps only 1 and 3,
     * makes them private, and never reports 2. Drags send 1 and setMapStatus sends 3.
     */
    private static final int REASON_GESTURE = 1;
    private static final int REASON_DEVELOPER_ANIMATE = 3;

    private final MapSurface view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long nextOrder;
    private MapStatus status = new MapStatus(new LatLng(39.915119, 116.403963), 12f, 0f);
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapSurface view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        OnMapStatusChangeListener l = statusChangeListener;
        if (l != null) {
            l.onMapStatusChangeStart(status);
            l.onMapStatusChangeStart(status, REASON_DEVELOPER_ANIMATE);
        }
        status = update.applyTo(status);
        invalidate();
        if (l != null) {
            l.onMapStatusChange(status);
            l.onMapStatusChangeFinish(status);
        }
    }

    /**
     * The SDK gives null here until the map has finished loading. This stub always builds a new
     * projection from the current status and the view's present size, which is zero before layout.
     */
    public Projection getProjection() {
        return new Projection(status.target, status.zoom, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        invalidate();
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        invalidate();
    }

    /** Shows the datum on the location layer; in FOLLOWING mode the map centres on it. */
    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        if (myLocationEnabled && data != null && myLocationConfiguration != null
                && myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(data.latitude, data.longitude)));
        }
        invalidate();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlay.order = nextOrder++;
        overlays.add(overlay);
        invalidate();
        return overlay;
    }

    /** Removes every overlay from the map. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlay.map = null;
            invalidate();
        }
    }

    void invalidate() {
        view.invalidate();
    }

    void destroy() {
        clear();
        markerClickListener = null;
        mapClickListener = null;
        statusChangeListener = null;
    }

    /** Overlays in drawing order: circles below markers, then by zIndex, then by the order they were added. */
    private List<Overlay> drawingOrder() {
        List<Overlay> sorted = new ArrayList<>(overlays);
        Collections.sort(sorted, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                int ka = a instanceof Marker ? 1 : 0;
                int kb = b instanceof Marker ? 1 : 0;
                if (ka != kb) return ka - kb;
                if (a.zIndex != b.zIndex) return a.zIndex < b.zIndex ? -1 : 1;
                return a.order < b.order ? -1 : (a.order == b.order ? 0 : 1);
            }
        });
        return sorted;
    }

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        for (Overlay overlay : drawingOrder()) {
            if (overlay.visible) {
                overlay.draw(canvas, projection, paint);
            }
        }
        if (myLocationEnabled && myLocationData != null) {
            Point p = projection.toScreenLocation(new LatLng(myLocationData.latitude, myLocationData.longitude));
            BitmapDescriptor icon = myLocationConfiguration == null ? null : myLocationConfiguration.customMarker;
            paint.setStyle(Paint.Style.FILL);
            if (icon != null && icon.getBitmap() != null) {
                canvas.drawBitmap(icon.getBitmap(), p.x - icon.getBitmap().getWidth() / 2f,
                        p.y - icon.getBitmap().getHeight() / 2f, paint);
            } else {
                float d = view.getResources().getDisplayMetrics().density;
                paint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, 8 * d, paint);
                paint.setColor(0xFF2F7CF6);
                canvas.drawCircle(p.x, p.y, 6 * d, paint);
            }
        }
    }

    /** A tap at (x, y) in the map view's pixels. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        float slop = 4 * view.getResources().getDisplayMetrics().density;
        List<Overlay> order = drawingOrder();
        Marker hit = null;
        double hitDistance = Double.MAX_VALUE;
        for (int i = order.size() - 1; i >= 0; i--) {
            Overlay overlay = order.get(i);
            if (!(overlay instanceof Marker) || !overlay.visible) {
                continue;
            }
            if (hit != null && overlay.zIndex < hit.zIndex) {
                break;
            }
            RectF r = ((Marker) overlay).screenBounds(projection);
            r.inset(-slop, -slop);
            if (r.contains(x, y)) {
                double distance = Math.hypot(r.centerX() - x, r.centerY() - y);
                if (hit == null || distance < hitDistance) {
                    hit = (Marker) overlay;
                    hitDistance = distance;
                }
            }
        }
        if (hit != null) {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(hit);
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreen(x, y));
        }
    }

    boolean canPan() {
        return uiSettings.scrollGesturesEnabled;
    }

    void panStart() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
            statusChangeListener.onMapStatusChangeStart(status, REASON_GESTURE);
        }
    }

    /** Moves the map with the finger: the content shifts by (dx, dy) pixels. */
    void panBy(float dx, float dy) {
        Projection projection = getProjection();
        LatLng target = projection.fromScreen(view.getWidth() / 2.0 - dx, view.getHeight() / 2.0 - dy);
        status = new MapStatus(target, status.zoom, status.overlook);
        invalidate();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
        }
    }

    void panFinish() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
