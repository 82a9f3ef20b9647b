/* Stand-in for the NetEase IM UI kit's TeamHelper. */
package com.netease.nim.uikit.business.team.helper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

public class TeamHelper {
    /** The team's name, or its id when the IM service has no such team. */
    public static String getTeamName(String tid) {
        Team team = NIMClient.getService(TeamService.class).queryTeamBlock(tid);
        return team == null ? tid : team.getName();
    }
}
