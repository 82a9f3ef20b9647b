// Stand-in for the engine's missing stream helper (com.netease.nrtc.base.IoUtil), written from its callers
// (HttpUtil, FileCompatItem, CompatConfigLoader): null-safe closing of streams.
package com.netease.nrtc.base;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtil {

    private IoUtil() {
    }

    /** Closes the stream if there is one; a failure to close is logged. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Trace.warn("IoUtil", "close failed: " + e.getMessage());
        }
    }

    /** Closes the stream if there is one and ignores any failure. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // quietly
        }
    }
}
