// Stand-in for the Baidu Map SDK's TextureMapView (com.baidu.mapapi.map): a plain map view (no tiles) that shows its
// BaiduMap's overlays and hands taps on to its marker and map click listeners (see MapSurface, BaiduMap).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapSurface {
    public TextureMapView(Context context) {
        super(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
