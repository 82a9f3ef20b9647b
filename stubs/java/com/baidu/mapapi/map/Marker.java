// Stand-in for the Baidu Map SDK's Marker (com.baidu.mapapi.map): an icon anchored (bottom centre) at a point;
// a tap on its icon in the map view reaches BaiduMap.OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;

    Marker() {
    }

    public LatLng getPosition() {
        return position;
    }

    /** The icon's rectangle on the screen (anchor at the bottom centre). */
    RectF screenBounds(Projection projection) {
        Point p = projection.toScreenLocation(position);
        Bitmap bmp = icon == null ? null : icon.getBitmap();
        float w = bmp == null ? 0 : bmp.getWidth();
        float h = bmp == null ? 0 : bmp.getHeight();
        return new RectF(p.x - w / 2f, p.y - h, p.x + w / 2f, p.y);
    }

    @Override
    void draw(Canvas canvas, Projection projection, Paint paint) {
        if (position == null || icon == null || icon.getBitmap() == null) {
            return;
        }
        RectF r = screenBounds(projection);
        canvas.drawBitmap(icon.getBitmap(), r.left, r.top, paint);
    }
}
