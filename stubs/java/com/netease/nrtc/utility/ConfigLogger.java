// Stand-in for the engine's session config logger (com.netease.nrtc.utility.ConfigLogger): writes the config to the
// engine log, leaving out the tokens.
package com.netease.nrtc.utility;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.engine.rawapi.RtcConfig;

public final class ConfigLogger {

    private ConfigLogger() {
    }

    public static void log(RtcConfig config) {
        Trace.info("RtcConfig", "channel=" + config.channel + ", user=" + config.userId + ", turn=" + config.turn
                + ", proxy=" + config.proxy + ", p2p=" + config.p2p + ", dTunnel=" + config.dTunnel
                + ", gray=" + config.grayReleased + ", limit=" + config.limitVideoQuality);
    }
}
