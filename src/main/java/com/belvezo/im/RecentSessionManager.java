package com.belvezo.im;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belvezo.MyApp;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The signed-in account's recent chat sessions (from the IM SDK, kept up to date by its recent-contact events)
 * and the "new notice" mark that a custom notification sets. Each change goes out as the LocalBroadcast
 * RECENT_CONTACT_CHANGED_ACTION with the int extra "type": the OR of FLAG_TEAM, FLAG_P2P and FLAG_UNREAD_NOTICE
 * for what changed (hasTeamFlag, hasP2pFlag and hasUnreadNoticeFlag read it).
 */
public class RecentSessionManager {

    public static final String RECENT_CONTACT_CHANGED_ACTION = "com.belvezo.RECENT_CONTACT_CHANGED";

    public static final int FLAG_TEAM = 1;
    public static final int FLAG_P2P = 1 << 1;
    public static final int FLAG_UNREAD_NOTICE = 1 << 2;

    private static Context context;
    /** The account whose sessions are kept, and its sessions (latest first); null until first read. */
    private static String account;
    private static List<RecentContact> recentContacts;
    private static boolean unreadNotice;

    private static final Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> changed) {
            int type = 0;
            synchronized (RecentSessionManager.class) {
                load();
                for (RecentContact contact : changed) {
                    Iterator<RecentContact> it = recentContacts.iterator();
                    while (it.hasNext()) {
                        RecentContact old = it.next();
                        if (old.getSessionType() == contact.getSessionType() && TextUtils.equals(old.getContactId(), contact.getContactId())) {
                            it.remove();
                        }
                    }
                    recentContacts.add(contact);
                    type |= flagOf(contact.getSessionType());
                }
                Collections.sort(recentContacts, new Comparator<RecentContact>() {
                    @Override
                    public int compare(RecentContact a, RecentContact b) {
                        return Long.compare(b.getTime(), a.getTime());
                    }
                });
            }
            if (type != 0) {
                notifyChanged(type);
            }
        }
    };

    private static final Observer<CustomNotification> notificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification notification) {
            unreadNotice = true;
            notifyChanged(FLAG_UNREAD_NOTICE);
        }
    };

    /** Starts following the IM SDK's recent sessions and custom notifications (ChatLauncher.init). */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, true);
    }

    /** The recent sessions of one type, latest first. */
    public static synchronized List<RecentContact> getRecentContacts(SessionTypeEnum sessionType) {
        load();
        List<RecentContact> result = new ArrayList<>();
        for (RecentContact contact : recentContacts) {
            if (contact.getSessionType() == sessionType) {
                result.add(contact);
            }
        }
        return result;
    }

    /** Whether a notice came in that the message centre has not shown yet. */
    public static boolean isUnreadNoticeEnabled() {
        return unreadNotice;
    }

    public static void clearUnreadNotice() {
        unreadNotice = false;
    }

    /** Tells the screens that what the flags name has changed. */
    public static void notifyChanged(int type) {
        Intent intent = new Intent(RECENT_CONTACT_CHANGED_ACTION);
        intent.putExtra("type", type);
        LocalBroadcastManager.getInstance(context != null ? context : MyApp.context).sendBroadcast(intent);
    }

    public static boolean hasTeamFlag(int type) {
        return (type & FLAG_TEAM) != 0;
    }

    public static boolean hasP2pFlag(int type) {
        return (type & FLAG_P2P) != 0;
    }

    public static boolean hasUnreadNoticeFlag(int type) {
        return (type & FLAG_UNREAD_NOTICE) != 0;
    }

    private static int flagOf(SessionTypeEnum sessionType) {
        return sessionType == SessionTypeEnum.Team ? FLAG_TEAM : sessionType == SessionTypeEnum.P2P ? FLAG_P2P : 0;
    }

    /** (Re)reads the sessions from the IM SDK when none are kept yet for the signed-in account. */
    private static void load() {
        String current = NimUIKit.getAccount();
        if (recentContacts == null || !TextUtils.equals(account, current)) {
            account = current;
            recentContacts = current == null ? new ArrayList<RecentContact>()
                    : new ArrayList<>(NIMClient.getService(MsgService.class).queryRecentContactsBlock());
        }
    }
}
