/*
 * Plain mutable holder for a user id, join type and protocol version.
 */
package com.netease.nrtc.engine.core;

public class MediaInfo {

    public long uid;
    public int joinType;
    public int protocolVersion;
}
