// Stand-in for the engine's missing log facade (com.netease.nrtc.base.Trace), written from its callers: each
// level goes to android.util.Log. The one-letter names left by the obfuscation are used for success notes (a),
// recoverable failures (b) and failures (d).
package com.netease.nrtc.base;

import android.util.Log;

public final class Trace {

    private Trace() {
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void info(String tag, long id, String msg) {
        Log.i(tag, "[" + id + "] " + msg);
    }

    public static void error(String tag, long id, String msg) {
        Log.e(tag, "[" + id + "] " + msg);
    }

    public static void a(String tag, String msg) {
        info(tag, msg);
    }

    public static void b(String tag, String msg) {
        warn(tag, msg);
    }

    public static void d(String tag, String msg) {
        error(tag, msg);
    }
}
