/*
 * Connects the instant-messaging SDK to the app and opens chat screens. init must run first: it
 * registers the custom attachment parser, the view holder for each red-packet attachment, the
 * avatar click listener, the pending-message observers, push click handling and the push text and
 * payload providers. It also registers two observers that forward SDK events as ordered broadcasts
 * with the action HL_MESSAGE_RECEIVE, restricted to this app's package. The type extra tells them
 * apart: "notification" or "chat". startP2PChat and startTeamChat then open chat screens with a
 * customization that is built once and kept in a static field.
 */
package com.belvezo.im.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ui.popupmenu.NIMPopupMenu;
import com.netease.nim.uikit.common.ui.popupmenu.PopupMenuItem;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.belvezo.activity.HomeActivity;
import com.belvezo.bean.broadcast.MessageReceive;
import com.belvezo.im.NimUiHelper;
import com.belvezo.im.RecentSessionManager;
import com.belvezo.im.activity.TeamMessageActivity;
import com.belvezo.im.attachment.CustomAttachParser;
import com.belvezo.im.attachment.RedPacketOpenedAttachment;
import com.belvezo.im.attachment.TeamQRRedPacketAttachment;
import com.belvezo.im.attachment.TeamRedBulkAttachment;
import com.belvezo.im.attachment.TeamRedPacketAttachment;
import com.belvezo.im.attachment.TeamRedUserAttachment;
import com.belvezo.im.holder.MsgViewHolderOpenRedPacket;
import com.belvezo.im.holder.TeamQRRedPacketViewHolder;
import com.belvezo.im.holder.TeamRedBulkrViewHolder;
import com.belvezo.im.holder.TeamRedPacketViewHolder;
import com.belvezo.im.holder.TeamRedUserViewHolder;
import com.belvezo.im.message.PendingMessageCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天启动器，单聊和群聊的启动器和事件监听<br>
 */
public class ChatLauncher {

    // 选项按钮 --- popup menu item click listener
    private static NIMPopupMenu.MenuItemClickListener menuItemClickListener = new NIMPopupMenu.MenuItemClickListener() {
        @Override
        public void onItemClick(PopupMenuItem item) {

        }
    };

    /**
     * Each customization is created on first use and then reused for every later chat of the same
     * kind, so any change to one instance shows in all later chats of that kind.
     */
    private static SessionCustomization defaultCustomization;
    private static SessionCustomization teamCustomization;

    private static SessionCustomization getDefaultCustomization() {
        if (defaultCustomization == null) {
            defaultCustomization = new BasicSessionCustomization();
        }

        return defaultCustomization;
    }

    // 群定制
    private static SessionCustomization getTeamCustomization(String tid) {
        if (teamCustomization == null) {
            teamCustomization = new TeamSessionCustomization();
        }

        return teamCustomization;
    }

    /**
     * 云信SDK初始化，启动
     */
    public static void init(final Context context) {
        //注册自定义消息附件解析器
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());

        //注册各种扩展消息类型的显示ViewHolder
        registerAttachments();
        //注册会话事件监听
        registerSessionEventListener();
        //进行uikit相关的初始化
        initUikit();
        placeholder();
        //注册系统通知
        registerNotificationObserver(context);
        // Recent-contact changes use the same broadcast action as custom notifications, so
        // receivers must check the type extra to tell the two apart.
        registerRecentContactObserver(context);
        RecentSessionManager.init(context);
        //注册手机推送
        NIMPushClient.registerMixPushMessageHandler(new MixPushMessageHandler() {
            @Override
            public boolean cleanMixPushNotifications(int typeMixPush) {
                //not clear
                return false;
            }

            @Override
            public boolean onNotificationClicked(Context context, Map<String, String> payload) {
                // These are the same keys that getPushPayload below writes into each outgoing
                // push, so a tapped push can tell which session it belongs to.
                String sessionType = payload.get("sessionType");
                String sessionId = payload.get("sessionId");

                Bundle bundle = new Bundle();
                bundle.putString("sessionType", sessionType);
                bundle.putString("sessionId", sessionId);
                // Opens the app through its launcher intent, not a specific chat screen, and
                // passes the session type and id along inside the Bundle under the "jump" extra.
                PackageManager packageManager = context.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage("com.belvezo");
                intent.putExtra("jump", bundle);
                context.startActivity(intent);
                return true;
            }
        });

        //设置自定义推送文案
        NimUiHelper.setCustomPushContentProvider(new CustomPushContentProvider() {
            @Override
            public String getPushContent(IMMessage message) {
                // Builds the text shown in the push. A text message "hi" from nick N gives "N :
                // hi", an image gives "N : " plus the image label, and every custom-type message
                // gets the red-packet label whatever its attachment is.
                String pushContent = "";
                switch (message.getMsgType()) {
                    case text:
                        pushContent = message.getFromNick() + " : " + message.getContent();
                        break;
                    case image:
                        pushContent = message.getFromNick() + " : " + "发了一张图片";
                        break;
                    case custom:
                        pushContent = message.getFromNick() + " : " + "发了一个红包";
                        break;
                    // Any other message type leaves the push text as the empty string.
                    default:
                        return pushContent;
                }
                return pushContent;
            }

            @Override
            public Map<String, Object> getPushPayload(IMMessage message) {
                // Builds the push payload. fromId and toId carry the raw sender and session ids,
                // and sessionType carries the enum's int value from getValue, not its name.
                Map<String, Object> map = new HashMap<>();
                map.put("fromId", message.getFromAccount());
                map.put("toId", message.getSessionId());
                map.put("sessionType", message.getSessionType().getValue());
                switch (message.getSessionType()) {
                    case Team:
                        map.put("sessionId", message.getSessionId());
                        map.put("pushTitle", TeamHelper.getTeamName(message.getSessionId()));
                        break;
                    // For a one-to-one message the receiver's session is keyed by the sender, so
                    // sessionId is the sender's account rather than the message's own session id.
                    // Team messages keep the team id, and only they get a pushTitle.
                    case P2P:
                        map.put("sessionId", message.getFromAccount());
                        break;
                    default:
                        break;
                }
                return map;
            }
        });
    }

    public static void startP2PChat(Context context, String contactId) {
        startP2PChat(context, contactId, null);
    }

    /**
     * 发送单聊消息。
     *
     * @param context         上下文
     * @param contactId       以单聊类型启动聊天界面
     * @param anchor          查询的锚点
     */
    public static void startP2PChat(Context context, String contactId, IMMessage anchor) {
        // The anchor is passed through unchanged; the two-argument overload passes null.
        NimUiHelper.startChatting(context, contactId, SessionTypeEnum.P2P, getDefaultCustomization(), anchor);
    }

    private static void placeholder() {
    }

    /**
     * 注册扩展消息类型(红包)
     */
    private static void registerAttachments() {

        // 聊天中红包部分
        NimUiHelper.registerMsgItemViewHolder(TeamRedPacketAttachment.class, TeamRedPacketViewHolder.class);
        // Each attachment class is paired with the view holder that draws its message row, five
        // pairs in all.
        NimUiHelper.registerMsgItemViewHolder(RedPacketOpenedAttachment.class, MsgViewHolderOpenRedPacket.class);
        NimUiHelper.registerMsgItemViewHolder(TeamQRRedPacketAttachment.class, TeamQRRedPacketViewHolder.class);
        NimUiHelper.registerMsgItemViewHolder(TeamRedUserAttachment.class, TeamRedUserViewHolder.class);
        NimUiHelper.registerMsgItemViewHolder(TeamRedBulkAttachment.class, TeamRedBulkrViewHolder.class);
    }

    /**
     * 注册系统通知
     */
    private static void registerNotificationObserver(final Context context) {
        // Every custom notification triggers a broadcast with type "notification". The
        // notification's content is not put into the intent, so receivers only learn that one
        // arrived.
        Observer<CustomNotification> observer = new Observer<CustomNotification>() {
            @Override
            public void onEvent(CustomNotification customNotification) {
                Intent intent = new Intent();
                intent.setAction("HL_MESSAGE_RECEIVE");
                intent.putExtra("type","notification");
                // Setting the package keeps the broadcast inside this app. The null permission
                // means no extra permission is required of receivers.
                intent.setPackage(context.getPackageName());
                context.sendOrderedBroadcast(intent, null);
            }
        };
        // Passing true registers the observer with the SDK.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(observer, true);
    }

    public static void startTeamChat(Context context, String contactId) {
        startTeamChat(context, contactId, null);
    }

    /**
     * 发送群消息。
     *
     * @param context       上下文
     * @param contactId     以群聊类型启动聊天界面
     * @param anchor        查询的锚点
     */
    public static void startTeamChat(Context context, String contactId, IMMessage anchor) {
        // Passes no session type, so this uses a different startChatting overload than
        // startP2PChat.
        NimUiHelper.startChatting(context, contactId, getTeamCustomization(contactId), anchor);
    }

    // 注册会话事件监听（头像点击、长按）
    private static void registerSessionEventListener() {
        NimUiHelper.setSessionListener(new SessionEventListener() {
            @Override
            public void onAvatarClicked(Context context, IMMessage message) {
                // Opens HomeActivity with the sender's account in the accId extra.
                Intent intent = new Intent(context, HomeActivity.class);
                intent.putExtra("accId", message.getFromAccount());
                context.startActivity(intent);
            }

            @Override
            public void onAvatarLongClicked(Context context, IMMessage message) {
                if (message.getSessionType() != SessionTypeEnum.Team) {
                    return;   // @-mentions are for team chats (a one-to-one chat is no TeamMessageActivity)
                }

                // Builds an intent in the shape of an activity result: type 2, code true, and data
                // holding the sender's team member record, looked up by team id and account.
                Intent mIntent = new Intent();
                mIntent.putExtra("type", 2);
                mIntent.putExtra("code", true);
                mIntent.putExtra("data", NIMClient.getService(TeamService.class).queryTeamMemberBlock(message.getSessionId(),message.getFromAccount()));

                // commit() writes synchronously, so the "mess" flag is stored before
                // onActivityResult is called on the next line. onActivityResult is called directly
                // with request code 16 and RESULT_OK, without any activity being started.
                context.getSharedPreferences("mess",Context.MODE_PRIVATE).edit().putString("mess",String.valueOf(true)).commit();
                ((TeamMessageActivity)context).onActivityResult(16,Activity.RESULT_OK,mIntent);
            }

            @Override
            public void onAckMsgClicked(Context context, IMMessage message) {

            }
        });
    }

    // 注册最近联系人变化监听，并以广播发出
    private static void registerRecentContactObserver(final Context context) {

        Observer<List<RecentContact>> incomingRecentContactObserver = new Observer<List<RecentContact>>() {
            @Override
            public void onEvent(List<RecentContact> recentContact) {
                // Copies the contact id, sender account, nick, session type and unread count of
                // each changed contact into a MessageReceive. An empty list still produces a
                // broadcast with an empty list.
                List<MessageReceive> recentMessages = new ArrayList<>();
                for (RecentContact message:recentContact
                        ) {
                    MessageReceive messageReceive  = new MessageReceive();
                    messageReceive.setContactId(message.getContactId());
                    messageReceive.setFromAccount(message.getFromAccount());
                    messageReceive.setFromNick(message.getFromNick());
                    messageReceive.setSessionType(message.getSessionType());
                    messageReceive.setUnreadCount(message.getUnreadCount());
                    recentMessages.add(messageReceive);
                }
                Intent intent = new Intent();
                intent.setAction("HL_MESSAGE_RECEIVE");
                intent.putExtra("type","chat");
                Bundle bundle = new Bundle();
                // The ArrayList is put into the Bundle as a Serializable under "recentContacts",
                // and the Bundle goes into the "data" extra.
                bundle.putSerializable("recentContacts",(Serializable) recentMessages);
                intent.putExtra("data",bundle);
                intent.setPackage(context.getPackageName());
                context.sendOrderedBroadcast(intent, null);
            }
        };
        // Passing true registers the observer for the SDK's recent-contact change events.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(incomingRecentContactObserver, true);
    }

    /**
     * uikit 相关初始化
     */
    private static void initUikit() {
        // Runs only the PendingMessageCache observer registration.
        PendingMessageCache.registerObservers();
    }

}
