/*
 * Backend stand-in, groups area: finding and joining groups (IM teams). The group cards, the nearby-groups map and
 * the red-packet-groups map list the groups near the caller's point (seed groups and those users create), the hot
 * groups list every group by size, the recommended group is the one of the caller's neighbourhood (seed section
 * "recommendGroups", found by the LNG/LAT headers the app sends), a join makes the user a member of the IM team or,
 * when the group asks for approval, leaves a waiting request for its owner. Red envelope counts are what the red
 * envelope areas report through Store.redCount (0 while they keep none). Rich people nearby are the seed's
 * "richmen". Seed groups get plain pictures of the colours in the seed's "groupPhotos", served as uploaded files.
 */
package com.belvezo.server;

import com.belvezo.server.BackendServer.ApiError;
import com.belvezo.server.BackendServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class GroupService implements BackendServer.Area {
    static final String WAITING = "已提交申请，请等待群主审核";

    @Override
    public void register(BackendServer server) {
        Store store = server.getStore();
        for (JsonElement e : store.section("groupPhotos")) {
            JsonObject p = e.getAsJsonObject();
            Store.Group g = store.group(p.get("groupId").getAsString());
            String name = g.id + ".png";
            store.putFile("group", name, AppService.png(120, 120, p.get("color").getAsInt()));
            g.photoUrl = "upload/get?fodler=group&fileName=" + name;
        }
        server.route("/im/group/cardGroup", r -> {
            Store.User u = r.requireUser();
            JsonArray a = new JsonArray();
            for (Store.Group g : near(r, r.doubleParam("lat", 0), r.doubleParam("lng", 0), r.param("city"))) {
                JsonObject o = new JsonObject();
                o.addProperty("groupId", g.id);
                o.addProperty("name", g.name);
                o.addProperty("photoUrl", url(r, g.photoUrl));
                o.addProperty("ownerName", r.store.nick(g.ownerId));
                o.addProperty("isJoined", g.members.containsKey(u.accid));
                o.addProperty("redCount", r.store.redCount(g.id, u.accid));
                a.add(o);
            }
            return a;
        });
        server.route("/im/group/lbsGroup", r -> {
            Store.User u = r.requireUser();
            JsonArray a = new JsonArray();
            for (Store.Group g : near(r, r.doubleParam("lat", 0), r.doubleParam("lng", 0), r.param("city"))) {
                JsonObject o = new JsonObject();
                o.addProperty("groupId", g.id);
                o.addProperty("name", g.name);
                o.addProperty("intro", g.intro);
                o.addProperty("photoUrl", url(r, g.photoUrl));
                o.addProperty("ownerId", g.ownerId);
                o.addProperty("ownerName", r.store.nick(g.ownerId));
                o.addProperty("masterId", g.ownerId);
                o.addProperty("memberCnt", String.valueOf(g.members.size()));
                o.addProperty("lat", g.lat);
                o.addProperty("lng", g.lng);
                o.addProperty("isJoined", g.members.containsKey(u.accid));
                o.addProperty("hasJoined", g.members.containsKey(u.accid) ? 1 : 0);
                o.addProperty("hasRed", r.store.redCount(g.id, u.accid) > 0);
                o.addProperty("visibleRange", g.visibleRange);
                a.add(o);
            }
            return a;
        });
        server.route("/im/group/radiusGroups", r -> {
            Store.User u = r.requireUser();
            double lat = r.doubleParam("lat", 0);
            double lng = r.doubleParam("lng", 0);
            int range = r.store.seed().getAsJsonObject("system").get("lbsRedEnvelopeRange").getAsInt();
            JsonArray a = new JsonArray();
            for (Store.Group g : r.store.groups.values()) {
                if (distance(lat, lng, g.lat, g.lng) > range) {
                    continue;
                }
                int reds = r.store.redCount(g.id, u.accid);
                JsonObject o = new JsonObject();
                o.addProperty("groupId", g.id);
                o.addProperty("name", g.name);
                o.addProperty("intro", g.intro);
                o.addProperty("photoUrl", url(r, g.photoUrl));
                o.addProperty("memberCnt", g.members.size());
                o.addProperty("redCnt", reds);
                o.addProperty("lat", g.lat);
                o.addProperty("lng", g.lng);
                o.addProperty("isJoined", g.members.containsKey(u.accid));
                o.addProperty("hasRed", reds > 0);
                a.add(o);
            }
            return a;
        });
        server.route("/group-red-count/group-red-count-byid", r -> {
            Store.User u = r.requireUser();
            JsonArray a = new JsonArray();
            for (JsonElement id : r.arrayParam("listGroupId")) {
                if (r.store.group(id.getAsString()) != null) {
                    a.add(count(r.store, id.getAsString(), u.accid));
                }
            }
            return a;
        });
        server.route("/group-red-count/all-group-red-count", r -> {
            Store.User u = r.requireUser();
            JsonArray a = new JsonArray();
            for (Store.Group g : r.store.groups.values()) {
                a.add(count(r.store, g.id, u.accid));
            }
            return a;
        });
        server.route("/im/group/recommend", r -> {
            Store.User u = r.requireUser();
            List<Store.Group> hot = new ArrayList<>(r.store.groups.values());
            hot.sort(Comparator.comparingInt((Store.Group g) -> -g.members.size()));
            JsonArray a = new JsonArray();
            for (Store.Group g : hot) {
                JsonObject o = new JsonObject();
                o.addProperty("groupId", g.id);
                o.addProperty("name", g.name);
                o.addProperty("photoUrl", url(r, g.photoUrl));
                o.addProperty("intro", g.intro);
                o.addProperty("isJoined", g.members.containsKey(u.accid) ? 1 : 0);
                o.addProperty("memberCnt", g.members.size());
                o.addProperty("redCount", r.store.redCount(g.id, u.accid));
                a.add(o);
            }
            return a;
        });
        server.route("/gb/group/getRecommendGroup", r -> {
            Store.User u = r.requireUser();
            String lat = r.header("LAT");
            String lng = r.header("LNG");
            if (lat == null || lng == null) {
                return null;
            }
            for (JsonElement e : r.store.section("recommendGroups")) {
                JsonObject rec = e.getAsJsonObject();
                Store.Group g = r.store.group(rec.get("groupId").getAsString());
                if (g != null && distance(Double.parseDouble(lat), Double.parseDouble(lng),
                        rec.get("lat").getAsDouble(), rec.get("lng").getAsDouble()) <= rec.get("range").getAsDouble()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("inGroup", g.members.containsKey(u.accid));
                    o.addProperty("groupId", g.id);
                    return o;
                }
            }
            return null;
        });
        server.route("/im/group/join", r -> {
            Store.User u = r.requireUser();
            Store.Group g = group(r);
            JsonObject o = new JsonObject();
            o.addProperty("groupId", g.id);
            o.addProperty("name", g.name);
            if (!g.members.containsKey(u.accid) && r.store.joinNeedsApproval(g.id)) {
                r.store.applyToJoin(g.id, u.accid);
                o.addProperty("validate", WAITING);
                return o;
            }
            r.store.addMember(g.id, u.accid);
            o.add("members", users(r, g));
            return o;
        });
        server.route("/im/group/applyGroup", r -> {
            Store.User u = r.requireUser();
            Store.Group g = group(r);
            return g.members.containsKey(u.accid) || r.store.waitingApply(g.id, u.accid) != null;
        });
        server.route("/im/group/getUsers", r -> {
            r.requireUser();
            Store.Group g = group(r);
            JsonObject o = new JsonObject();
            o.addProperty("name", g.name);
            o.addProperty("intro", g.intro);
            o.addProperty("photoUrl", url(r, g.photoUrl));
            o.addProperty("ownerId", g.ownerId);
            o.addProperty("qr", url(r, "download.html?type=2&groupid=" + g.id));
            o.addProperty("isDefault", false);
            o.addProperty("isValidationJoin", g.isValidationJoin);
            o.add("users", users(r, g));
            return o;
        });
        server.route("/richman/list", r -> {
            r.requireUser();
            double lat = r.doubleParam("lat", 0);
            double lng = r.doubleParam("lng", 0);
            int range = r.store.seed().getAsJsonObject("system").get("radarScanRange").getAsInt();
            List<JsonObject> rich = new ArrayList<>();
            for (JsonElement e : r.store.section("richmen")) {
                JsonObject man = e.getAsJsonObject();
                Store.User u = r.store.user(man.get("accid").getAsString());
                double d = distance(lat, lng, man.get("lat").getAsDouble(), man.get("lng").getAsDouble());
                if (u == null || d > range) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("nickName", r.store.nick(u.accid));
                o.addProperty("pic", url(r, u.photoUrl));
                o.addProperty("totalRedEnvelopeAmount", man.get("totalRedEnvelopeAmount").getAsDouble());
                o.addProperty("distance", (double) Math.round(d));
                o.addProperty("groupId", man.get("groupId").getAsString());
                rich.add(o);
            }
            rich.sort(Comparator.comparingDouble((JsonObject o) -> -o.get("totalRedEnvelopeAmount").getAsDouble()));
            int page = Math.max(1, r.intParam("pageIndex", 1));
            return BackendServer.array(rich.subList(Math.min(rich.size(), (page - 1) * 20), Math.min(rich.size(), page * 20)));
        });
    }

    /** The group the request's groupId names; status -1 when there is none. */
    private static Store.Group group(Request r) throws ApiError {
        Store.Group g = r.store.group(r.param("groupId"));
        if (g == null) {
            throw new ApiError(-1, "群不存在");
        }
        return g;
    }

    /**
     * The groups that can be seen at a point, nearest first: within their visible range in metres, or (ranges 1 to 4,
     * region levels) when the caller's place ("province city district") lies in the group's region.
     */
    private static List<Store.Group> near(Request r, double lat, double lng, String place) {
        List<Store.Group> l = new ArrayList<>();
        for (Store.Group g : r.store.groups.values()) {
            boolean seen = g.visibleRange > 4 ? distance(lat, lng, g.lat, g.lng) <= g.visibleRange
                    : !g.region.isEmpty() && place != null && place.startsWith(g.region);
            if (seen) {
                l.add(g);
            }
        }
        l.sort(Comparator.comparingDouble((Store.Group g) -> distance(lat, lng, g.lat, g.lng)));
        return l;
    }

    private static JsonObject count(Store store, String groupId, String accid) {
        JsonObject o = new JsonObject();
        o.addProperty("group_id", groupId);
        o.addProperty("count", store.redCount(groupId, accid));
        return o;
    }

    /** The group's members as the app's IMUser / IMUserDto, owner first. */
    static JsonArray users(Request r, Store.Group g) {
        JsonArray a = new JsonArray();
        for (Store.Member m : g.members.values()) {
            Store.User u = r.store.user(m.accid);
            JsonObject o = new JsonObject();
            o.addProperty("userId", m.accid);
            o.addProperty("accid", m.accid);
            o.addProperty("name", m.nickname.isEmpty() ? r.store.nick(m.accid) : m.nickname);
            o.addProperty("photoUrl", u == null ? "" : url(r, u.photoUrl));
            o.addProperty("sex", u == null ? 0 : Integer.parseInt(u.sex));
            o.addProperty("sign", u == null ? "" : u.sign);
            o.addProperty("isDelete", false);
            o.addProperty("disturb", m.disturb);
            o.addProperty("inBlacklist", m.inBlacklist ? 1 : 0);
            o.addProperty("banned", m.mute ? 1 : 0);
            o.addProperty("selected", false);
            a.add(o);
        }
        return a;
    }

    /** A URL the app can load: a path on this server (the seed's pictures) made absolute with the Host it was asked at. */
    static String url(Request r, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path == null ? "" : path;
        }
        return "http://" + r.header("Host") + "/" + path;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
