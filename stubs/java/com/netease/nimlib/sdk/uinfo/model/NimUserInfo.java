/* Stand-in for the NetEase IM SDK's NimUserInfo: an IM account's profile. */
package com.netease.nimlib.sdk.uinfo.model;

public interface NimUserInfo {
    String getAccount();

    String getName();

    String getAvatar();
}
