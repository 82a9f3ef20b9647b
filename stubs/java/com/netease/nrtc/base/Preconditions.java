// Stand-in for the engine's missing argument checks (com.netease.nrtc.base.Preconditions), written from its callers.
package com.netease.nrtc.base;

public final class Preconditions {

    private Preconditions() {
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
