// Stand-in for the native network engine's struct of a user who joined (com.netease.nrtc.net.user_info).
package com.netease.nrtc.net;

public class user_info {
    public int net_version;
    public int join_type;

    @Override
    public String toString() {
        return "user_info{net_version=" + net_version + ", join_type=" + join_type + "}";
    }
}
