/*
 * Chooses the CompatItem subclass by overload: a file path gives a FileCompatItem, and a URL with
 * biz and delay gives a CompatConfigLoader.
 */
package com.netease.nrtc.compat;

public class CompatFactory {

    public static CompatItem create(final String file, CompatInfo info) {
        return new FileCompatItem(file, info);
    }

    public static CompatItem create(final String url, final String biz, final long delay, CompatInfo info) {
        return new CompatConfigLoader(url, biz, delay, info);
    }
}
