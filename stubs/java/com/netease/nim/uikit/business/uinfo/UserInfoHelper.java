/* Stand-in for the NetEase IM UI kit's UserInfoHelper. */
package com.netease.nim.uikit.business.uinfo;

import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Collections;
import java.util.List;

public class UserInfoHelper {
    /** A session's title: the account's name (P2P) or the team's name; the id when neither is known. */
    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.Team) {
            return TeamHelper.getTeamName(id);
        }
        List<NimUserInfo> users = NIMClient.getService(UserService.class).getUserInfoList(Collections.singletonList(id));
        return users.isEmpty() ? id : users.get(0).getName();
    }
}
