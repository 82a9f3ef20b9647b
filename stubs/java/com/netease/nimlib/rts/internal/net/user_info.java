// Stand-in for the native rts_network client's struct of a user in the channel.
package com.netease.nimlib.rts.internal.net;

public class user_info {
    public long clientid;
}
