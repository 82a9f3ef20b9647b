// Stand-in for the engine's missing device and network query (com.netease.nrtc.utility.device.DeviceInfo), written
// from its callers (DeviceInfoStatistics, HardwareCodecSelector). The connection class comes from ConnectivityManager
// and TelephonyManager: 0 none, 10 Wi-Fi, 20 Ethernet, 30 4G or newer, 40 3G, 50 2G, 60 other mobile; the numbers
// are this stand-in's own, with Wi-Fi and Ethernet (10, 20) as the fast links that HardwareCodecSelector favours.
package com.netease.nrtc.utility.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class DeviceInfo {

    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 10;
    public static final int NET_ETHERNET = 20;
    public static final int NET_4G = 30;
    public static final int NET_3G = 40;
    public static final int NET_2G = 50;
    public static final int NET_MOBILE = 60;

    private DeviceInfo() {
    }

    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        if (context == null) {
            return NET_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NET_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NET_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                return mobileClass(info.getSubtype());
            default:
                return NET_MOBILE;
        }
    }

    /** The connection class of the device; the same as getNetworkType. */
    public static int getType(Context context) {
        return getNetworkType(context);
    }

    public static String getNetworkTypeName(int type) {
        switch (type) {
            case NET_NONE:
                return "NONE";
            case NET_WIFI:
                return "WIFI";
            case NET_ETHERNET:
                return "ETHERNET";
            case NET_4G:
                return "4G";
            case NET_3G:
                return "3G";
            case NET_2G:
                return "2G";
            default:
                return "MOBILE";
        }
    }

    /** The connection class (NET_*) RtcEngineImpl maps to the network engine's net type; the same as getNetworkType. */
    public static int getNetType(Context context) {
        return getNetworkType(context);
    }

    /** The SIM's operator code (MCC and MNC, e.g. "46001"), or "" when there is none. */
    public static String getSimOperator(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm == null ? null : tm.getSimOperator();
        return code == null ? "" : code;
    }

    /** The operator name of the SIM, or "" when there is none. */
    public static String getIsp(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    private static int mobileClass(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NET_4G;
            default:
                return NET_MOBILE;
        }
    }
}
