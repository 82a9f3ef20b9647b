// Stand-in for the engine's missing compat descriptor (com.netease.nrtc.compat.CompatInfo), written from its callers
// (CompatItem, FileCompatItem, CompatConfigLoader, CompatManager): an item's name, the parser that reads its
// config, and a priority that orders the items (a lower number is asked first).
package com.netease.nrtc.compat;

import com.netease.nrtc.parser.ConfigParser;

public class CompatInfo implements Comparable<CompatInfo> {

    public final String name;
    public final ConfigParser parser;
    private final int priority;

    public CompatInfo(String name, int priority, ConfigParser parser) {
        this.name = name;
        this.priority = priority;
        this.parser = parser;
    }

    @Override
    public int compareTo(CompatInfo other) {
        return Integer.compare(priority, other.priority);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof CompatInfo && ((CompatInfo) obj).name.equals(name));
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
