/* Stand-in for the NetEase IM SDK's MixPushService (phone-maker push). */
package com.netease.nimlib.sdk.mixpush;

public interface MixPushService {
    void enable(boolean enable);
}
