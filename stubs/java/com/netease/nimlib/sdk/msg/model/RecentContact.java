/* Stand-in for the NetEase IM SDK's RecentContact: one session in the signed-in account's recent list, with its unread count. */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

public interface RecentContact extends Serializable {
    String getContactId();

    String getFromAccount();

    String getFromNick();

    SessionTypeEnum getSessionType();

    int getUnreadCount();

    /** The uuid of the session's latest message. */
    String getRecentMessageId();

    long getTime();

    String getContent();

    /** "ait" = true while an unread message of the session mentions this account. */
    Map<String, Object> getExtension();
}
