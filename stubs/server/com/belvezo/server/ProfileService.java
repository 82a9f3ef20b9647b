/*
 * Backend stand-in, profile area: a user's home page data (/home/homepage), read by the me tab, the profile and
 * settings screens, the QR card and other users' home pages; the own profile's changes (/user/info), the knock and
 * do-not-disturb switches, the area tree (seed section "areas": provinces > cities > districts; a municipality's
 * city is its areaId mapped as ChooseAddressActivity maps it), the about page's contact data (system settings and
 * seed section "contactUs"), the blacklist (the members the user blacklisted in the groups they own), the QR card's
 * share text (seed section "weixinShare") and complaints and feedback.
 */
package com.belvezo.server;

import com.belvezo.server.BackendServer.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

class ProfileService implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        server.route("/home/homepage", r -> {
            r.requireUser();
            Store.User u = r.store.user(r.param("userId"));
            if (u == null) {
                throw new ApiError(-1, "用户不存在");
            }
            JsonObject o = new JsonObject();
            o.addProperty("nickname", u.nickname);
            o.addProperty("photoUrl", u.photoUrl);
            o.addProperty("sign", u.sign);
            o.addProperty("sex", u.sex);
            o.addProperty("region", u.region);
            o.addProperty("grabMoney", u.grabMoney);
            o.addProperty("sendMoney", u.sendMoney);
            o.addProperty("isOpenKnock", u.isOpenKnock);
            o.addProperty("isOpenNotDisturb", u.isOpenNotDisturb);
            return o;
        });
        server.route("/user/info", r -> {
            Store.User u = r.requireUser();
            if (r.param("nickname") != null) {
                u.nickname = r.param("nickname");
            }
            if (r.param("sign") != null) {
                u.sign = r.param("sign");
            }
            if (r.param("sex") != null) {
                u.sex = String.valueOf(r.intParam("sex", 0));
            }
            if (r.param("region") != null) {
                u.region = r.param("region");
            }
            r.store.userChanged(u.accid);
            return null;
        });
        server.route("/home/knockSet", r -> {
            r.requireUser().isOpenKnock = r.boolParam("isOpenKnock", true);
            return null;
        });
        server.route("/home/disturbSet", r -> {
            r.requireUser().isOpenNotDisturb = r.boolParam("isOpenNotDisturb", false);
            return null;
        });
        server.route("/address/getAreas", r -> {
            JsonArray out = new JsonArray();
            JsonArray children = children(r.store.section("areas"), r.param("cityId") == null ? "1" : r.param("cityId"));
            for (JsonElement e : children) {
                JsonObject a = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.add("areaId", a.get("areaId"));
                o.add("areaName", a.get("areaName"));
                o.addProperty("hasCity", a.has("children"));
                o.addProperty("isSelected", false);
                out.add(o);
            }
            return out;
        });
        server.route("/home/contactUs", r -> {
            JsonObject system = r.store.seed().getAsJsonObject("system");
            JsonObject o = r.store.seed().getAsJsonObject("contactUs").deepCopy();
            o.add("telephone", system.get("contactUsTel"));
            o.add("email", system.get("contactUsEmail"));
            o.add("address", system.get("contactUsAddr"));
            return o;
        });
        server.route("/blacklist/getBlacklist", r -> {
            Store.User me = r.requireUser();
            Map<String, JsonObject> found = new LinkedHashMap<>();
            for (Store.Group g : r.store.groupsOf(me.accid)) {
                for (Store.Member m : g.members.values()) {
                    if (g.ownerId.equals(me.accid) && m.inBlacklist && !found.containsKey(m.accid)) {
                        Store.User u = r.store.user(m.accid);
                        JsonObject o = new JsonObject();
                        o.addProperty("nickname", r.store.nick(m.accid));
                        o.addProperty("photoUrl", u == null ? "" : u.photoUrl);
                        o.addProperty("blacklistUserId", m.accid);
                        found.put(m.accid, o);
                    }
                }
            }
            JsonArray a = new JsonArray();
            found.values().forEach(a::add);
            return a;
        });
        server.route("/weixin/share", r -> {
            r.requireUser();
            JsonObject o = r.store.seed().getAsJsonObject("weixinShare").deepCopy();
            o.addProperty("img", server.getBaseUrl() + o.get("img").getAsString());
            o.addProperty("url", server.getBaseUrl() + o.get("url").getAsString());
            return o;
        });
        server.route("/complaints/submit", r -> {
            Store.Complaint c = new Store.Complaint();
            c.userId = r.requireUser().accid;
            c.groupId = r.param("groupid");
            c.content = r.param("content");
            for (JsonElement e : r.arrayParam("pics")) {
                c.pics.add(e.getAsString());
            }
            c.type = r.intParam("type", 2);
            c.time = System.currentTimeMillis();
            if (c.content == null || c.content.trim().isEmpty()) {
                throw new ApiError(1, "请输入您的建议");
            }
            if (c.groupId != null && r.store.group(c.groupId) == null) {
                throw new ApiError(-1, "群不存在");
            }
            r.store.complaints.add(c);
            return BackendServer.envelope(0, "提交成功，感谢您的反馈", null);
        });
    }

    /** The children of the area whose id is areaId ("1": the provinces), searched through the tree. */
    private static JsonArray children(JsonArray level, String areaId) {
        if ("1".equals(areaId)) {
            return level;
        }
        for (JsonElement e : level) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("children")) {
                if (areaId.equals(a.get("areaId").getAsString())) {
                    return a.getAsJsonArray("children");
                }
                JsonArray found = children(a.getAsJsonArray("children"), areaId);
                if (found.size() > 0) {
                    return found;
                }
            }
        }
        return new JsonArray();
    }
}
