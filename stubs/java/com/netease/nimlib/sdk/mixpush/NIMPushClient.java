/*
 * Stand-in for the NetEase IM SDK's NIMPushClient. There is no phone-maker push service on this host, so the
 * registered handler is kept (getMixPushMessageHandler) for whoever plays a tapped push notice.
 */
package com.netease.nimlib.sdk.mixpush;

public class NIMPushClient {
    private static MixPushMessageHandler handler;

    public static void registerMixPushMessageHandler(MixPushMessageHandler messageHandler) {
        handler = messageHandler;
    }

    public static MixPushMessageHandler getMixPushMessageHandler() {
        return handler;
    }
}
