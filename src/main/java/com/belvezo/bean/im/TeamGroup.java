/*
 * Describes one team entry for a team list as a plain mutable bean. It keeps three groups of
 * fields: team settings typed with the SDK's team enums, team attributes such as id, name, icon
 * and member counts, and last-message data with the RecentContact it relates to. Each getter
 * returns its field as stored, and each setter replaces it without validation or side effects, so
 * no field is derived from another. Until a setter runs, objects read as null, numbers as 0 and
 * booleans as false.
 */
package com.belvezo.bean.im;

import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamExtensionUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;

/**
 * Carries the same set of fields as P2pinfo, in a different order, with no conversion between the
 * two; code that moves data from one to the other must copy each field itself.
 */
public class TeamGroup {

    /**
     * Team settings: enum fields start null and booleans false until set. mute, isAllMute and
     * muteMode are written separately, so they can disagree if a caller updates only one.
     */
    private boolean mute;
    private boolean myTeam;
    private TeamMessageNotifyTypeEnum messageNotifyType;
    private TeamInviteModeEnum teamInviteMode;
    private TeamBeInviteModeEnum teamBeInviteMode;
    private TeamUpdateModeEnum teamUpdateMode;
    private TeamExtensionUpdateModeEnum teamExtensionUpdateMode;
    private TeamAllMuteModeEnum muteMode;
    private VerifyTypeEnum verifyType;
    private TeamTypeEnum type;
    private boolean isAllMute;

    /**
     * Team attributes: memberCount is never checked against memberLimit, and createTime has no
     * unit or range enforced here.
     */
    private String id;
    private String name;
    private String icon;
    private String announcement;
    private String introduce;
    private String creator;
    private long createTime;
    private String extension;
    private String extServer;
    private int memberCount;
    private int memberLimit;

    /**
     * Last-message block: content, fromNickname, time, unreadCount and the two flags are set apart
     * from recentContact, so they hold whatever the caller last wrote rather than values taken
     * from it.
     */
    private String content;
    private String fromNickname;
    private boolean hasAit;
    private boolean hasRed;
    private int unreadCount;
    private RecentContact recentContact;
    private long time;

    public String getAnnouncement() {
        return announcement;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreator() {
        return creator;
    }

    public String getExtServer() {
        return extServer;
    }

    public String getExtension() {
        return extension;
    }

    public String getFromNickname() {
        return fromNickname;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getMemberLimit() {
        return memberLimit;
    }

    public TeamMessageNotifyTypeEnum getMessageNotifyType() {
        return messageNotifyType;
    }

    public TeamAllMuteModeEnum getMuteMode() {
        return muteMode;
    }

    public String getName() {
        return name;
    }

    public RecentContact getRecentContact() {
        return recentContact;
    }

    public TeamBeInviteModeEnum getTeamBeInviteMode() {
        return teamBeInviteMode;
    }

    public TeamExtensionUpdateModeEnum getTeamExtensionUpdateMode() {
        return teamExtensionUpdateMode;
    }

    public TeamInviteModeEnum getTeamInviteMode() {
        return teamInviteMode;
    }

    public TeamUpdateModeEnum getTeamUpdateMode() {
        return teamUpdateMode;
    }

    public long getTime() {
        return time;
    }

    public TeamTypeEnum getType() {
        return type;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public VerifyTypeEnum getVerifyType() {
        return verifyType;
    }

    /**
     * hasAit() and hasRed() sit outside the JavaBeans get/is naming, so bean introspection sees
     * these two properties as write-only.
     */
    public boolean hasAit() {
        return hasAit;
    }

    public boolean hasRed() {
        return hasRed;
    }

    public boolean isAllMute() {
        return isAllMute;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isMyTeam() {
        return myTeam;
    }

    /**
     * The bean property here is allMute, because the setter drops the is prefix that the field
     * name carries.
     */
    public void setAllMute(boolean isAllMute) {
        this.isAllMute = isAllMute;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setExtServer(String extServer) {
        this.extServer = extServer;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFromNickname(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public void setHasAit(boolean hasAit) {
        this.hasAit = hasAit;
    }

    public void setHasRed(boolean hasRed) {
        this.hasRed = hasRed;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setMemberLimit(int memberLimit) {
        this.memberLimit = memberLimit;
    }

    public void setMessageNotifyType(TeamMessageNotifyTypeEnum teamMessageNotifyTypeEnum) {
        messageNotifyType = teamMessageNotifyTypeEnum;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setMuteMode(TeamAllMuteModeEnum teamAllMuteModeEnum) {
        muteMode = teamAllMuteModeEnum;
    }

    public void setMyTeam(boolean myTeam) {
        this.myTeam = myTeam;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecentContact(RecentContact recentContact) {
        this.recentContact = recentContact;
    }

    public void setTeamBeInviteMode(TeamBeInviteModeEnum teamBeInviteModeEnum) {
        teamBeInviteMode = teamBeInviteModeEnum;
    }

    public void setTeamExtensionUpdateMode(TeamExtensionUpdateModeEnum teamExtensionUpdateModeEnum) {
        teamExtensionUpdateMode = teamExtensionUpdateModeEnum;
    }

    public void setTeamInviteMode(TeamInviteModeEnum teamInviteModeEnum) {
        teamInviteMode = teamInviteModeEnum;
    }

    public void setTeamUpdateMode(TeamUpdateModeEnum teamUpdateModeEnum) {
        teamUpdateMode = teamUpdateModeEnum;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(TeamTypeEnum teamTypeEnum) {
        type = teamTypeEnum;
    }

    /**
     * No clamp is applied, so a negative count or one far above the member count is stored as
     * given.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setVerifyType(VerifyTypeEnum verifyTypeEnum) {
        verifyType = verifyTypeEnum;
    }
}
