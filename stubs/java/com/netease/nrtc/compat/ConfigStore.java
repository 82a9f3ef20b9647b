// Stand-in for the engine's missing compat facade (com.netease.nrtc.compat.ConfigStore), the one RtcEngineImpl
// starts with init(context, compatUrl) and feeds with setLocalConfig(path). It joins the compat classes of the tree:
// a CompatManager holding the built-in flags, the memory values, the server config (CompatConfigLoader, cached
// under the context's cache dir) and a local config file, asked in the order local, memory, server, built-in.
// config.ConfigStore, which the video and audio classes read, answers from the same manager.
package com.netease.nrtc.compat;

import android.content.Context;

import com.netease.nrtc.base.StringUtil2;
import com.netease.nrtc.compat.core.ValueCast;
import com.netease.nrtc.compat.core.CompatManager;
import com.netease.nrtc.parser.JsonParser;

public final class ConfigStore {

    /** A cached server config older than this is fetched again. */
    private static final long SERVER_REFRESH_MS = 24L * 60 * 60 * 1000;

    private static CompatManager manager;
    private static volatile int audioRoute;

    private ConfigStore() {
    }

    public static synchronized void init(Context context, String compatUrl) {
        manager = new CompatManager(
                new BuiltinCompatItem(new CompatInfo("builtin", 3, parser())),
                new MemoryCompatItem(new CompatInfo("memory", 1, parser())));
        if (StringUtil2.isNotBlank(compatUrl) && context != null) {
            manager.add(CompatFactory.create(compatUrl, context.getCacheDir().getAbsolutePath(), SERVER_REFRESH_MS,
                    new CompatInfo("official", 2, parser())));
        }
        manager.reload(false);
    }

    /** The app names a compat server of its own; its config is asked too. */
    public static synchronized void setServerConfig(Context context, String compatUrl) {
        if (manager == null || context == null || StringUtil2.isBlank(compatUrl)) {
            return;
        }
        manager.add(CompatFactory.create(compatUrl, context.getCacheDir().getAbsolutePath(), SERVER_REFRESH_MS,
                new CompatInfo("app", 2, parser())));
        manager.reload(false);
    }

    /**
     * The memory values apply to gray-released sessions only: the memory item's version is 1 for a gray-released
     * session, 3 for one in the live-stream profile (2), else 0.
     */
    public static synchronized void setGrayRelease(boolean grayReleased, int channelProfile) {
        if (manager != null && manager.getMemoryItem() != null) {
            manager.getMemoryItem().setVersion(grayReleased ? (channelProfile == 2 ? 3 : 1) : 0);
        }
    }

    /** The audio route the user chose last. */
    public static void setAudioRoute(int route) {
        audioRoute = route;
    }

    public static int getAudioRoute() {
        return audioRoute;
    }

    public static synchronized void release() {
        manager = null;
    }

    public static boolean contains(CompatKeys.Key key) {
        return has(key.key);
    }

    public static Object get(CompatKeys.Key key) {
        return find(key.key);
    }

    public static int getInt(CompatKeys.Key key, int defaultValue) {
        Integer value = ValueCast.asInteger(get(key));
        return value == null ? defaultValue : value;
    }

    public static boolean getBoolean(CompatKeys.Key key, boolean defaultValue) {
        Boolean value = ValueCast.asBoolean(get(key));
        return value == null ? defaultValue : value;
    }

    public static synchronized void setLocalConfig(String path) {
        if (manager == null) {
            return;
        }
        manager.add(CompatFactory.create(path, new CompatInfo("local", 0, parser())));
        manager.reload(false);
    }

    /** Config documents are JSON; each value is checked against its key's type. */
    private static JsonParser parser() {
        return new JsonParser(CompatKeys::validate);
    }

    /** The value in force for a key name, or null (also before init). */
    public static synchronized Object find(String name) {
        return manager == null ? null : manager.find(name);
    }

    public static synchronized boolean isStarted() {
        return manager != null;
    }

    public static synchronized boolean has(String name) {
        return manager != null && manager.contains(name);
    }
}
