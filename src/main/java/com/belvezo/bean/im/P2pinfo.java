/*
 * Holds one conversation row as a plain mutable bean. It mixes team attributes typed with the
 * SDK's team enums with last-message fields (content, sender nickname, time, unread count, mention
 * and red-dot flags) and the RecentContact they relate to. Every getter returns its field
 * unchanged, and every setter overwrites it with no check, copy or derived update. Callers must
 * therefore set each field they later read: unset objects read as null, numbers as 0 and flags as
 * false.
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
 * Has the same fields and accessors as TeamGroup in this package but no link to it, so this class
 * never copies a value set on one into the other.
 */
public class P2pinfo {

    /**
     * Text attributes are stored as given, so a null and an empty string both pass through
     * unchanged and readers must handle both.
     */
    private String announcement;
    private String content;
    /**
     * createTime and the later time field are separate longs; nothing here keeps them in step or
     * fixes their unit or range.
     */
    private long createTime;
    private String creator;
    private String extServer;
    private String extension;
    private String fromNickname;
    /**
     * hasAit and hasRed are read through hasAit() and hasRed(), which do not follow the JavaBeans
     * get/is reader pattern, so bean introspection finds a setter for each of these properties but
     * no getter.
     */
    private boolean hasAit;
    private boolean hasRed;
    private String icon;
    private String id;
    private String introduce;
    /**
     * isAllMute, mute and muteMode are independent fields. Setting one leaves the others as they
     * were, so a caller that changes the mute mode must also update the flag if both are read.
     */
    private boolean isAllMute;
    /**
     * memberCount and memberLimit are never compared or bounded here. A count above the limit, or
     * a negative value, is stored exactly as given.
     */
    private int memberCount;
    private int memberLimit;
    private TeamMessageNotifyTypeEnum messageNotifyType;
    private boolean mute;
    private TeamAllMuteModeEnum muteMode;
    private boolean myTeam;
    private String name;
    /**
     * The RecentContact reference is kept as passed in. Its data is not read into content, time or
     * unreadCount, so those fields hold only what their own setters wrote.
     */
    private RecentContact recentContact;
    private TeamBeInviteModeEnum teamBeInviteMode;
    private TeamExtensionUpdateModeEnum teamExtensionUpdateMode;
    private TeamInviteModeEnum teamInviteMode;
    private TeamUpdateModeEnum teamUpdateMode;
    private long time;
    private TeamTypeEnum type;
    /**
     * Not clamped: setUnreadCount(-1) stores -1, and a later read returns -1.
     */
    private int unreadCount;
    private VerifyTypeEnum verifyType;

    public String getAnnouncement() {
        return this.announcement;
    }

    public String getContent() {
        return this.content;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public String getCreator() {
        return this.creator;
    }

    public String getExtServer() {
        return this.extServer;
    }

    public String getExtension() {
        return this.extension;
    }

    public String getFromNickname() {
        return this.fromNickname;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getId() {
        return this.id;
    }

    public String getIntroduce() {
        return this.introduce;
    }

    public int getMemberCount() {
        return this.memberCount;
    }

    public int getMemberLimit() {
        return this.memberLimit;
    }

    public TeamMessageNotifyTypeEnum getMessageNotifyType() {
        return this.messageNotifyType;
    }

    public TeamAllMuteModeEnum getMuteMode() {
        return this.muteMode;
    }

    public String getName() {
        return this.name;
    }

    public RecentContact getRecentContact() {
        return this.recentContact;
    }

    public TeamBeInviteModeEnum getTeamBeInviteMode() {
        return this.teamBeInviteMode;
    }

    public TeamExtensionUpdateModeEnum getTeamExtensionUpdateMode() {
        return this.teamExtensionUpdateMode;
    }

    public TeamInviteModeEnum getTeamInviteMode() {
        return this.teamInviteMode;
    }

    public TeamUpdateModeEnum getTeamUpdateMode() {
        return this.teamUpdateMode;
    }

    public long getTime() {
        return this.time;
    }

    public TeamTypeEnum getType() {
        return this.type;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public VerifyTypeEnum getVerifyType() {
        return this.verifyType;
    }

    public boolean hasAit() {
        return this.hasAit;
    }

    public boolean hasRed() {
        return this.hasRed;
    }

    public boolean isAllMute() {
        return this.isAllMute;
    }

    public boolean isMute() {
        return this.mute;
    }

    public boolean isMyTeam() {
        return this.myTeam;
    }

    /**
     * Writes the isAllMute field; together with isAllMute() this pair forms the bean property
     * allMute, not isAllMute.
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
        this.messageNotifyType = teamMessageNotifyTypeEnum;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setMuteMode(TeamAllMuteModeEnum teamAllMuteModeEnum) {
        this.muteMode = teamAllMuteModeEnum;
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
        this.teamBeInviteMode = teamBeInviteModeEnum;
    }

    public void setTeamExtensionUpdateMode(TeamExtensionUpdateModeEnum teamExtensionUpdateModeEnum) {
        this.teamExtensionUpdateMode = teamExtensionUpdateModeEnum;
    }

    public void setTeamInviteMode(TeamInviteModeEnum teamInviteModeEnum) {
        this.teamInviteMode = teamInviteModeEnum;
    }

    public void setTeamUpdateMode(TeamUpdateModeEnum teamUpdateModeEnum) {
        this.teamUpdateMode = teamUpdateModeEnum;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(TeamTypeEnum teamTypeEnum) {
        this.type = teamTypeEnum;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setVerifyType(VerifyTypeEnum verifyTypeEnum) {
        this.verifyType = verifyTypeEnum;
    }
}
