/* Stand-in for the NetEase IM SDK's MsgService. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** setChattingAccount's "no session": incoming messages of every session count as unread. */
    String MSG_CHATTING_ACCOUNT_NONE = "";

    /** The parser that turns every received custom attachment back into an object (one for the process). */
    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    /** Sends through the IM service; a picture is uploaded first. */
    void sendMessage(IMMessage message, boolean resend);

    /** Sends a notice that is not a message (typing ...) to the notification's session: an account or a team's members. */
    void sendCustomNotification(CustomNotification notification);

    /** Removes the message from this account's history. */
    void deleteChattingHistory(IMMessage message);

    /** Removes the session's messages so far from this account's history. */
    void clearChattingHistory(String account, SessionTypeEnum sessionType);

    /** The session on screen: its unread count is cleared and its new messages do not count as unread. */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    /** The signed-in account's recent sessions, latest first. */
    List<RecentContact> queryRecentContactsBlock();
}
