// Stand-in for the engine's missing log facade (com.netease.nrtc.base.Trace), written from its callers: each
// level goes to android.util.Log (and to the engine's log file once it names one), above the filter level
// the engine sets.
package com.netease.nrtc.base;

import android.util.Log;

public final class Trace {

    private static volatile int filter = 1;
    private static volatile String traceFile;

    private Trace() {
    }

    public static void init() {
        filter = 1;
    }

    public static void release() {
        traceFile = null;
    }

    /** Lines below this level (1 verbose ... 5 error) are dropped. */
    public static void setTraceFilter(int level) {
        filter = level;
    }

    /** The engine names its log file: the lines go there too (appended, or over an old file). */
    public static synchronized void setTraceFile(String path, boolean append) {
        traceFile = path;
        if (!append) {
            new java.io.File(path).delete();
        }
    }

    private static synchronized void toFile(String level, String tag, String msg) {
        if (traceFile == null) {
            return;
        }
        try (java.io.Writer w = new java.io.FileWriter(traceFile, true)) {
            w.write(level + "/" + tag + ": " + msg + "\n");
        } catch (java.io.IOException ignored) {
            // the log file is a copy; android.util.Log has the line
        }
    }

    public static void verbose(String tag, String msg) {
        if (filter > 1) {
            return;
        }
        Log.v(tag, msg);
        toFile("V", tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (filter > 2) {
            return;
        }
        Log.d(tag, msg);
        toFile("D", tag, msg);
    }

    public static void info(String tag, String msg) {
        if (filter > 3) {
            return;
        }
        Log.i(tag, msg);
        toFile("I", tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (filter > 4) {
            return;
        }
        Log.w(tag, msg);
        toFile("W", tag, msg);
    }

    public static void error(String tag, String msg) {
        if (filter > 5) {
            return;
        }
        Log.e(tag, msg);
        toFile("E", tag, msg);
    }

    public static void info(String tag, long id, String msg) {
        info(tag, "[" + id + "] " + msg);
    }

    public static void error(String tag, long id, String msg) {
        error(tag, "[" + id + "] " + msg);
    }
}
