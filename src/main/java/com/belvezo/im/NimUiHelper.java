package com.belvezo.im;

import android.content.Context;

import com.belvezo.im.activity.P2PMessageActivity;
import com.belvezo.im.activity.TeamMessageActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * The app's door to the IM UI kit (NimUIKit): the chat bubbles, the session listener and the push text are
 * registered with the kit; the chat screens are the app's own P2PMessageActivity and TeamMessageActivity.
 */
public class NimUiHelper {

    private NimUiHelper() {
    }

    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {
        NimUIKit.setCustomPushContentProvider(provider);
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        NimUIKit.registerMsgItemViewHolder(attach, viewHolder);
    }

    public static void setSessionListener(SessionEventListener listener) {
        NimUIKit.setSessionListener(listener);
    }

    /**
     * Opens the chat with an account (P2P) or a team.
     *
     * @param anchor the message to show, or null
     */
    public static void startChatting(Context context, String account, SessionTypeEnum sessionType, SessionCustomization customization, IMMessage anchor) {
        if (sessionType == SessionTypeEnum.Team) {
            startChatting(context, account, customization, anchor);
        } else {
            P2PMessageActivity.start(context, account, customization, anchor);
        }
    }

    /** Opens the team chat. */
    public static void startChatting(Context context, String tid, SessionCustomization customization, IMMessage anchor) {
        TeamMessageActivity.start(context, tid, customization, null, anchor);
    }
}
