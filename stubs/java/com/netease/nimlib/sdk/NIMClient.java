/*
 * Stand-in for the NetEase IM SDK's NIMClient: the static entry to the SDK's services. The services are
 * those of one client instance (client.ImClient), which talks to the backend stand-in's IM service at the
 * base URL that the system property "nim.server" gives.
 */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.client.ImClient;

public class NIMClient {

    /** MsgService, MsgServiceObserve, TeamService, FriendService, UserService, AuthService or MixPushService. */
    public static <T> T getService(Class<T> clazz) {
        return ImClient.getDefault().getService(clazz);
    }

    /** Turns the status-bar notices for incoming messages on or off. */
    public static void toggleNotification(boolean on) {
        ImClient.getDefault().setNotificationEnabled(on);
    }
}
