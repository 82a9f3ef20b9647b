/* Stand-in for the NetEase IM SDK's CustomMessageConfig: whether a message is kept in history, pushed and counted as unread. */
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
    public boolean enableHistory = true;
    public boolean enablePush = true;
    public boolean enableUnreadCount = true;
}
