/*
 * Carries one chat session's contact, sender, session type and unread count as a Serializable
 * value, so it can be passed along in a broadcast.
 */
package com.belvezo.bean.broadcast;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * A recent chat session as the app broadcasts it (HL_MESSAGE_RECEIVE, type "chat").
 */
public class MessageReceive implements Serializable {

    private String contactId;
    private String fromAccount;
    private String fromNick;
    /**
     * An enum from the NIM SDK. Java serializes enum constants by name, so it travels along with
     * the rest of the object.
     */
    private SessionTypeEnum sessionType;
    /**
     * Reads 0 when unset, the same as a session with nothing unread.
     */
    private int unreadCount;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getFromNick() {
        return fromNick;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
