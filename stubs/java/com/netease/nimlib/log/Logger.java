// Stand-in for the IM SDK's log facade (com.netease.nimlib.log.Logger), written from its one caller
// (RTSEngineImpl): a line goes to android.util.Log.
package com.netease.nimlib.log;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
