/* Stand-in for the NetEase IM SDK's TeamMember (the app's bean.im.TeamMemberImpl implements exactly these members). */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import java.io.Serializable;
import java.util.Map;

public interface TeamMember extends Serializable {
    String getAccount();

    String getTid();

    String getTeamNick();

    TeamMemberType getType();

    boolean isMute();

    long getJoinTime();

    boolean isInTeam();

    Map<String, Object> getExtension();
}
