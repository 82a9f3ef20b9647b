// Stand-in for the engine's resource releaser (com.netease.nrtc.utility.ResourceReleaser): what the engine's parts
// register to be closed when the engine is disposed of.
package com.netease.nrtc.utility;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ResourceReleaser {

    private static final ResourceReleaser INSTANCE = new ResourceReleaser();

    private final List<Closeable> resources = new ArrayList<>();

    private ResourceReleaser() {
    }

    public static ResourceReleaser getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Closeable resource) {
        resources.add(resource);
    }

    public synchronized void release() {
        for (Closeable c : resources) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        resources.clear();
    }
}
