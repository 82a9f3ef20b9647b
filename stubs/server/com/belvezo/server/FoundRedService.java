/*
 * Backend stand-in, a group's found red packets (TeamFoundRedActivity): /search-red/ungrab lists, page by page, the
 * red envelopes of the group that the caller can still grab (every type but the shop's, newest first), then the found
 * goods (seed section "foundGoods", those of the group or of no group: a text with its link, and a plain picture of the
 * colour given, sent as Base64 bytes as the screen reads it), leaving out what the caller marked not interested
 * (/search-red/lost-interest). The screen reads no status: an unknown group lists nothing.
 */
package com.belvezo.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class FoundRedService implements BackendServer.Area {
    private static final int PAGE = 5;

    @Override
    public void register(BackendServer server) {
        server.route("/search-red/ungrab", r -> {
            Store.User u = r.requireUser();
            Store.Group g = r.store.group(r.param("groupId"));
            Set<String> lost = r.store.lostInterest.getOrDefault(u.accid, new HashSet<>());
            List<JsonObject> rows = new ArrayList<>();
            List<Store.Envelope> newest = new ArrayList<>(r.store.envelopes.values());
            Collections.reverse(newest);
            for (Store.Envelope e : newest) {
                if (g == null || !e.groupId.equals(g.id) || e.type == RedEnvelopeService.SHOP || !e.open()
                        || e.grabOf(u.accid) != null || !(e.canGrab.isEmpty() || e.canGrab.contains(u.accid)) || lost.contains(e.id)) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("type", e.type);
                o.addProperty("redEnvelopeId", e.id);
                o.addProperty("fromAccount", e.sender);
                o.addProperty("content", e.shortDescribe.isEmpty() ? r.store.nick(e.sender) + "的红包" : e.shortDescribe);
                Store.User sender = r.store.user(e.sender);
                o.addProperty("pic", !e.pic1.isEmpty() ? (e.pic1.contains("/") ? GroupService.url(r, e.pic1)
                        : RedEnvelopeService.picture(server, e.pic1)) : sender == null ? "" : GroupService.url(r, sender.photoUrl));
                o.addProperty("timeTag", ago(e.paidTime));
                o.addProperty("state", 1);
                rows.add(o);
            }
            for (JsonElement e : r.store.section("foundGoods")) {
                JsonObject goods = e.getAsJsonObject();
                if (g == null || !goods.has("id") || goods.has("groupId") && !goods.get("groupId").getAsString().equals(g.id)
                        || lost.contains(goods.get("id").getAsString())) {
                    continue;
                }
                String link = GroupService.url(r, goods.get("link").getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("type", 0);
                o.addProperty("redEnvelopeId", goods.get("id").getAsString());
                o.addProperty("content", goods.get("text").getAsString() + " " + link);
                o.addProperty("pic", Base64.getEncoder().encodeToString(AppService.png(320, 180, goods.get("color").getAsInt())));
                o.addProperty("productUrl", link);
                o.addProperty("timeTag", "");
                rows.add(o);
            }
            int size = r.intParam("pageSize", PAGE) > 0 ? r.intParam("pageSize", PAGE) : PAGE;
            int from = Math.min(rows.size(), (Math.max(1, r.intParam("pageNumber", 1)) - 1) * size);
            return BackendServer.array(rows.subList(from, Math.min(rows.size(), from + size)));
        });
        server.route("/search-red/lost-interest", r -> {
            Store.User u = r.requireUser();
            if (r.param("goodsId") != null) {
                r.store.lostInterest.computeIfAbsent(u.accid, k -> new HashSet<>()).add(r.param("goodsId"));
            }
            return null;
        });
    }

    /** How long ago, as the list shows it. */
    private static String ago(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        return new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date(time));
    }
}
