/*
 * Gathers device, OS, network and app-configuration details into a JSON object for statistics
 * reports. The build properties, app key and config text are captured once in the constructor,
 * while the time, network type and carrier are read again on each write call.
 */
package com.netease.nrtc.monitor.statistics;

import android.os.Build;

import com.netease.nrtc.config.AppConfig;
import com.netease.nrtc.config.ConfigStore;
import com.netease.nrtc.base.Preconditions;
import com.netease.nrtc.base.StringUtil2;
import com.netease.nrtc.engine.core.EngineGlobals;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.utility.device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoStatistics implements JsonStatistic {

    private final String deviceInfo;
    private final String display;
    private final String appKey;
    private final String deviceDetailInfo;

    public DeviceInfoStatistics(String appKey) {
        this.appKey = appKey;
        this.display = Build.DISPLAY;
        // Manufacturer and model are joined with "#" into a single value.
        this.deviceInfo = StringUtil2.join("#", Build.MANUFACTURER, Build.MODEL);
        AppConfig appCfg = ConfigStore.get();
        // A missing config is recorded as the literal text "null" rather than being left out.
        this.deviceDetailInfo = appCfg == null ? "null" : appCfg.toString();
    }

    @Override
    public void write(JSONObject obj) throws JSONException {
        Preconditions.checkNotNull(obj);
        obj.put("system", display);
        obj.put("device", deviceInfo);
        obj.put("ver", 2);
        obj.put("time", System.currentTimeMillis());
        // Network type is looked up through the engine's global app context on each write and
        // lower-cased before storing.
        obj.put("net", DeviceInfo.getNetworkTypeName(DeviceInfo.getNetworkType(EngineGlobals.appContext))
                .toLowerCase());
        obj.put("platform", "Android-" + Build.VERSION.RELEASE);
        obj.put("sdk_ver", IRtcEngine.versionName());
        obj.put("appkey", appKey);
        obj.put("device_detail_info", deviceDetailInfo);
        // The carrier key is added only when a non-empty value comes back.
        String isp = DeviceInfo.getIsp(EngineGlobals.appContext);
        if (StringUtil2.isNotEmpty(isp)) {
            obj.put("isp", isp);
        }
    }
}
