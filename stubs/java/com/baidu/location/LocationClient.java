// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). Once started it delivers fixes to its
// listeners on the main thread: the first one at once (posted), then one every scan span (when the span is 1000 ms
// or more) until stop(). The fix's point is the setting: Java system properties belvezo.location.lat and
// belvezo.location.lng (read at each fix; when unset, the start point 30.6574, 104.0658), taken as being in the
// option's coordinate type. Its address, when the option asks for one, is the nearest entry of Places.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String LAT_PROPERTY = "belvezo.location.lat";
    public static final String LNG_PROPERTY = "belvezo.location.lng";
    static final double START_LAT = 30.6574;
    static final double START_LNG = 104.0658;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentFix();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(fix);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    private BDLocation currentFix() {
        double lat = property(LAT_PROPERTY, START_LAT);
        double lng = property(LNG_PROPERTY, START_LNG);
        return new BDLocation(lat, lng, option.coorType, option.isNeedAddress ? Places.nearest(lat, lng) : null);
    }

    private static double property(String key, double fallback) {
        String value = System.getProperty(key);
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        return Double.parseDouble(value.trim());
    }
}
