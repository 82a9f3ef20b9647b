/*
 * Backend stand-in, chat area: what a group's chat shows beside its messages (the messages themselves travel through
 * ImService). /im/group/getGroupInfo gives the group's profile and settings as the chat screen, its album carousel and
 * the group info screen read them: the album (Store.album; seed groups' pictures from the seed section "groupAlbums",
 * plain images served as uploaded files), the award plan (Store.groupAward, set through GroupAdminService) and the
 * market and shop-red entries (seed section "groupExt").
 */
package com.belvezo.server;

import com.belvezo.server.BackendServer.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ChatService implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        Store store = server.getStore();
        for (JsonElement e : store.section("groupAlbums")) {
            JsonObject p = e.getAsJsonObject();
            if (!p.has("groupId")) {
                continue;   // the section's comment
            }
            String groupId = p.get("groupId").getAsString();
            String name = groupId + "-album-" + store.album(groupId).size() + ".png";
            store.putFile("group", name, AppService.png(160, 160, p.get("color").getAsInt()));
            Store.GroupImg img = store.addGroupImg(groupId, "upload/get?fodler=group&fileName=" + name,
                    p.has("targetUrl") ? p.get("targetUrl").getAsString() : "", p.get("targetType").getAsInt(),
                    p.has("groupBuyingId") ? p.get("groupBuyingId").getAsString() : "");
            img.filename = name;
        }

        server.route("/im/group/getGroupInfo", r -> {
            Store.User u = r.requireUser();
            Store.Group g = r.store.group(r.param("groupId"));
            if (g == null) {
                throw new ApiError(-1, "群不存在");
            }
            Store.Member me = g.members.get(u.accid);
            JsonObject o = new JsonObject();
            o.addProperty("groupId", g.id);
            o.addProperty("name", g.name);
            o.addProperty("intro", g.intro);
            o.addProperty("photoUrl", GroupService.url(r, g.photoUrl));
            o.addProperty("ownerId", g.ownerId);
            o.addProperty("ownerName", r.store.nick(g.ownerId));
            o.addProperty("masterId", g.ownerId);
            o.addProperty("memberCnt", g.members.size());
            o.addProperty("redCnt", r.store.redCount(g.id, u.accid));
            o.addProperty("hasRed", r.store.redCount(g.id, u.accid) > 0);
            o.addProperty("lat", g.lat);
            o.addProperty("lng", g.lng);
            o.addProperty("isDefault", false);
            o.addProperty("isJoined", me != null);
            o.addProperty("hasJoined", me != null ? 1 : 0);
            o.addProperty("ownNickName", me == null || me.nickname.isEmpty() ? r.store.nick(u.accid) : me.nickname);
            o.addProperty("disturb", me == null ? 2 : me.disturb);
            o.addProperty("isValidationJoin", g.isValidationJoin);
            o.addProperty("visibleRange", g.visibleRange);
            o.addProperty("region", g.region);
            o.addProperty("groupType", g.groupType);
            Store.GroupAward award = r.store.groupAward(g.id);
            o.addProperty("openAward", award.openAward);
            o.addProperty("amount", r.store.awardPool(g.id));
            o.addProperty("minAmount", award.minAmount);
            o.addProperty("maxAmount", award.maxAmount);
            o.addProperty("personalCodeUrl", GroupService.url(r, "download.html?type=2&groupid=" + g.id));
            o.addProperty("qr", GroupService.url(r, "download.html?type=2&groupid=" + g.id));
            JsonArray users = GroupService.users(r, g);
            o.add("users", users);
            o.add("imUsers", users);
            JsonArray imgs = new JsonArray();
            for (Store.GroupImg i : r.store.album(g.id)) {
                JsonObject img = BackendServer.GSON.toJsonTree(i).getAsJsonObject();
                img.addProperty("imgUrl", GroupService.url(r, i.imgUrl));
                img.addProperty("targetUrl", GroupService.url(r, i.targetUrl));
                imgs.add(img);
            }
            o.add("groupImgs", imgs);
            o.add("listExContent", GroupAdminService.exContents(server, award));
            JsonObject ext = new JsonObject();
            ext.addProperty("wxTeamMarket", false);
            ext.addProperty("shopRed", false);
            for (JsonElement e : r.store.section("groupExt")) {
                JsonObject x = e.getAsJsonObject();
                if (x.has("groupId") && x.get("groupId").getAsString().equals(g.id)) {
                    ext.add("wxTeamMarket", x.get("wxTeamMarket"));
                    ext.add("shopRed", x.get("shopRed"));
                }
            }
            o.add("ext", ext);
            return o;
        });
    }
}
