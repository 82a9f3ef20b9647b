/*
 * Configures the one-to-one chat screen: the extra-actions panel offers an image action and a
 * red-packet action, in that order, and the top-right options area holds a single
 * HomeOptionsButton.
 */
package com.belvezo.im.session;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.belvezo.im.action.HomeOptionsButton;
import com.belvezo.im.action.ImageAction;
import com.belvezo.im.action.RedPacketAction;

import java.util.ArrayList;

/**
 * 单聊界面定制：图片、红包按钮及右上角选项按钮
 */
public class BasicSessionCustomization extends SessionCustomization {

    public BasicSessionCustomization() {
        // 定制更多按钮
        ArrayList<BaseAction> actions = new ArrayList<>();
        actions.add(new ImageAction());
        actions.add(new RedPacketAction());
        this.actions = actions;

        ArrayList<OptionsButton> buttons = new ArrayList<>();
        buttons.add(new HomeOptionsButton());
        this.buttons = buttons;
    }
}
