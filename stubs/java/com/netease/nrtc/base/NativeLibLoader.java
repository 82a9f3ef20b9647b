// Stand-in for the engine's native library loader (com.netease.nrtc.base.NativeLibLoader). The engine's native
// libraries are not rebuilt; the Java stand-ins of the network, voice and video engines take their place, so there
// is nothing to load and the loader only notes what was asked.
package com.netease.nrtc.base;

import java.util.LinkedHashSet;
import java.util.Set;

public final class NativeLibLoader {

    private static final Set<String> REQUESTED = new LinkedHashSet<>();

    private NativeLibLoader() {
    }

    public static synchronized void loadLibrary(String name) {
        REQUESTED.add(name);
        Trace.info("NativeLibLoader", "library " + name + " is provided by the Java stand-ins");
    }
}
