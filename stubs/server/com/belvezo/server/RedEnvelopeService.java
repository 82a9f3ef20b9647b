/*
 * Backend stand-in, red envelopes outside the chat: the send form's limits (/sendredenvelope/setting, seed sections
 * "system" and "redEnvelopeSetting") and the groups it may name (/im/group/getCreateGroups); location red envelopes
 * (/sendredenvelope/lbs, the radar /radar/list, /grabRedEnvelope/getGrabRedNumber, detail and grab); shop red envelopes
 * (/sendredenvelope/shop, /grabRedEnvelope/shopRedGeneral, shopRedGrab, a group's list and my lists, and the redeem
 * code that the shop scans); a group red envelope's state for the caller (/grabRedEnvelope/groupGeneral, shared with
 * the chat's red packets; the platform's ad where the group set no sponsor content); ad records and the captcha's
 * picture. Envelopes, grabs and the random split are the Store's (createEnvelope, grab, redeem); paying an envelope's
 * order activates it (whenConfirmed). The radar also
 * finds the seed's envelopes near the start point (seed section "lbsRedEnvelopes", their pictures plain images).
 */
package com.belvezo.server;

import com.belvezo.server.BackendServer.ApiError;
import com.belvezo.server.BackendServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class RedEnvelopeService implements BackendServer.Area {
    static final int LBS = 1;
    static final int SHOP = 4;
    private static final int DAY = 24 * 3600 * 1000;

    @Override
    public void register(BackendServer server) {
        Store store = server.getStore();
        for (int type : new int[]{1, 3, 4, 10, 100, 101, 102}) {
            store.whenConfirmed(type, o -> store.activate(o.paysFor));
        }
        store.countRedEnvelopesWith((groupId, accid) -> store.grabbable(groupId, accid));
        store.putFile("adv", "captcha.png", AppService.png(320, 160, 0x6FA8DC));
        for (JsonElement e : store.section("lbsRedEnvelopes")) {
            JsonObject o = e.getAsJsonObject();
            Store.Envelope env = store.createEnvelope(o.get("sender").getAsString(), LBS, o.get("total").getAsBigDecimal(),
                    null, o.get("number").getAsInt(), o.get("groupId").getAsString());
            env.lat = o.get("lat").getAsDouble();
            env.lng = o.get("lng").getAsDouble();
            env.shortDescribe = o.get("shortDescribe").getAsString();
            env.linkUrl = o.get("linkUrl").getAsString();
            env.pic1 = env.id + ".png";
            store.putFile("redenvelope", env.pic1, AppService.png(320, 320, o.get("color").getAsInt()));
            store.activate(env.id);
        }

        server.route("/sendredenvelope/setting", r -> {
            JsonObject system = r.store.seed().getAsJsonObject("system");
            JsonObject o = new JsonObject();
            o.add("avgAmountLimit", r.store.seed().getAsJsonObject("redEnvelopeSetting").get("avgAmountLimit"));
            o.add("descriptionLength", r.store.seed().getAsJsonObject("redEnvelopeSetting").get("descriptionLength"));
            o.add("amountLimit", system.get("minRedEnvelopeAmount"));
            o.add("minNumberLimit", system.get("minSplitNumber"));
            o.add("maxNumberLimit", system.get("maxSplitNumber"));
            return o;
        });
        server.route("/im/group/getCreateGroups", r -> {
            Store.User u = r.requireUser();
            JsonArray a = new JsonArray();
            for (Store.Group g : r.store.groupsOf(u.accid)) {
                if (g.ownerId.equals(u.accid)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("groupId", g.id);
                    o.addProperty("name", g.name);
                    o.addProperty("intro", g.intro);
                    o.addProperty("photoUrl", GroupService.url(r, g.photoUrl));
                    o.addProperty("ownerId", g.ownerId);
                    o.addProperty("memberCnt", g.members.size());
                    a.add(o);
                }
            }
            return a;
        });
        server.route("/sendredenvelope/lbs", this::sendLbs);
        server.route("/sendredenvelope/shop", this::sendShop);
        server.route("/radar/list", r -> {
            Store.User u = r.requireUser();
            JsonObject system = r.store.seed().getAsJsonObject("system");
            if (r.store.usedToday("radar", u.accid) >= system.get("defaultRedRadarNumber").getAsInt()) {
                throw new ApiError(1, "今天的红包雷达次数已用完");
            }
            int radar = system.get("defaultRedRadarNumber").getAsInt() - r.store.useToday("radar", u.accid);
            double lat = r.doubleParam("lat", 0);
            double lng = r.doubleParam("lng", 0);
            int range = system.get("radarScanRange").getAsInt();
            JsonArray list = new JsonArray();
            java.util.List<Store.Envelope> near = new java.util.ArrayList<>(r.store.envelopes.values());
            near.sort(java.util.Comparator.comparingDouble(e -> GroupService.distance(lat, lng, e.lat, e.lng)));
            for (Store.Envelope e : near) {
                if (e.type == LBS && e.open() && !e.sender.equals(u.accid) && e.grabOf(u.accid) == null
                        && GroupService.distance(lat, lng, e.lat, e.lng) <= range && list.size() < r.intParam("pageSize", 100)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", e.id);
                    o.addProperty("groupId", e.groupId);
                    o.addProperty("nickname", r.store.nick(e.sender));
                    o.addProperty("photoUrl", photo(r, e.sender));
                    o.addProperty("actualAmount", e.total);
                    o.addProperty("number", e.number);
                    o.addProperty("redCount", e.groupId.isEmpty() ? 0 : r.store.grabbable(e.groupId, u.accid));
                    list.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("radarNum", radar);
            o.addProperty("bound", range);
            o.addProperty("showNum", list.size());
            o.addProperty("redEnvelopeCount", list.size());
            o.add("redEnvelope", list);
            return o;
        });
        server.route("/grabRedEnvelope/getGrabRedNumber", r ->
                setting(r, "grabTimesPerDay") - r.store.usedToday("grab", r.requireUser().accid));
        server.route("/grabRedEnvelope/detail", r -> {
            Store.User u = r.requireUser();
            Store.Envelope e = lbs(r);
            JsonObject o = new JsonObject();
            o.addProperty("id", e.id);
            o.addProperty("advDesc", "");
            o.addProperty("nickname", r.store.nick(e.sender));
            o.addProperty("photoUrl", photo(r, e.sender));
            o.addProperty("pic1", picture(server, e.pic1));
            o.addProperty("linkUrl", e.linkUrl);
            o.addProperty("shortDescribe", e.shortDescribe);
            o.addProperty("loadRedTime", setting(r, "loadRedTime"));
            o.addProperty("schemesType", 0);
            String refused = refusal(r, e, u);
            return refused == null ? o : BackendServer.envelope(1, refused, o);
        });
        server.route("/grabRedEnvelope/grabRed", r -> {
            Store.User u = r.requireUser();
            Store.Envelope e = lbs(r);
            String refused = refusal(r, e, u);
            if (refused != null) {
                throw new ApiError(1, refused);
            }
            Store.Grab g = r.store.grab(e.id, u.accid);
            r.store.useToday("grab", u.accid);
            JsonObject o = new JsonObject();
            o.addProperty("grabAmount", g.amount);
            o.addProperty("grabRed", "success");
            o.addProperty("linkUrl", e.linkUrl);
            o.addProperty("presentPic1", "");
            o.addProperty("presentType", 0);
            return o;
        });
        server.route("/adv/addRecord", r -> {
            Store.AdvRecord a = new Store.AdvRecord();
            a.accid = r.requireUser().accid;
            a.id = r.param("id");
            a.advId = r.param("advId");
            a.city = r.param("city");
            a.time = System.currentTimeMillis();
            r.store.advRecords.add(a);
            return null;
        });
        server.route("/adv/getValidatePic", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("advPic", server.getBaseUrl() + "upload/get?fodler=adv&fileName=captcha.png");
            return o;
        });
        server.route("/grabRedEnvelope/shopRedGeneral", r -> {
            Store.User u = r.requireUser();
            Store.Envelope e = shop(r, r.param("id"));
            JsonObject o = shopItem(server, r, e, u.accid);
            for (String key : new String[]{"shopName", "shopDescription", "shopAddress", "shopTel", "shopOpenTime", "shopCloseTime"}) {
                o.add(key, e.extra.get(key));
            }
            Store.Grab mine = e.grabOf(u.accid);
            o.addProperty("id", e.id);
            o.addProperty("userId", e.sender);
            o.addProperty("type", e.type);
            o.addProperty("pic1", o.get("photoUrl").getAsString());
            o.addProperty("amount", e.amount);
            o.addProperty("actualAmount", e.total);
            o.addProperty("number", e.number);
            o.addProperty("shopStatus", o.get("myStatus").getAsInt());
            o.addProperty("hasGot", mine != null);
            o.addProperty("codeUrl", mine == null ? "" : "/shopredenvelope/consume?type=3&grabId=" + mine.id);
            o.addProperty("state", e.state);
            o.addProperty("location", e.location);
            o.addProperty("createTime", time(e.createTime));
            JsonArray records = new JsonArray();
            for (Store.Grab g : e.grabs) {
                JsonObject rec = new JsonObject();
                rec.addProperty("id", g.id);
                rec.addProperty("nickname", r.store.nick(g.accid));
                rec.addProperty("photoUrl", photo(r, g.accid));
                rec.addProperty("grabAmount", g.amount);
                rec.addProperty("grabTime", time(g.time));
                rec.addProperty("status", g.status);
                records.add(rec);
            }
            o.add("redRecord", records);
            return o;
        });
        server.route("/grabRedEnvelope/shopRedGrab", r -> {
            Store.User u = r.requireUser();
            Store.Envelope e = shop(r, r.param("id"));
            if (e.sender.equals(u.accid)) {
                throw new ApiError(1, "不能领取自己发布的红包");
            }
            if (e.grabOf(u.accid) == null && shopTimesLeft(r, u) <= 0) {
                throw new ApiError(1, "今天的到店红包次数已用完");
            }
            if (today().compareTo(e.extra.get("beginDate").getAsString()) < 0) {
                throw new ApiError(1, "红包还未生效");
            }
            Store.Grab g = r.store.grab(e.id, u.accid);
            r.store.useToday("shopGrab", u.accid);
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("redEnvelopeId", e.id);
            o.addProperty("userId", u.accid);
            o.addProperty("grabAmount", g.amount);
            o.addProperty("grabTime", time(g.time));
            o.addProperty("status", g.status);
            return o;
        });
        server.route("/shopredenvelope/consume", r -> {
            Store.User u = r.requireUser();
            Store.Grab g = r.store.grabById(r.param("grabId"));
            JsonObject o = new JsonObject();
            try {
                r.store.redeem(r.param("grabId"), u.accid);
                o.addProperty("grabRed", "success");
                o.addProperty("msg", "红包已发放到领取人的零钱");
            } catch (ApiError refused) {
                o.addProperty("grabRed", "fail");
                o.addProperty("msg", refused.getMessage());
            }
            if (g != null) {
                Store.Envelope e = r.store.envelope(g.envelopeId);
                o.addProperty("name", e.shortDescribe);
                o.addProperty("pic", picture(server, e.pic1));
                o.addProperty("amount", g.amount.toPlainString());
            }
            return o;
        });
        server.route("/shopredenvelope/list", r -> {
            Store.User u = r.requireUser();
            Store.Group g = r.store.group(r.param("groupId"));
            if (g == null) {
                throw new ApiError(-1, "群不存在");
            }
            JsonArray list = new JsonArray();
            for (Store.Envelope e : r.store.envelopes.values()) {
                if (e.type == SHOP && e.state > 1 && (e.open() || e.grabOf(u.accid) != null) && seenFrom(e, g)) {
                    list.add(shopItem(server, r, e, u.accid));
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("remainTimes", shopTimesLeft(r, u));
            o.add("list", list);
            return o;
        });
        server.route("/shopredenvelope/myRedEnv", r -> {
            Store.User u = r.requireUser();
            boolean sent = r.intParam("type", 2) == 1;
            JsonArray list = new JsonArray();
            for (Store.Envelope e : r.store.envelopes.values()) {
                Store.Grab mine = e.grabOf(u.accid);
                if (e.type == SHOP && e.state > 1 && (sent ? e.sender.equals(u.accid) : mine != null)) {
                    JsonObject o = shopItem(server, r, e, u.accid);
                    o.addProperty("userId", u.accid);
                    if (!sent) {
                        o.addProperty("grabAmount", mine.amount);
                        o.addProperty("grabTime", time(mine.time));
                        o.addProperty("consumeTime", mine.status == 2 ? time(mine.usedTime) : "");
                    }
                    list.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("remainTimes", shopTimesLeft(r, u));
            o.add(sent ? "mySentList" : "myGrabedList", list);
            return o;
        });
        server.route("/grabRedEnvelope/groupGeneral", r -> {
            Store.User u = r.requireUser();
            Store.Envelope e = r.store.envelope(r.param("id"));
            Store.Group g = e == null ? null : r.store.group(e.groupId);
            if (g == null || e.state == 1 || !e.groupId.equals(r.param("groupId"))) {
                throw new ApiError(1, "红包不存在");
            }
            Store.Grab mine = e.grabOf(u.accid);
            Store.Grab best = e.best();
            JsonObject o = new JsonObject();
            o.addProperty("id", e.id);
            o.addProperty("groupId", g.id);
            o.addProperty("groupName", g.name);
            o.addProperty("groupType", e.type);
            o.addProperty("nickname", r.store.nick(e.sender));
            o.addProperty("photoUrl", photo(r, e.sender));
            Store.User sender = r.store.user(e.sender);
            o.addProperty("sex", sender == null ? 0 : Integer.parseInt(sender.sex));
            o.addProperty("amount", e.total);
            o.addProperty("maxAmount", best == null ? BigDecimal.ZERO : best.amount);
            if (mine != null) {
                o.addProperty("grabAmount", mine.amount);
            }
            o.addProperty("redOver", !e.open());
            o.addProperty("isOwner", g.ownerId.equals(u.accid));
            o.addProperty("hasBest", best == null ? "" : best.accid);
            o.addProperty("bestMsg", best == null ? "" : r.store.nick(best.accid) + "手气最佳");
            for (String key : new String[]{"question", "answerItem", "answerUrl", "productUrl", "codeUrl", "hasAnswer"}) {
                if (e.extra.has(key)) {
                    o.add(key, e.extra.get(key));
                }
            }
            o.addProperty("answerWrong", e.extra.has("answerWrong")
                    && e.extra.getAsJsonArray("answerWrong").toString().contains("\"" + u.accid + "\""));
            JsonArray ex = e.extra.has("listExContent") ? e.extra.getAsJsonArray("listExContent") : new JsonArray();
            boolean sponsored = ex.size() > 0;
            if (!sponsored) {   // no sponsor content: the page shows the amount beside the platform's own ad
                JsonObject ad = r.store.section("screenAdv").get(0).getAsJsonObject();
                JsonObject c = new JsonObject();
                c.add("id", ad.get("id"));
                c.addProperty("pic", server.getBaseUrl() + "upload/get?fodler=adv&fileName=" + ad.get("id").getAsString() + ".png");
                c.addProperty("linkUrl", server.getBaseUrl() + ad.get("link").getAsString());
                ex = new JsonArray();
                ex.add(c);
            }
            if (e.type == 103 || !sponsored) {
                o.addProperty("adv", true);
            }
            o.add("listExContent", ex);
            o.add("redRecordList", records(r, e));
            return o;
        });
    }

    /** The grabs of an envelope as the app's RedEnvelopeRecordDto list (best marked once every share is taken). */
    static JsonArray records(Request r, Store.Envelope e) {
        Store.Grab best = e.best();
        JsonArray a = new JsonArray();
        for (Store.Grab g : e.grabs) {
            Store.User u = r.store.user(g.accid);
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("nickname", r.store.nick(g.accid));
            o.addProperty("photoUrl", photo(r, g.accid));
            o.addProperty("sex", u == null ? 0 : Integer.parseInt(u.sex));
            o.addProperty("grabAmount", g.amount);
            o.addProperty("grabTime", time(g.time));
            o.addProperty("isBest", g == best);
            a.add(o);
        }
        return a;
    }

    /** A location envelope: status 1 when the sender wants the total at or above the limit, the shares in range ... */
    private Object sendLbs(Request r) throws ApiError {
        Store.User u = r.requireUser();
        JsonObject system = r.store.seed().getAsJsonObject("system");
        BigDecimal total = money(r, "amount");
        int number = r.intParam("number", 0);
        if (total.compareTo(system.get("minRedEnvelopeAmount").getAsBigDecimal()) < 0) {
            throw new ApiError(1, "红包总金额不能低于" + system.get("minRedEnvelopeAmount").getAsString() + "元");
        }
        if (number < system.get("minSplitNumber").getAsInt() || number > system.get("maxSplitNumber").getAsInt()) {
            throw new ApiError(1, "红包个数须在" + system.get("minSplitNumber").getAsInt() + "到" + system.get("maxSplitNumber").getAsInt() + "个之间");
        }
        if (total.compareTo(BigDecimal.valueOf(number, 2)) < 0) {
            throw new ApiError(1, "单个红包金额不能低于0.01元");
        }
        String groupId = r.param("groupId") == null ? "" : r.param("groupId");
        Store.Group g = r.store.group(groupId);
        if (!groupId.isEmpty() && (g == null || !g.ownerId.equals(u.accid))) {
            throw new ApiError(1, "只能指定自己创建的群");
        }
        Store.Envelope e = r.store.createEnvelope(u.accid, LBS, total, null, number, groupId);
        e.lat = r.doubleParam("lat", 0);
        e.lng = r.doubleParam("lng", 0);
        e.city = text(r, "city");
        e.location = text(r, "location");
        e.linkUrl = text(r, "linkUrl");
        e.pic1 = text(r, "pic1");
        e.shortDescribe = text(r, "shortDescribe");
        e.extra.addProperty("isGroupUseGrab", r.boolParam("isGroupUseGrab", false));
        e.extra.addProperty("grabIntervalDay", r.intParam("grabIntervalDay", 0));
        return order(r, e);
    }

    /** A shop envelope: singleAmount per share, paid with the rate on top; refused below the system's minimums. */
    private Object sendShop(Request r) throws ApiError {
        Store.User u = r.requireUser();
        JsonObject system = r.store.seed().getAsJsonObject("system");
        BigDecimal single = money(r, "singleAmount");
        int number = r.intParam("number", 0);
        if (single.compareTo(system.get("shopRedEnvSingleMinAmount").getAsBigDecimal()) < 0) {
            throw new ApiError(1, "单个红包金额不能小于" + system.get("shopRedEnvSingleMinAmount").getAsString() + "元");
        }
        if (number < system.get("shopRedEnvMinCountOneTime").getAsInt()) {
            throw new ApiError(1, "红包个数不能小于" + system.get("shopRedEnvMinCountOneTime").getAsInt() + "个");
        }
        for (String key : new String[]{"pic1", "shopName", "shopDescription", "shopAddress", "shortDescribe", "drawOption", "shopTel"}) {
            if (text(r, key).isEmpty()) {
                throw new ApiError(1, "请填写" + key);
            }
        }
        long begin;
        long end;
        try {
            begin = day().parse(r.param("beginDate")).getTime();
            end = day().parse(r.param("endDate")).getTime();
        } catch (ParseException | NullPointerException ex) {
            throw new ApiError(1, "有效期设置错误");
        }
        if (end < begin + (long) system.get("shopRedEnvMinValidDays").getAsInt() * DAY) {
            throw new ApiError(1, "红包有效期不能低于" + system.get("shopRedEnvMinValidDays").getAsInt() + "天");
        }
        BigDecimal total = single.multiply(BigDecimal.valueOf(number));
        BigDecimal amount = total.multiply(BigDecimal.valueOf(system.get("shopRedEnvRateBySend").getAsInt() + 100))
                .divide(BigDecimal.valueOf(100), 2, RoundingMode.DOWN);
        Store.Envelope e = r.store.createEnvelope(u.accid, SHOP, total, amount, number, "");
        e.singleAmount = single.setScale(2, RoundingMode.HALF_UP);
        e.lat = r.doubleParam("lat", 0);
        e.lng = r.doubleParam("lng", 0);
        e.city = text(r, "city");
        e.location = text(r, "location");
        e.pic1 = text(r, "pic1");
        e.shortDescribe = text(r, "shortDescribe");
        e.expireTime = end + DAY;
        for (String key : new String[]{"shopName", "shopDescription", "shopAddress", "shopTel", "shopOpenTime", "shopCloseTime",
                "drawOption", "beginDate", "endDate"}) {
            e.extra.addProperty(key, text(r, key));
        }
        e.extra.addProperty("visibleRange", r.intParam("visibleRange", 5000));
        return order(r, e);
    }

    /** The envelope's order: /sendredenvelope/*'s answer {id, orderId, amount, type}. */
    private static JsonObject order(Request r, Store.Envelope e) {
        Store.Order order = r.store.createOrder(e.sender, e.amount, e.type, e.id, e.groupId);
        order.city = e.city;
        e.orderId = order.id;
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("orderId", order.id);
        o.addProperty("amount", e.amount);
        o.addProperty("actualAmount", e.total);
        o.addProperty("type", e.type);
        return o;
    }

    /** Why the user may not grab the location envelope now, or null. */
    private static String refusal(Request r, Store.Envelope e, Store.User u) {
        Store.Group g = r.store.group(e.groupId);
        if (e.grabOf(u.accid) != null) {
            return "您已经抢过这个红包了";
        }
        if (!e.open()) {
            return e.state == 1 ? "红包未生效" : "红包已抢完";
        }
        if (e.extra.has("isGroupUseGrab") && e.extra.get("isGroupUseGrab").getAsBoolean() && g != null
                && !g.members.containsKey(u.accid)) {
            return "仅群成员可抢";
        }
        if (r.store.usedToday("grab", u.accid) >= setting(r, "grabTimesPerDay")) {
            return "今天的抢红包次数已用完";
        }
        return null;
    }

    private static Store.Envelope lbs(Request r) throws ApiError {
        Store.Envelope e = r.store.envelope(r.param("id"));
        if (e == null || e.type != LBS) {
            throw new ApiError(-1, "红包不存在");
        }
        return e;
    }

    private static Store.Envelope shop(Request r, String id) throws ApiError {
        Store.Envelope e = r.store.envelope(id);
        if (e == null || e.type != SHOP || e.state == 1) {
            throw new ApiError(-1, "红包不存在");
        }
        return e;
    }

    /** A shop envelope as the lists' items (ShopListData / Red_ShopData): myStatus is the caller's. */
    private static JsonObject shopItem(BackendServer server, Request r, Store.Envelope e, String accid) {
        JsonObject o = new JsonObject();
        String begin = e.extra.get("beginDate").getAsString();
        String end = e.extra.get("endDate").getAsString();
        o.addProperty("redEnvelopeId", e.id);
        o.addProperty("shortDescribe", e.shortDescribe);
        o.addProperty("drawOption", e.extra.get("drawOption").getAsString());
        o.addProperty("photoUrl", picture(server, e.pic1));
        o.addProperty("singleAmount", e.singleAmount.toPlainString());
        o.addProperty("receiveDateRange", begin + "至" + end);
        o.addProperty("beginDate", begin);
        o.addProperty("endDate", end);
        o.addProperty("city", e.city);
        o.addProperty("lat", e.lat);
        o.addProperty("lng", e.lng);
        o.addProperty("visibleRange", e.extra.get("visibleRange").getAsInt());
        Store.Grab mine = e.grabOf(accid);
        String today = today();
        int status;
        if (mine != null) {
            status = mine.status == 2 ? 2 : today.compareTo(end) > 0 ? 3 : today.equals(end) ? 8 : 1;
        } else if (today.compareTo(end) > 0) {
            status = 3;
        } else {
            status = today.compareTo(begin) < 0 ? 7 : e.open() ? 4 : 0;
        }
        o.addProperty("myStatus", status);
        return o;
    }

    /** Whether a group's members see a shop envelope: within its range of the group's place, or in its city or country. */
    private static boolean seenFrom(Store.Envelope e, Store.Group g) {
        int range = e.extra.get("visibleRange").getAsInt();
        if (range == 4) {
            return true;
        }
        if (range == 2) {
            String[] place = e.city.split(" ");
            return place.length > 1 && g.region.contains(place[1]);
        }
        return GroupService.distance(g.lat, g.lng, e.lat, e.lng) <= range;
    }

    private static int shopTimesLeft(Request r, Store.User u) {
        return Math.max(0, r.store.seed().getAsJsonObject("system").get("shopRedEnvGrabTimesPerUser").getAsInt()
                - r.store.usedToday("shopGrab", u.accid));
    }

    private static int setting(Request r, String key) {
        return r.store.seed().getAsJsonObject("redEnvelopeSetting").get(key).getAsInt();
    }

    private static BigDecimal money(Request r, String key) throws ApiError {
        try {
            BigDecimal m = new BigDecimal(r.param(key));
            if (m.signum() > 0 && m.stripTrailingZeros().scale() <= 2) {
                return m;
            }
        } catch (RuntimeException ignored) {
            // not a number
        }
        throw new ApiError(1, "金额有误");
    }

    private static String text(Request r, String key) {
        String s = r.param(key);
        return s == null ? "" : s;
    }

    /** An uploaded picture's file name (folder redenvelope) as a URL; "" for none. */
    static String picture(BackendServer server, String fileName) {
        return fileName == null || fileName.isEmpty() ? "" : server.getBaseUrl() + "upload/get?fodler=redenvelope&fileName=" + fileName;
    }

    private static String photo(Request r, String accid) {
        Store.User u = r.store.user(accid);
        return u == null ? "" : GroupService.url(r, u.photoUrl);
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static SimpleDateFormat day() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        return f;
    }

    private static String today() {
        return day().format(new Date());
    }
}
