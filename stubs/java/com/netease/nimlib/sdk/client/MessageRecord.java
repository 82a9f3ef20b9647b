/*
 * Part of the NetEase IM SDK stand-in: the IMMessage that MessageBuilder makes and that the client reads back
 * from the IM service's JSON (see Store.messageJson in the backend stand-in).
 */
package com.netease.nimlib.sdk.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MessageRecord implements IMMessage {
    String uuid;
    String sessionId;
    SessionTypeEnum sessionType;
    String fromAccount;
    String fromNick;
    String content;
    MsgTypeEnum msgType;
    MsgAttachment attachment;
    MsgDirectionEnum direct;
    long time;
    CustomMessageConfig config;
    Map<String, Object> remoteExtension;
    String pushContent;
    Map<String, Object> pushPayload;

    public static MessageRecord outgoing(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content,
                                         MsgAttachment attachment, CustomMessageConfig config) {
        MessageRecord m = new MessageRecord();
        m.uuid = UUID.randomUUID().toString();
        m.sessionId = sessionId;
        m.sessionType = sessionType;
        m.msgType = msgType;
        m.content = content == null ? "" : content;
        m.attachment = attachment;
        m.config = config == null ? new CustomMessageConfig() : config;
        m.direct = MsgDirectionEnum.Out;
        m.fromAccount = ImClient.getDefault().getAccount();
        m.fromNick = ImClient.getDefault().getNick();
        m.time = System.currentTimeMillis();
        return m;
    }

    /** A message from the IM service, as the account "me" sees it. */
    static MessageRecord fromJson(JsonObject o, String me) {
        MessageRecord m = new MessageRecord();
        m.uuid = o.get("uuid").getAsString();
        m.sessionType = SessionTypeEnum.typeOfValue(o.get("sessionType").getAsInt());
        m.fromAccount = o.get("from").getAsString();
        m.fromNick = o.has("fromNick") ? o.get("fromNick").getAsString() : m.fromAccount;
        String to = o.get("to").getAsString();
        m.sessionId = m.sessionType == SessionTypeEnum.P2P && !m.fromAccount.equals(me) ? m.fromAccount : to;
        m.direct = m.fromAccount.equals(me) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
        m.content = o.has("content") ? o.get("content").getAsString() : "";
        m.msgType = MsgTypeEnum.valueOf(o.get("msgType").getAsString());
        m.time = o.get("time").getAsLong();
        m.config = new CustomMessageConfig();
        m.config.enableHistory = o.get("history").getAsBoolean();
        m.config.enableUnreadCount = o.get("unread").getAsBoolean();
        m.config.enablePush = o.get("push").getAsBoolean();
        List<Object> ait = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("ait")) {
            ait.add(e.getAsString());
        }
        if (!ait.isEmpty()) {
            m.remoteExtension = new HashMap<>();
            m.remoteExtension.put("ait", ait);
        }
        String attach = o.has("attach") ? o.get("attach").getAsString() : null;
        if (attach != null) {
            switch (m.msgType) {
                case image:
                    m.attachment = ImageAttachment.fromJson(attach);
                    break;
                case notification:
                    m.attachment = new UpdateTeamAttachment(attach);
                    break;
                case custom:
                    m.attachment = ImClient.parseCustom(attach);
                    break;
                default:
                    break;
            }
        }
        return m;
    }

    /** The JSON that /nim/msg/send takes. */
    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", uuid);
        o.addProperty("sessionType", sessionType.getValue());
        o.addProperty("to", sessionId);
        o.addProperty("msgType", msgType.name());
        o.addProperty("content", content);
        if (attachment != null) {
            o.addProperty("attach", attachment.toJson(false));
        }
        o.addProperty("history", config.enableHistory);
        o.addProperty("unread", config.enableUnreadCount);
        o.addProperty("push", config.enablePush);
        JsonArray ait = new JsonArray();
        Object list = remoteExtension == null ? null : remoteExtension.get("ait");
        if (list instanceof List) {
            for (Object a : (List<?>) list) {
                ait.add(String.valueOf(a));
            }
        }
        o.add("ait", ait);
        if (pushContent != null) {
            o.addProperty("pushContent", pushContent);
        }
        if (pushPayload != null) {
            o.add("pushPayload", new Gson().toJsonTree(pushPayload));
        }
        return o;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public String getFromNick() {
        return fromNick;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return direct;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public CustomMessageConfig getConfig() {
        return config;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    @Override
    public void setRemoteExtension(Map<String, Object> extension) {
        this.remoteExtension = extension;
    }

    @Override
    public String getPushContent() {
        return pushContent;
    }

    @Override
    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    @Override
    public Map<String, Object> getPushPayload() {
        return pushPayload;
    }

    @Override
    public void setPushPayload(Map<String, Object> pushPayload) {
        this.pushPayload = pushPayload;
    }
}
