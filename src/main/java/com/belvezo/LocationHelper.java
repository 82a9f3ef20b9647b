package com.belvezo;

import android.content.Context;

/**
 * Started and stopped by MainActivity beside its own LocationClient (onStart / onStop). The fixes, the
 * map, the LNG/LAT/CITY settings and the LOCATION_ACTION broadcast are all MainActivity's own work, so
 * this helper only keeps the application context and whether the main screen is tracking the location.
 */
public class LocationHelper {
    private final Context context;
    private boolean started;

    public LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
