/*
 * Supplies the more-options icon for team chats and, on tap, opens TeamInfoActivity for that team.
 */
package com.belvezo.im.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.belvezo.R;
import com.belvezo.im.activity.TeamInfoActivity;

/**
 * 聊天界面右上角更多
 */
public class TeamInfoOptionsButton extends SessionCustomization.OptionsButton {
    public TeamInfoOptionsButton() {
        iconId = R.mipmap.message_more;
    }

    /**
     * context must be an Activity because it is cast in order to start TeamInfoActivity for a
     * result with code 0x834, with groupId set to sessionId.
     */
    @Override
    public void onClick(Context context, View view, String sessionId) {
        Intent intent = new Intent(context, TeamInfoActivity.class);
        intent.putExtra("groupId", sessionId);
        ((Activity) context).startActivityForResult(intent, 0x834);
    }
}
