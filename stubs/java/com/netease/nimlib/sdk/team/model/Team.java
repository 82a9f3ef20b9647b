/* Stand-in for the NetEase IM SDK's Team: a team as the signed-in account sees it. */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

import java.io.Serializable;

public interface Team extends Serializable {
    String getId();

    String getName();

    int getMemberCount();

    TeamTypeEnum getType();

    /** Whether the signed-in account is a member. */
    boolean isMyTeam();

    /** The owner's account. */
    String getCreator();
}
