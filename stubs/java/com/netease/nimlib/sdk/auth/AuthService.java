/* Stand-in for the NetEase IM SDK's AuthService (sign-in goes through NimUIKit.login). */
package com.netease.nimlib.sdk.auth;

public interface AuthService {
    /** Signs out: incoming messages and notices stop until the next sign-in. */
    void logout();
}
