// Stand-in for the engine's server address settings (com.netease.nrtc.engine.rawapi.RtcServerAddresses): each
// address the app sets replaces the engine's built-in one.
package com.netease.nrtc.engine.rawapi;

public class RtcServerAddresses {
    public String roomServer;
    public String statisticsServer;
    public String functionServer;
    public String compatServer;

    @Override
    public String toString() {
        return "RtcServerAddresses{room=" + roomServer + ", statistics=" + statisticsServer + ", function="
                + functionServer + ", compat=" + compatServer + "}";
    }
}
