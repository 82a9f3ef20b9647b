/* Stand-in for the NetEase IM SDK's FriendService. */
package com.netease.nimlib.sdk.friend;

import java.util.List;

public interface FriendService {
    /** The signed-in account's friends as the server holds them. */
    List<String> getFriendAccounts();
}
