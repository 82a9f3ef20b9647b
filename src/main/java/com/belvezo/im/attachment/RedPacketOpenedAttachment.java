/*
 * Builds and reads the red-packet-opened notice carried by an IM custom message. obtain fills the
 * four fields for sending, and packData and parseData turn them into a JSON object and back, using
 * the KEY_ constants. getDesc turns them into the line a chat shows: it compares the two accounts
 * with the IM account stored in AppConfig under IM_ACCID, and it names every other account through
 * nameOf.
 */
package com.belvezo.im.attachment;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.belvezo.AppConfig;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;

/**
 * The notice "X opened Y's red packet" (type 6), sent by the one who opened it. Only the sender and the
 * opener of the red packet see it (belongTo).
 */
public class RedPacketOpenedAttachment extends CustomAttachment {
    /**
     * The JSON keys shared by packData and parseData; if the two disagree, a received notice reads
     * back with null accounts.
     */
    private static final String KEY_SEND = "sendAccount";
    private static final String KEY_OPEN = "openAccount";
    private static final String KEY_ID = "redPacketId";
    private static final String KEY_LAST = "lastOne";

    private String sendAccount;
    private String openAccount;
    private String redPacketId;
    private boolean lastOne;

    public RedPacketOpenedAttachment() {
        super(CustomAttachmentType.OpenedRedPacket);
    }

    /**
     * Builds a notice ready to send; the public no-argument constructor leaves the fields unset
     * for parseData to fill.
     */
    public static RedPacketOpenedAttachment obtain(String sendAccount, String openAccount, String redPacketId, boolean lastOne) {
        RedPacketOpenedAttachment attachment = new RedPacketOpenedAttachment();
        attachment.sendAccount = sendAccount;
        attachment.openAccount = openAccount;
        attachment.redPacketId = redPacketId;
        attachment.lastOne = lastOne;
        return attachment;
    }

    /** Whether the notice is for this account: the red packet's sender or its opener. */
    public boolean belongTo(String account) {
        return account != null && (account.equals(sendAccount) || account.equals(openAccount));
    }

    /** The notice's text as the signed-in account reads it. */
    public String getDesc(SessionTypeEnum sessionType, String sessionId) {
        // An unset IM_ACCID gives the empty default, so the equals calls below never meet a null
        // receiver.
        String me = AppConfig.getString("IM_ACCID", "");
        boolean openedByMe = me.equals(openAccount);
        boolean sentByMe = me.equals(sendAccount);
        String desc;
        // Picks one of four texts by who reads it. For example, a reader who opened but did not
        // send gets the "you opened X's" form, with X taken from nameOf(sendAccount); a reader who
        // did neither gets both accounts named.
        if (openedByMe && sentByMe) {
            desc = "你领取了自己的红包";
        } else if (openedByMe) {
            desc = "你领取了" + nameOf(sendAccount, sessionType, sessionId) + "的红包";
        } else if (sentByMe) {
            desc = nameOf(openAccount, sessionType, sessionId) + "领取了你的红包";
        } else {
            desc = nameOf(openAccount, sessionType, sessionId) + "领取了" + nameOf(sendAccount, sessionType, sessionId) + "的红包";
        }
        // The used-up clause is added only for the sender, whichever branch ran above, including
        // the self-opened case.
        if (lastOne && sentByMe) {
            desc += "，你的红包已被领完";
        }
        return desc;
    }

    /**
     * In a team chat the sessionId is the team id, so the member's team nickname is tried first
     * through a blocking SDK query. A missing member or an empty nickname falls back to
     * UserInfoHelper's title name, asked for in P2P form.
     */
    private static String nameOf(String account, SessionTypeEnum sessionType, String sessionId) {
        if (sessionType == SessionTypeEnum.Team) {
            TeamMember member = NIMClient.getService(TeamService.class).queryTeamMemberBlock(sessionId, account);
            if (member != null && !TextUtils.isEmpty(member.getTeamNick())) {
                return member.getTeamNick();
            }
        }
        return UserInfoHelper.getUserTitleName(account, SessionTypeEnum.P2P);
    }

    @Override
    protected JSONObject packData() {
        JSONObject object = new JSONObject();
        object.put(KEY_SEND, sendAccount);
        object.put(KEY_OPEN, openAccount);
        object.put(KEY_ID, redPacketId);
        object.put(KEY_LAST, lastOne);
        return object;
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing string key leaves its field null. A missing lastOne reads as false, so no
        // used-up clause is added.
        sendAccount = data.getString(KEY_SEND);
        openAccount = data.getString(KEY_OPEN);
        redPacketId = data.getString(KEY_ID);
        lastOne = data.getBooleanValue(KEY_LAST);
    }
}
