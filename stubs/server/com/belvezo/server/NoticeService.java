/*
 * Backend stand-in, message centre: the caller's notices (/usermsg/getmsg/), and the answers that the notices
 * offer: a knock (/knock/answer: agreed, the two become friends and the knock's red envelope goes to the answerer),
 * a join request (/im/group/answerJoin: agreed, the applicant joins; either way the applicant gets a notice, 33 or
 * 34) and the owner's waiver of join approval for a while (/im/group/closeValidate, minutes). The notices, join
 * requests and knocks themselves are made where users act: a join request is the JoinApply that /im/group/join
 * leaves for a group that asks for approval (GroupService), a knock is Store.knock.
 */
package com.belvezo.server;

import com.belvezo.server.BackendServer.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class NoticeService implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        server.route("/usermsg/getmsg", r -> {
            Store.User me = r.requireUser();
            List<JsonObject> all = new ArrayList<>();
            for (Store.Notice n : r.store.notices(me.accid)) {
                all.add(item(me, n.id, n.messageType, n.content, n.params, n.accId, n.time));
            }
            for (Store.JoinApply a : r.store.joinApplies) {
                Store.Group g = r.store.group(a.groupId);
                if (g != null && g.ownerId.equals(me.accid)) {
                    JsonObject params = new JsonObject();
                    params.addProperty("groupId", g.id);
                    params.addProperty("applyId", a.id);
                    params.addProperty("userId", a.accid);
                    all.add(item(me, "apply" + a.id, 30, r.store.nick(a.accid) + "申请加入群「" + g.name + "」",
                            params.toString(), a.accid, a.time));
                }
            }
            all.sort(Comparator.comparingLong((JsonObject o) -> o.get("time").getAsLong()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject o : all.subList(0, Math.min(all.size(), r.intParam("pageSize", 20)))) {
                o.remove("time");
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
            Store.JoinApply a = null;
            for (Store.JoinApply each : r.store.joinApplies) {
                a = each.id.equals(r.param("applyId")) ? each : a;
            }
            Store.Group g = a == null ? null : r.store.group(a.groupId);
            if (g == null) {
                throw new ApiError(-1, "申请不存在");
            }
            if (!g.ownerId.equals(me.accid)) {
                throw new ApiError(1, "只有群主可以审核入群申请");
            }
            if (a.state != 1) {
                throw new ApiError(1, "该申请已处理");
            }
            JsonObject params = new JsonObject();
            params.addProperty("groupId", g.id);
            if (r.intParam("state", 3) == 2) {
                a.state = 2;
                r.store.addMember(g.id, a.accid);
                r.store.notice(a.accid, me.accid, 33, "您已加入群「" + g.name + "」", params);
                return BackendServer.envelope(0, "已同意入群申请", null);
            }
            a.state = 3;
            r.store.notice(a.accid, me.accid, 34, "群「" + g.name + "」的群主拒绝了您的入群申请", params);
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
            r.store.joinOpenUntil.put(g.id, System.currentTimeMillis() + minutes * 60000L);
            return BackendServer.envelope(0, minutes + "分钟内入群无需验证", null);
        });
    }

    private static JsonObject item(Store.User me, String id, int type, String content, String params, String about, long time) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("messageType", type);
        o.addProperty("content", content);
        o.addProperty("params", params);
        o.addProperty("status", "0");
        o.addProperty("unread", 1);
        o.addProperty("createTimestamp", (int) (time / 1000));
        o.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
        o.addProperty("accId", about);
        o.addProperty("userId", me.accid);
        o.addProperty("time", time);
        return o;
    }
}
