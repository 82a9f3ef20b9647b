/* Stand-in for the NetEase IM UI kit's TeamMessageFragment: a team chat, which refuses to send once the account is no longer in the team. */
package com.netease.nim.uikit.business.session.fragment;

import android.widget.Toast;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

public class TeamMessageFragment extends MessageFragment {
    private Team team;

    public void setTeam(Team team) {
        this.team = team;
    }

    @Override
    protected boolean isAllowSendMessage(IMMessage message) {
        if (team != null && !team.isMyTeam()) {
            Toast.makeText(getActivity(), "您已不在该群，不能发送消息", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
