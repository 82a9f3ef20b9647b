/* Stand-in for the NetEase IM SDK's TeamService: the teams (the backend's groups) and members that the server holds. */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public interface TeamService {
    /** The teams the signed-in account is a member of (empty when signed out). */
    List<Team> queryTeamListBlock();

    /** The team, or null when there is no such team. */
    Team queryTeamBlock(String teamId);

    /** The team's member, or null when the account is not a member. */
    TeamMember queryTeamMemberBlock(String teamId, String account);

    /** All members of the team. */
    List<TeamMember> queryMemberListBlock(String teamId);
}
