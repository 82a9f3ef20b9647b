/*
 * Backend stand-in, managing groups: creating one (/im/group/create: the creator is its owner and the IM team exists
 * at once, with the avatar and album pictures uploaded before; without an avatar it gets a plain picture kept as an
 * uploaded file, which the owner can replace), the owner's settings (/im/group/save: name, intro,
 * join verification, award plan on or off, visibility and region; the award's range and sponsor contents under
 * /award/...), a member's own settings (nickname in the group, do not disturb), the album (/im/group/addImg, delImg),
 * the owner's moderation (blacklist, mute, kick), leaving and dismissing. Every change reaches the IM team through
 * the Store (groupChanged, memberChanged, removeMember, dismissGroup), so that the chat's title, member count and
 * album follow. A group's name is at most 32 characters (the rename dialog's limit); a longer one is cut.
 */
package com.belvezo.server;

import com.belvezo.server.BackendServer.ApiError;
import com.belvezo.server.BackendServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

class GroupAdminService implements BackendServer.Area {
    static final int NAME_LIMIT = 32;
    private static final String GROUP_FILE = "upload/get?fodler=group&fileName=";

    @Override
    public void register(BackendServer server) {
        server.route("/im/group/create", r -> {
            Store.User u = r.requireUser();
            String name = name(r.param("name"));
            Store.Group g = r.store.createGroup(u.accid, name, r.param("intro"), r.doubleParam("lat", 0), r.doubleParam("lng", 0));
            g.groupType = r.intParam("groupType", g.groupType);
            if (r.param("visibleRange") != null) {
                visibility(r, g);
            }
            String photo = r.param("photoUrl");
            if (photo == null || r.store.file("group", photo) == null) {   // no picture: a plain one, for the owner to replace
                photo = g.id + ".png";
                r.store.putFile("group", photo, AppService.png(120, 120, 0xB0BEC5));
            }
            g.photoUrl = GROUP_FILE + photo;
            for (JsonElement e : r.arrayParam("groupImgs")) {
                JsonObject i = e.getAsJsonObject();
                if (r.store.file("group", text(i, "filename")) != null) {
                    addImg(r, g, text(i, "filename"), text(i, "targetUrl"), text(i, "imgDesc"));
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("groupId", g.id);
            return o;
        });
        server.route("/im/group/save", r -> {
            Store.Group g = owned(r, r.param("id"));
            boolean renamed = r.param("name") != null;
            if (renamed) {
                g.name = name(r.param("name"));
            }
            if (r.param("intro") != null) {
                g.intro = r.param("intro").trim();
            }
            if (r.param("isValidationJoin") != null) {
                g.isValidationJoin = r.boolParam("isValidationJoin", false);
            }
            if (r.param("openAward") != null) {
                r.store.groupAward(g.id).openAward = r.boolParam("openAward", false);
            }
            if (r.param("visibleRange") != null) {
                visibility(r, g);
            }
            r.store.groupChanged(g.id, renamed);
            return null;
        });
        server.route("/im/group/updateNickName", r -> {
            Store.Member m = me(r, r.param("groupId"));
            String nickname = r.param("nickname") == null ? "" : r.param("nickname").trim();
            m.nickname = nickname.length() > NAME_LIMIT ? nickname.substring(0, NAME_LIMIT) : nickname;
            r.store.memberChanged(r.param("groupId"), m.accid);
            return null;
        });
        server.route("/im/group/updateDisturb", r -> {
            Store.Member m = me(r, r.param("groupId"));
            int disturb = r.intParam("disturb", 0);
            if (disturb != 1 && disturb != 2) {
                throw new ApiError(1, "参数有误");
            }
            m.disturb = disturb;
            return null;
        });
        server.route("/award/amount-range", r -> {
            Store.Group g = owned(r, r.param("groupId"));
            BigDecimal min;
            BigDecimal max;
            try {
                min = new BigDecimal(r.param("minGrabAmount")).setScale(2);
                max = new BigDecimal(r.param("maxGrabAmount")).setScale(2);
            } catch (RuntimeException e) {
                throw new ApiError(1, "金额有误");
            }
            if (min.signum() < 0 || max.signum() < 0) {
                throw new ApiError(1, "金额有误");
            }
            if (min.compareTo(max) > 0) {
                throw new ApiError(1, "最小金额不能大于最大金额");
            }
            Store.GroupAward award = r.store.groupAward(g.id);
            award.minAmount = min;
            award.maxAmount = max;
            return null;
        });
        server.route("/award/get-excontent", r -> {
            r.requireUser();
            return exContents(server, r.store.groupAward(group(r, r.param("groupId")).id));
        });
        server.route("/award/set-excontent", r -> {
            JsonElement body = r.jsonElement();
            JsonArray items = body != null && body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
            if (items.size() == 0) {
                throw new ApiError(1, "请设置图片");
            }
            Store.Group g = owned(r, text(items.get(0).getAsJsonObject(), "groupId"));
            List<Store.ExContent> contents = new ArrayList<>();
            for (JsonElement e : items) {
                Store.ExContent c = new Store.ExContent();
                // the app sends the name it finds after "fileName=" in the picture's address, with what follows it
                c.pic = text(e.getAsJsonObject(), "pic").split("&")[0];
                if (r.store.file("redenvelope", c.pic) == null) {
                    throw new ApiError(1, "请设置图片");
                }
                c.linkUrl = text(e.getAsJsonObject(), "linkUrl");
                c.description = text(e.getAsJsonObject(), "description");
                contents.add(c);
            }
            r.store.setExContents(g.id, contents);
            return null;
        });
        server.route("/im/group/addImg", r -> {
            Store.Group g = owned(r, r.param("gid"));
            if (r.param("imgUrl") == null || r.store.file("group", r.param("imgUrl")) == null) {
                throw new ApiError(1, "图片不存在");
            }
            Store.GroupImg img = addImg(r, g, r.param("imgUrl"), r.param("targetUrl"), r.param("imgDesc"));
            r.store.groupChanged(g.id, false);
            JsonObject o = BackendServer.GSON.toJsonTree(img).getAsJsonObject();
            o.addProperty("imgUrl", GroupService.url(r, img.imgUrl));
            return o;
        });
        // the app reads this reply's status and msg at its top level (a bare Header), so they stand there too
        server.route("/im/group/delImg", r -> {
            JsonObject o;
            try {
                Store.Group g = owned(r, r.param("gid"));
                if (r.param("id") != null && r.store.removeGroupImg(g.id, r.param("id")) == null) {
                    throw new ApiError(1, "图片不存在");
                }
                r.store.groupChanged(g.id, false);
                o = BackendServer.ok(null);
            } catch (ApiError e) {
                o = BackendServer.envelope(e.status, e.getMessage(), null);
            }
            o.add("status", o.getAsJsonObject("header").get("status"));
            o.add("msg", o.getAsJsonObject("header").get("msg"));
            return o;
        });
        server.route("/im/group/addUserBlacklist", r -> blacklist(r, true));
        server.route("/im/group/delUserBlacklist", r -> blacklist(r, false));
        server.route("/im/group/muteGroupUsers", r -> {
            Store.Group g = owned(r, r.param("gid"));
            boolean mute = r.intParam("mute", 0) == 1;
            for (Store.Member m : others(r, g)) {
                m.mute = mute;
                r.store.memberChanged(g.id, m.accid);
            }
            return null;
        });
        server.route("/im/group/kicks", r -> {
            Store.Group g = owned(r, r.param("gid"));
            for (Store.Member m : others(r, g)) {
                r.store.removeMember(g.id, m.accid);
            }
            return null;
        });
        server.route("/im/group/leave", r -> {
            Store.Group g = group(r, r.param("groupId"));
            Store.Member m = me(r, g.id);
            if (m.accid.equals(g.ownerId)) {
                throw new ApiError(1, "群主不能退出群，请解散群");
            }
            r.store.removeMember(g.id, m.accid);
            return null;
        });
        server.route("/im/group/dismissGroup", r -> {
            r.store.dismissGroup(owned(r, r.param("groupId")).id);
            return null;
        });
    }

    /** A group name as it is kept: trimmed, at most NAME_LIMIT characters; status 1 when empty. */
    private static String name(String typed) throws ApiError {
        String name = typed == null ? "" : typed.trim();
        if (name.isEmpty()) {
            throw new ApiError(1, "群名称不能为空");
        }
        return name.length() > NAME_LIMIT ? name.substring(0, NAME_LIMIT) : name;
    }

    /** visibleRange 1000 or 5000 metres around the group, or 1 to 4 with a region ("province city district"). */
    private static void visibility(Request r, Store.Group g) throws ApiError {
        int range = r.intParam("visibleRange", 0);
        if (range != 1000 && range != 5000 && (range < 1 || range > 4)) {
            throw new ApiError(1, "可见范围有误");
        }
        g.visibleRange = range;
        g.region = range > 4 || r.param("region") == null ? "" : r.param("region").trim();
    }

    private static Store.GroupImg addImg(Request r, Store.Group g, String file, String targetUrl, String desc) {
        Store.GroupImg img = r.store.addGroupImg(g.id, GROUP_FILE + file, targetUrl, 1, "");
        img.filename = file;
        img.imgDesc = desc == null ? "" : desc;
        return img;
    }

    private static Object blacklist(Request r, boolean in) throws ApiError {
        Store.Group g = owned(r, r.param("gid"));
        for (Store.Member m : others(r, g)) {
            m.inBlacklist = in;
        }
        return null;
    }

    /** The members the request's "uids" name: every one of them a member other than the owner, else status 1. */
    private static List<Store.Member> others(Request r, Store.Group g) throws ApiError {
        List<Store.Member> l = new ArrayList<>();
        for (JsonElement e : r.arrayParam("uids")) {
            Store.Member m = g.members.get(e.getAsString());
            if (m == null || m.accid.equals(g.ownerId)) {
                throw new ApiError(1, "该用户不是群成员");
            }
            l.add(m);
        }
        return l;
    }

    static JsonArray exContents(BackendServer server, Store.GroupAward award) {
        JsonArray a = new JsonArray();
        for (Store.ExContent c : award.exContents) {
            JsonObject o = BackendServer.GSON.toJsonTree(c).getAsJsonObject();
            o.addProperty("pic", RedEnvelopeService.picture(server, c.pic));
            a.add(o);
        }
        return a;
    }

    private static Store.Group group(Request r, String id) throws ApiError {
        Store.Group g = r.store.group(id);
        if (g == null) {
            throw new ApiError(-1, "群不存在");
        }
        return g;
    }

    /** The group, which the caller owns; status 1 for anyone else. */
    private static Store.Group owned(Request r, String id) throws ApiError {
        Store.User u = r.requireUser();
        Store.Group g = group(r, id);
        if (!g.ownerId.equals(u.accid)) {
            throw new ApiError(1, "只有群主可以操作");
        }
        return g;
    }

    /** The caller as a member of the group; status 1 when not one. */
    private static Store.Member me(Request r, String groupId) throws ApiError {
        Store.User u = r.requireUser();
        Store.Member m = group(r, groupId).members.get(u.accid);
        if (m == null) {
            throw new ApiError(1, "您不在该群中");
        }
        return m;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
