/*
 * Stand-in for the NetEase IM UI kit's NimUIKit: sign-in through the IM SDK stand-in, the registered chat bubbles
 * (attachment class -> MsgViewHolderBase subclass), the session listener and push-text provider, the observables
 * of team, member, friend and profile changes (fed by the default IM client), and the team provider.
 */
package com.netease.nim.uikit.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.contact.ContactChangedObservable;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.api.model.team.TeamChangedObservable;
import com.netease.nim.uikit.api.model.team.TeamProvider;
import com.netease.nim.uikit.api.model.user.UserInfoObservable;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.client.ImClient;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NimUIKit {
    private static Context context;
    private static SessionEventListener sessionListener;
    private static CustomPushContentProvider customPushContentProvider;
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders = new HashMap<>();
    private static final TeamChangedObservable teamChangedObservable = new TeamChangedObservable();
    private static final ContactChangedObservable contactChangedObservable = new ContactChangedObservable();
    private static final UserInfoObservable userInfoObservable = new UserInfoObservable();

    private static final TeamProvider teamProvider = new TeamProvider() {
        @Override
        public Team getTeamById(String teamId) {
            return NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
        }

        @Override
        public void fetchTeamById(String teamId, final SimpleCallback<Team> callback) {
            final Team team = getTeamById(teamId);
            // Answers at once from the local blocking query, posted to the main thread, with a
            // fixed code of 200 or 404. The kit's provider instead passes on the IM service's own
            // asynchronous team query and its response code.
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(team != null, team, team != null ? 200 : 404));
        }
    };

    static {
        ImClient.setKitEvents(new ImClient.Events() {
            @Override
            public void onTeamsUpdated(List<Team> teams) {
                teamChangedObservable.notifyTeamDataUpdate(teams);
            }

            @Override
            public void onTeamRemoved(Team team) {
                teamChangedObservable.notifyTeamDataRemove(team);
            }

            @Override
            public void onMembersUpdated(List<TeamMember> members) {
                teamChangedObservable.notifyTeamMemberDataUpdate(members);
            }

            @Override
            public void onMembersRemoved(List<TeamMember> members) {
                teamChangedObservable.notifyTeamMemberRemove(members);
            }

            @Override
            public void onFriendsChanged(List<String> added, List<String> deleted) {
                contactChangedObservable.notifyFriendsChanged(added, deleted);
            }

            @Override
            public void onUsersChanged(List<String> accounts) {
                userInfoObservable.notifyUserInfoChanged(accounts);
            }
        });
    }

    private NimUIKit() {
    }

    /** Signs in to the IM service; the callback runs on the main thread. */
    public static void login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        ImClient.getDefault().login(loginInfo, callback);
    }

    /** The signed-in IM account, or null. */
    public static String getAccount() {
        return ImClient.getDefault().getAccount();
    }

    /** The application context (kept by the first chat screen). */
    public static Context getContext() {
        // Null until a chat screen has been created, because only BaseMessageActivity's onCreate
        // calls setContext here; the kit sets the context in NimUIKit.init at application start
        // instead.
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** The chat bubble for messages whose attachment is of the given class (or a subclass). */
    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        viewHolders.put(attach, viewHolder);
    }

    /** The registered bubble for an attachment class, looked up along its superclasses; null when none. */
    public static Class<? extends MsgViewHolderBase> getMsgItemViewHolder(Class<?> attach) {
        for (Class<?> c = attach; c != null; c = c.getSuperclass()) {
            Class<? extends MsgViewHolderBase> h = viewHolders.get(c);
            if (h != null) {
                return h;
            }
        }
        return null;
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {
        customPushContentProvider = provider;
    }

    public static CustomPushContentProvider getCustomPushContentProvider() {
        return customPushContentProvider;
    }

    public static TeamChangedObservable getTeamChangedObservable() {
        return teamChangedObservable;
    }

    public static ContactChangedObservable getContactChangedObservable() {
        return contactChangedObservable;
    }

    public static UserInfoObservable getUserInfoObservable() {
        return userInfoObservable;
    }

    public static TeamProvider getTeamProvider() {
        return teamProvider;
    }
}
