// Stand-in for the engine's device state monitor (com.netease.nrtc.utility.device.DeviceStateMonitor), written from
// RtcEngineImpl: while started it listens to the platform's connectivity broadcasts and tells its listeners when
// the connection class (DeviceInfo) changes.
package com.netease.nrtc.utility.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.netease.nrtc.engine.core.EngineGlobals;

import java.util.concurrent.CopyOnWriteArrayList;

public final class DeviceStateMonitor {

    private static final DeviceStateMonitor INSTANCE = new DeviceStateMonitor();

    private final CopyOnWriteArrayList<DeviceStateListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;
    private int lastType = -1;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            int type = DeviceInfo.getNetType(c);
            synchronized (DeviceStateMonitor.this) {
                if (type == lastType) {
                    return;
                }
                lastType = type;
            }
            for (DeviceStateListener l : listeners) {
                l.onConnectionTypeChanged(type);
            }
        }
    };

    private DeviceStateMonitor() {
    }

    public static DeviceStateMonitor getInstance() {
        return INSTANCE;
    }

    public void addListener(DeviceStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(DeviceStateListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        if (context != null || EngineGlobals.appContext == null) {
            return;
        }
        context = EngineGlobals.appContext;
        lastType = DeviceInfo.getNetType(context);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void stop() {
        if (context == null) {
            return;
        }
        context.unregisterReceiver(receiver);
        context = null;
    }
}
