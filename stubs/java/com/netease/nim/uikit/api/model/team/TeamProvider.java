/* Stand-in for the NetEase IM UI kit's TeamProvider: the teams as the IM service holds them. */
package com.netease.nim.uikit.api.model.team;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.team.model.Team;

public interface TeamProvider {
    /** The team, or null. */
    Team getTeamById(String teamId);

    /** The team, to the callback on the main thread (success false when there is no such team). */
    void fetchTeamById(String teamId, SimpleCallback<Team> callback);
}
