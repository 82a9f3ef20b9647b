// Stand-in for the native network engine's login settings struct (com.netease.nrtc.net.net_config): the fields
// RtcEngineImpl fills.
package com.netease.nrtc.net;

public class net_config {
    public String id;
    public String channel;
    public String turnip;
    public String proxyip;
    public int checkproxy;
    public int checkp2p;
    public int checkpull;
    public boolean double_tunnel;
    public int client_type;
    public int peer_client_type;
    public int app_key_source;
    public String client_name;
    public String log_path;
    public int log_level;
    public int os_type;
    public int net_type;
    public int isp_type;
    public byte[] encrypt_token;
    public int encrypt_type;
    public boolean use_net_proxy;
    public String net_proxy_scheme;
    public String net_proxy_address;
    public String net_proxy_username;
    public String net_proxy_password;
    public int video_parameter;
    public int video_resolution;
    public int audio_parameter;
    public int voip_mode;
    public boolean is_audience;
    public boolean multi_user;
    public boolean audio_high_quality;
    public int screen_resolution;
    public int bandwidth_threshold;
    public int packetloss_threshold;
    public int codec_rate_max_threshold;
    public int codec_rate_min_threshold;
    public int rate_down_weight;
    public int rate_up_weight;
    public int rtt_max_threshold;
    public int rtt_min_threshold;
    public boolean support_audio_record;
    public boolean support_video_record;
    public boolean support_record_speaker;
    public int support_record_mode;
    public boolean support_live_record;
    public boolean bypass_is_host;
    public boolean support_bypass_rtmp;
    public String bypass_rtmp_url;
    public int participant_mode;
    public String layout_string;
}
