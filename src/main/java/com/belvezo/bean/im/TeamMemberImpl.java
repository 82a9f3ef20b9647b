/*
 * Implements the SDK's TeamMember interface with plain fields. A team member can be built by hand
 * through the setters, which the interface does not declare, and then passed wherever a TeamMember
 * is read. Getters return fields unchanged: type and extension are null, joinTime is 0, and mute
 * and inTeam are false until set.
 */
package com.belvezo.bean.im;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.Map;

public class TeamMemberImpl implements TeamMember {
    private String account;
    private String tid;
    private String teamNick;
    private TeamMemberType type;
    private boolean mute;
    private long joinTime;
    private boolean inTeam;
    private Map<String, Object> extension;

    @Override
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    @Override
    public String getTeamNick() {
        return teamNick;
    }

    public void setTeamNick(String teamNick) {
        this.teamNick = teamNick;
    }

    @Override
    public TeamMemberType getType() {
        return type;
    }

    public void setType(TeamMemberType type) {
        this.type = type;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    @Override
    public boolean isInTeam() {
        return inTeam;
    }

    public void setInTeam(boolean inTeam) {
        this.inTeam = inTeam;
    }

    /**
     * Returns the map passed to setExtension, not a copy, so edits through either reference are
     * seen by both.
     */
    @Override
    public Map<String, Object> getExtension() {
        return extension;
    }

    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }
}
