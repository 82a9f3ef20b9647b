/*
 * Plain holder of one session's connection settings, with helpers that choose between the proxy
 * and turn address lists.
 */
package com.netease.nimlib.rts.internal;

import java.util.List;

public final class RTSConfig
{
    public byte[] encryptToken; //加密秘钥

    public int encryptType;   //加密类型

    public long channelId;    //该条会话的通道ID

    public List<String> proxyIps; //该条会话的进入服务器地址

    public List<String> turnIps;  //该条会话的流转服务器地址

    public String sessionId;  //该条会话的ID

    public boolean supportRecord;   // 是否开启服务器录制

    public static boolean hasProxy(RTSConfig config)
    {
        return config.proxyIps != null && config.proxyIps.size() > 0;
    }

    public static int getServerCount(RTSConfig config)
    {
        // Proxy addresses take priority. With no proxies the turn list is counted, so it must then
        // be non-null.
        List<String> serverList = hasProxy(config) ? config.proxyIps : config.turnIps;
        return serverList.size();
    }
}
