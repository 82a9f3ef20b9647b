/*
 * Part of the NetEase IM SDK stand-in: the recent-session, team, member and profile objects that the client
 * reads from the IM service's JSON (see Store.recentJson/teamJson/memberJson/userJson in the backend stand-in).
 */
package com.netease.nimlib.sdk.client;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;
import java.util.Map;

final class Records {

    static class Recent implements RecentContact {
        String contactId;
        String fromAccount;
        String fromNick;
        SessionTypeEnum sessionType;
        int unreadCount;
        String recentMessageId;
        long time;
        String content;
        Map<String, Object> extension = new HashMap<>();

        Recent(JsonObject o) {
            contactId = o.get("contactId").getAsString();
            fromAccount = o.get("fromAccount").getAsString();
            fromNick = o.has("fromNick") ? o.get("fromNick").getAsString() : fromAccount;
            sessionType = SessionTypeEnum.typeOfValue(o.get("sessionType").getAsInt());
            unreadCount = o.get("unreadCount").getAsInt();
            recentMessageId = o.has("recentMessageId") ? o.get("recentMessageId").getAsString() : "";
            time = o.get("time").getAsLong();
            content = o.has("content") ? o.get("content").getAsString() : "";
            extension.put("ait", o.has("ait") && o.get("ait").getAsBoolean());
        }

        @Override
        public String getContactId() {
            return contactId;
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
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public int getUnreadCount() {
            return unreadCount;
        }

        @Override
        public String getRecentMessageId() {
            return recentMessageId;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public Map<String, Object> getExtension() {
            return extension;
        }
    }

    static class TeamRecord implements Team {
        String id;
        String name;
        String creator;
        int memberCount;
        TeamTypeEnum type;
        boolean myTeam;

        TeamRecord(JsonObject o) {
            id = o.get("id").getAsString();
            name = o.get("name").getAsString();
            creator = o.get("creator").getAsString();
            memberCount = o.get("memberCount").getAsInt();
            type = TeamTypeEnum.valueOf(o.get("type").getAsString());
            myTeam = o.get("myTeam").getAsBoolean();
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getMemberCount() {
            return memberCount;
        }

        @Override
        public TeamTypeEnum getType() {
            return type;
        }

        @Override
        public boolean isMyTeam() {
            return myTeam;
        }

        @Override
        public String getCreator() {
            return creator;
        }
    }

    static class Member implements TeamMember {
        String account;
        String tid;
        String teamNick;
        TeamMemberType type;
        boolean mute;
        long joinTime;
        boolean inTeam;

        Member(JsonObject o) {
            account = o.get("account").getAsString();
            tid = o.get("tid").getAsString();
            teamNick = o.get("teamNick").getAsString();
            type = TeamMemberType.valueOf(o.get("type").getAsString());
            mute = o.get("mute").getAsBoolean();
            joinTime = o.get("joinTime").getAsLong();
            inTeam = o.get("inTeam").getAsBoolean();
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getTid() {
            return tid;
        }

        @Override
        public String getTeamNick() {
            return teamNick;
        }

        @Override
        public TeamMemberType getType() {
            return type;
        }

        @Override
        public boolean isMute() {
            return mute;
        }

        @Override
        public long getJoinTime() {
            return joinTime;
        }

        @Override
        public boolean isInTeam() {
            return inTeam;
        }

        @Override
        public Map<String, Object> getExtension() {
            return null;
        }
    }

    static class UserInfo implements NimUserInfo {
        final String account;
        final String name;
        final String avatar;

        UserInfo(JsonObject o) {
            account = o.get("account").getAsString();
            name = o.get("name").getAsString();
            avatar = o.has("avatar") ? o.get("avatar").getAsString() : "";
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }
    }
}
