/*
 * Backend stand-in, the chat's red packets: a member sends a group red packet (type 100) or a question red packet
 * (type 101) to the group (/sendredenvelope/group: an envelope of the Store's red envelope model and its order, which
 * the sender pays through /pay/pay and /sendredenvelope/paycallback; confirming the order activates the envelope),
 * and members grab it (/grabRedEnvelope/grabGroupRed: a random share of what is left, once each; a question red packet
 * pays only the right answer, and a wrong answer is the member's last try). The red packet message itself travels
 * through the IM service, sent by the sender's app once paid. The state of an envelope for a member
 * (/grabRedEnvelope/groupGeneral) is the red envelope area's; the question, its answers (answerItem) and the members
 * who answered wrong (answerWrong) are kept in the envelope's extra for it, the right answer too (rightAnswer).
 */
package com.belvezo.server;

import com.belvezo.server.BackendServer.ApiError;
import com.belvezo.server.BackendServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

class GroupRedService implements BackendServer.Area {
    static final int GROUP = 100;
    static final int QUESTION = 101;
    static final int AWARD = 103;
    private static final long DAY = 24 * 3600 * 1000L;

    @Override
    public void register(BackendServer server) {
        Store store = server.getStore();
        for (int type : new int[]{GROUP, QUESTION}) {
            store.whenConfirmed(type, o -> store.activate(o.paysFor));
        }
        server.route("/sendredenvelope/group", this::send);
        server.route("/grabRedEnvelope/grabGroupRed", this::grab);
    }

    /** A red packet for a group the sender is in: refused (status 1) outside the system's limits. */
    private Object send(Request r) throws ApiError {
        Store.User u = r.requireUser();
        Store.Group g = r.store.group(r.param("groupId"));
        if (g == null && r.store.user(r.param("groupId")) != null) {
            throw new ApiError(1, "只能在群聊中发红包");
        }
        if (g == null || !g.members.containsKey(u.accid)) {
            throw new ApiError(1, "您不在该群中");
        }
        int type = r.intParam("type", GROUP);
        if (type != GROUP && type != QUESTION) {
            throw new ApiError(1, "不支持的红包类型");
        }
        JsonObject system = r.store.seed().getAsJsonObject("system");
        BigDecimal total;
        try {
            total = new BigDecimal(r.param("amount"));
        } catch (RuntimeException e) {
            throw new ApiError(1, "金额有误");
        }
        int number = r.intParam("number", 0);
        if (total.scale() > 2 || total.compareTo(system.get("minRedEnvelopeAmount").getAsBigDecimal()) < 0) {
            throw new ApiError(1, "红包总金额不能低于" + system.get("minRedEnvelopeAmount").getAsString() + "元");
        }
        if (number < system.get("minSplitNumber").getAsInt() || number > system.get("maxSplitNumber").getAsInt()) {
            throw new ApiError(1, "红包个数须在" + system.get("minSplitNumber").getAsInt() + "到" + system.get("maxSplitNumber").getAsInt() + "个之间");
        }
        if (total.compareTo(BigDecimal.valueOf(number, 2)) < 0) {
            throw new ApiError(1, "单个红包金额不能低于0.01元");
        }
        JsonObject question = null;
        if (type == QUESTION) {
            try {
                question = JsonParser.parseString(r.param("questionAnswer")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(1, "请填写问题和答案");
            }
            JsonArray right = question.has("rightAnswer") ? question.getAsJsonArray("rightAnswer") : new JsonArray();
            if (!question.has("question") || !question.has("answerItem") || right.size() != 1) {
                throw new ApiError(1, "请填写问题和答案");
            }
        }
        long expire;
        try {
            expire = r.param("expireTime") == null ? System.currentTimeMillis() + DAY
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.param("expireTime")).getTime();
        } catch (ParseException e) {
            throw new ApiError(1, "有效期有误");
        }

        Store.Envelope e = r.store.createEnvelope(u.accid, type, total, null, number, g.id);
        e.expireTime = expire;
        e.lat = r.doubleParam("lat", 0);
        e.lng = r.doubleParam("lng", 0);
        e.city = text(r, "city");
        e.location = text(r, "location");
        e.shortDescribe = text(r, "shortDescribe");
        for (JsonElement id : r.arrayParam("listCanGrabUserId")) {
            e.canGrab.add(id.getAsString());
        }
        JsonArray ex = new JsonArray();
        for (JsonElement c : r.arrayParam("listExContent")) {
            JsonObject content = c.getAsJsonObject().deepCopy();
            content.addProperty("id", e.id + "-" + ex.size());
            content.addProperty("redEnvelopeId", e.id);
            content.addProperty("groupId", g.id);
            ex.add(content);
        }
        e.extra.add("listExContent", ex);
        if (question != null) {
            e.extra.add("question", question.get("question"));
            e.extra.add("answerItem", question.get("answerItem"));
            e.extra.add("rightAnswer", question.getAsJsonArray("rightAnswer").get(0));
            e.extra.add("answerWrong", new JsonArray());
        }
        Store.Order order = r.store.createOrder(u.accid, e.amount, type, e.id, g.id);
        order.city = e.city;
        e.orderId = order.id;

        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("orderId", order.id);
        o.addProperty("amount", e.amount);
        o.addProperty("type", type);
        o.addProperty("number", number);
        o.addProperty("userId", u.accid);
        o.addProperty("groupId", g.id);
        o.addProperty("shortDescribe", e.shortDescribe);
        o.addProperty("state", e.state);
        if (question != null) {
            o.addProperty("questionAnswer", question.toString());
        }
        return o;
    }

    /**
     * A member grabs a share. A question red packet takes the member's answer: a wrong one grabs nothing (status 0,
     * grabRed "fail", with the right answer) and is remembered, so that the member cannot try again. Status 1 when the
     * red packet cannot be grabbed (the red envelope model's reasons), the member answered wrong before, or a newcomer
     * red packet (103) is the group owner's.
     */
    private Object grab(Request r) throws ApiError {
        Store.User u = r.requireUser();
        Store.Envelope e = r.store.envelope(r.param("id"));
        Store.Group g = e == null ? null : r.store.group(e.groupId);
        if (g == null || !e.groupId.equals(r.param("groupId")) || !g.members.containsKey(u.accid)) {
            throw new ApiError(1, "红包不存在");
        }
        if (e.type == AWARD && g.ownerId.equals(u.accid)) {
            throw new ApiError(1, "群主无法领取");
        }
        JsonObject o = new JsonObject();
        if (e.type == QUESTION) {
            JsonArray wrong = e.extra.getAsJsonArray("answerWrong");
            if (wrong.contains(new com.google.gson.JsonPrimitive(u.accid))) {
                throw new ApiError(1, "您已经答错了，不能再答");
            }
            String answer = r.param("answer");
            if (answer == null || answer.isEmpty()) {
                throw new ApiError(1, "请选择答案");
            }
            String right = e.extra.get("rightAnswer").getAsString();
            if (!right.equals(answer)) {
                if (e.grabOf(u.accid) != null || !e.open() || (!e.canGrab.isEmpty() && !e.canGrab.contains(u.accid))) {
                    r.store.grab(e.id, u.accid);   // refused with the model's reason
                }
                wrong.add(u.accid);
                o.addProperty("grabRed", "fail");
                o.addProperty("grabAmount", BigDecimal.ZERO);
                o.addProperty("lastOne", false);
                o.addProperty("rightAnswer", right);
                return o;
            }
        }
        Store.Grab grab = r.store.grab(e.id, u.accid);
        Store.Grab best = e.best();
        o.addProperty("grabRed", "success");
        o.addProperty("grabAmount", grab.amount);
        o.addProperty("lastOne", e.sharesLeft == 0);
        o.addProperty("nickname", r.store.nick(e.sender));
        Store.User sender = r.store.user(e.sender);
        o.addProperty("photoUrl", sender == null ? "" : GroupService.url(r, sender.photoUrl));
        o.addProperty("bestMsg", best == null ? "" : r.store.nick(best.accid) + "手气最佳");
        o.add("listExContent", e.extra.has("listExContent") ? e.extra.get("listExContent") : new JsonArray());
        return o;
    }

    private static String text(Request r, String name) {
        String s = r.param(name);
        return s == null ? "" : s;
    }
}
