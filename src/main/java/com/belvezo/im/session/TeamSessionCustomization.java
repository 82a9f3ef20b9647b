/*
 * Configures the team chat screen. The extra-actions panel lists image, red packet, location and
 * file actions in that order, and the options area holds one TeamInfoOptionsButton. ChatLauncher
 * builds a single instance of this class and shares it across all team chats.
 */
package com.belvezo.im.session;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.belvezo.im.action.FileAction;
import com.belvezo.im.action.ImageAction;
import com.belvezo.im.action.LocationAction;
import com.belvezo.im.action.RedPacketAction;
import com.belvezo.im.action.TeamInfoOptionsButton;

import java.util.ArrayList;

/**
 * 群聊界面定制：图片、红包、位置、文件按钮及群信息选项按钮
 */
public class TeamSessionCustomization extends SessionCustomization {

    public TeamSessionCustomization() {
        ArrayList<BaseAction> actions = new ArrayList<>();
        actions.add(new ImageAction());
        actions.add(new RedPacketAction());
        actions.add(new LocationAction());
        actions.add(new FileAction());
        this.actions = actions;

        ArrayList<OptionsButton> buttons = new ArrayList<>();
        buttons.add(new TeamInfoOptionsButton());
        this.buttons = buttons;
    }
}
