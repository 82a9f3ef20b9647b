/* Stand-in for the NetEase IM UI kit's TeamMemberAitHelper. */
package com.netease.nim.uikit.business.recent;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Map;

public class TeamMemberAitHelper {
    /** Whether an unread message of the session mentions the signed-in account. */
    public static boolean hasAitExtension(RecentContact recentContact) {
        Map<String, Object> ext = recentContact == null ? null : recentContact.getExtension();
        return ext != null && Boolean.TRUE.equals(ext.get("ait"));
    }
}
