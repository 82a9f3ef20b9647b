// Stand-in for the Baidu Map SDK's Overlay (com.baidu.mapapi.map): something drawn on the map (a marker or a
// circle) that carries the app's extra info and can be hidden or removed.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;

public abstract class Overlay {
    BaiduMap map;
    long order;
    int zIndex;
    boolean visible = true;
    private Bundle extraInfo;

    Overlay() {
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (map != null) {
            map.invalidate();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /** Takes this overlay off its map; a removed overlay is neither drawn nor tapped. */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    abstract void draw(Canvas canvas, Projection projection, Paint paint);
}
