// Stand-in for the native rts_network client's login settings struct (the fields RTSEngineImpl fills).
package com.netease.nimlib.rts.internal.net;

public class net_config {
    public String channel;
    public String id;
    public String proxyip;
    public String turnip;
    public int checkproxy;
    public int client_type;
    public String client_name;
    public String log_path;
    public int log_level;
    public byte[] encrypt_token;
    public int encrypt_type;
    public int net_type;
    public int isp_type;
    public int os_type;
    public int support_record;
}
