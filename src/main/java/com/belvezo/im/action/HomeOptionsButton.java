/*
 * Supplies the more-options icon in the chat header and, on tap, opens HomeActivity for the chat's
 * account.
 */
package com.belvezo.im.action;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.belvezo.R;
import com.belvezo.activity.HomeActivity;

/**
 * 聊天界面右上角更多
 */
public class HomeOptionsButton extends SessionCustomization.OptionsButton {
    public HomeOptionsButton() {
        iconId = R.mipmap.message_more;
    }

    /**
     * The accId extra carries the account that the session customization passes in.
     */
    @Override
    public void onClick(Context context, View view, String accId) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("accId", accId);
        context.startActivity(intent);
    }
}
