/*
 * Stand-in for the NetEase IM UI kit's SessionCustomization: what a chat screen adds, the actions of its "+" panel
 * and the buttons of its toolbar. It travels in the chat screen's intent, so it is Serializable.
 */
package com.netease.nim.uikit.api.model.session;

import android.content.Context;
import android.view.View;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionCustomization implements Serializable {
    public ArrayList<BaseAction> actions;
    public ArrayList<OptionsButton> buttons;

    /** A toolbar button of the chat screen. */
    public static abstract class OptionsButton implements Serializable {
        public int iconId;

        public abstract void onClick(Context context, View view, String sessionId);
    }
}
