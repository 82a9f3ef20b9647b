// Stand-in for the native network engine's struct of the parameters two sides agree on (com.netease.nrtc.net.rtc_parameter).
package com.netease.nrtc.net;

public class rtc_parameter {
    public int my_protocal_version;
    public int other_protocal_version;
    public int other_net_type;
    public int other_screen_resolution;
    public int audio_parameter;
    public int video_parameter;
    public int video_resolution;

    @Override
    public String toString() {
        return "rtc_parameter{my=" + my_protocal_version + ", other=" + other_protocal_version + ", net=" + other_net_type
                + ", audio=" + audio_parameter + ", video=" + video_parameter + ", resolution=" + video_resolution + "}";
    }
}
