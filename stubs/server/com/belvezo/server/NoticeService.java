/*
 * Backend stand-in, message centre: the caller's notices (/usermsg/getmsg/), and the answers that the notices
 * offer: a knock (/knock/answer: agreed, the two become friends and the knock's red envelope goes to the answerer),
 * a join request (/im/group/answerJoin: agreed, the applicant joins; either way the applicant gets a notice, 33 or
 * 34) and the owner's waiver of join approval for a while (/im/group/closeValidate, minutes). The notices, join
 * requests and knocks themselves are made where users act (Store.requestJoin, Store.knock).
 */
package com.belvezo.server;

import com.belvezo.server.BackendServer.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class NoticeService implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        server.route("/usermsg/getmsg", r -> {
            Store.User me = r.requireUser();
            List<Store.Notice> all = r.store.notices(me.accid);
            JsonArray list = new JsonArray();
            for (Store.Notice n : all.subList(0, Math.min(all.size(), r.intParam("pageSize", 20)))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", n.id);
                o.addProperty("messageType", n.messageType);
                o.addProperty("content", n.content);
                o.addProperty("params", n.params);
                o.addProperty("status", "0");
                o.addProperty("unread", 1);
                o.addProperty("createTimestamp", (int) (n.time / 1000));
                o.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(n.time)));
                o.addProperty("accId", n.accId);
                o.addProperty("userId", me.accid);
                list.add(o);
            }
            JsonObject data = new JsonObject();
            data.addProperty("msgCount", all.size());
            data.add("msgList", list);
            return data;
        });
        server.route("/knock/answer", r -> {
            Store.User me = r.requireUser();
            Store.Knock k = r.store.knocks.get(r.param("id"));
            if (k == null || !k.to.equals(me.accid)) {
                throw new ApiError(-1, "敲门记录不存在");
            }
            if (k.state != 1) {
                throw new ApiError(1, "已经处理过了");
            }
            k.state = r.intParam("state", 3) == 2 ? 2 : 3;
            JsonObject o = new JsonObject();
            o.addProperty("knock", k.state == 2);
            o.addProperty("amount", k.amount);
            o.addProperty("asker", k.from);
            if (k.state == 2) {
                r.store.addFriends(k.from, me.accid);
                me.grabMoney = me.grabMoney.add(k.amount);
                o.addProperty("msg", "已同意，红包" + k.amount.toPlainString() + "元归你啦");
            } else {
                o.addProperty("msg", "已忽略");
            }
            return o;
        });
        server.route("/im/group/answerJoin", r -> {
            Store.User me = r.requireUser();
            Store.JoinRequest j = r.store.joinRequests.get(r.param("applyId"));
            Store.Group g = j == null ? null : r.store.group(j.groupId);
            if (g == null) {
                throw new ApiError(-1, "申请不存在");
            }
            if (!g.ownerId.equals(me.accid)) {
                throw new ApiError(1, "只有群主可以审核入群申请");
            }
            if (j.state != 1) {
                throw new ApiError(1, "该申请已处理");
            }
            JsonObject params = new JsonObject();
            params.addProperty("groupId", g.id);
            if (r.intParam("state", 3) == 2) {
                j.state = 2;
                r.store.addMember(g.id, j.userId);
                r.store.notice(j.userId, me.accid, 33, "您已加入群「" + g.name + "」", params);
                return BackendServer.envelope(0, "已同意入群申请", null);
            }
            j.state = 3;
            r.store.notice(j.userId, me.accid, 34, "群「" + g.name + "」的群主拒绝了您的入群申请", params);
            return BackendServer.envelope(0, "已拒绝入群申请", null);
        });
        server.route("/im/group/closeValidate", r -> {
            Store.User me = r.requireUser();
            Store.Group g = r.store.group(r.param("groupId"));
            if (g == null) {
                throw new ApiError(-1, "群不存在");
            }
            if (!g.ownerId.equals(me.accid)) {
                throw new ApiError(1, "只有群主可以设置");
            }
            int minutes = r.intParam("time", 30);
            r.store.approvalWaivedUntil.put(g.id, System.currentTimeMillis() + minutes * 60000L);
            return BackendServer.envelope(0, minutes + "分钟内入群无需验证", null);
        });
    }
}
