/*
 * Part of the NetEase IM UI kit stand-in: the @-mention hand-off. A result for request code 16 with RESULT_OK,
 * int extra "type" = 2 (a team member) and Serializable extra "data" = the TeamMember puts "@name " into the text
 * box at the cursor (only "name " when an "@" is there already). The message sent then names the mentioned accounts
 * in its remote extension "ait", and the IM service flags their recent session (TeamMemberAitHelper).
 */
package com.netease.nim.uikit.business.ait;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AitManager {
    public static final int REQUEST_CODE = 16;
    public static final int TYPE_TEAM_MEMBER = 2;

    private final EditText input;
    private final Map<String, String> mentions = new LinkedHashMap<>();

    public AitManager(EditText input) {
        this.input = input;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null
                || data.getIntExtra("type", -1) != TYPE_TEAM_MEMBER) {
            return;
        }
        TeamMember member = (TeamMember) data.getSerializableExtra("data");
        if (member == null) {
            return;
        }
        String name = !TextUtils.isEmpty(member.getTeamNick()) ? member.getTeamNick()
                : UserInfoHelper.getUserTitleName(member.getAccount(), SessionTypeEnum.P2P);
        Editable text = input.getText();
        int at = Math.max(input.getSelectionStart(), 0);
        boolean typed = at > 0 && text.charAt(at - 1) == '@';
        String insert = (typed ? "" : "@") + name + " ";
        text.insert(at, insert);
        input.setSelection(at + insert.length());
        mentions.put(member.getAccount(), "@" + name);
    }

    /** Names in the message the mentioned accounts whose "@name" is still in the text. */
    public void attachAit(IMMessage message, String text) {
        List<String> accounts = new ArrayList<>();
        for (Map.Entry<String, String> e : mentions.entrySet()) {
            if (text.contains(e.getValue())) {
                accounts.add(e.getKey());
            }
        }
        if (accounts.isEmpty()) {
            return;
        }
        Map<String, Object> ext = message.getRemoteExtension() == null ? new HashMap<String, Object>() : message.getRemoteExtension();
        ext.put("ait", accounts);
        message.setRemoteExtension(ext);
    }

    public void reset() {
        mentions.clear();
    }
}
