// Stand-in for the native rts_network client (the data tunnel of a real-time session). The native library is not
// rebuilt: this plain stand-in relays within the process. A login joins the channel named in net_config and is
// answered at once (code 200, then onConnected); the clients already in that channel and the new one hear of each
// other through onUserJoin; data sent on the channel is handed to every other client in it; logout leaves it.
// It loads no library itself (its caller does).
package com.netease.nimlib.rts.internal.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtsNetClient {

    public interface RtsNetListener {
        void onLogin(auth_result result);

        void onConnected();

        void onDisconnected();

        void onUserJoin(user_info user);

        void onUserLeave(long clientId, int code);

        void onData(byte[] data, int len, long channelId);

        void onError(int error);
    }

    /** Login answered: the channel was joined. */
    public static final int CODE_OK = 200;

    private static final Map<String, List<RtsNetClient>> CHANNELS = new HashMap<>();
    private static long nextClientId = 1;

    private final RtsNetListener listener;
    private boolean initialized;
    private String channel;
    private long clientId;

    public RtsNetClient(RtsNetListener listener) {
        this.listener = listener;
    }

    public boolean init() {
        initialized = true;
        return true;
    }

    public boolean login(net_config config) {
        List<RtsNetClient> peers;
        synchronized (CHANNELS) {
            if (!initialized || channel != null || config == null || config.channel == null) {
                return false;
            }
            channel = config.channel;
            clientId = nextClientId++;
            List<RtsNetClient> members = CHANNELS.get(channel);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channel, members);
            }
            peers = new ArrayList<>(members);
            members.add(this);
        }
        auth_result result = new auth_result();
        result.code = CODE_OK;
        listener.onLogin(result);
        listener.onConnected();
        for (RtsNetClient peer : peers) {
            peer.listener.onUserJoin(userInfo(clientId));
            listener.onUserJoin(userInfo(peer.clientId));
        }
        return true;
    }

    public boolean isConnected() {
        synchronized (CHANNELS) {
            return channel != null;
        }
    }

    public boolean sendData(byte[] data, int len, long channelId) {
        List<RtsNetClient> peers;
        synchronized (CHANNELS) {
            if (channel == null || !channel.equals(String.valueOf(channelId))) {
                return false;
            }
            peers = new ArrayList<>(CHANNELS.get(channel));
        }
        for (RtsNetClient peer : peers) {
            if (peer != this) {
                byte[] copy = new byte[len];
                System.arraycopy(data, 0, copy, 0, len);
                peer.listener.onData(copy, len, channelId);
            }
        }
        return true;
    }

    public void logout() {
        List<RtsNetClient> peers;
        synchronized (CHANNELS) {
            if (channel == null) {
                return;
            }
            List<RtsNetClient> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
            peers = new ArrayList<>(members);
            channel = null;
        }
        for (RtsNetClient peer : peers) {
            peer.listener.onUserLeave(clientId, 0);
        }
        listener.onDisconnected();
    }

    public void release() {
        logout();
        initialized = false;
    }

    private static user_info userInfo(long id) {
        user_info user = new user_info();
        user.clientid = id;
        return user;
    }
}
