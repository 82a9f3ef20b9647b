// Stand-in for the engine's missing argument checks (com.netease.nrtc.base.Preconditions), written from its callers.
// checkSuccess logs a failed step (tag, step name) and hands its result back.
package com.netease.nrtc.base;

public final class Preconditions {

    private Preconditions() {
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static boolean checkSuccess(boolean result, String tag, String step) {
        if (!result) {
            Trace.error(tag, step + " failed");
        }
        return result;
    }
}
