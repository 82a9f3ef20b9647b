/*
 * Backend stand-in, activities area: the activities tab's list (activity/portal: the seed's "activities" that are
 * running now, each with a picture that the server makes and keeps as an uploaded file and a page on this server),
 * the log of taps on them (adv/addActivityRecord, kept with where the app said it was), and the invitation prompt
 * (/activity/prejoin/get: an activity someone invited this user to, from the seed's "prejoins", offered once).
 */
package com.belvezo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;

class ActivityService implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        for (JsonElement e : server.getStore().section("activities")) {
            JsonObject a = e.getAsJsonObject();
            server.getStore().putFile("activity", a.get("id").getAsString() + ".png",
                    AppService.png(720, 300, a.get("color").getAsInt()));
        }
        server.route("/activity/portal", r -> {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
            JsonArray list = new JsonArray();
            for (JsonElement e : r.store.section("activities")) {
                JsonObject a = e.getAsJsonObject();
                if (now.compareTo(a.get("beginTime").getAsString()) < 0 || now.compareTo(a.get("endTime").getAsString()) > 0) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", a.get("id").getAsString());
                o.addProperty("pic", server.getBaseUrl() + "upload/get?fodler=activity&fileName=" + a.get("id").getAsString() + ".png");
                o.addProperty("url", server.getBaseUrl() + a.get("page").getAsString());
                o.addProperty("target", a.get("target").getAsString());
                o.addProperty("beginTime", a.get("beginTime").getAsString());
                o.addProperty("endTime", a.get("endTime").getAsString());
                list.add(o);
            }
            return list;
        });
        server.route("/adv/addActivityRecord", r -> {
            Store.ActivityClick click = new Store.ActivityClick();
            click.activityId = r.param("advId");
            click.accid = r.requireUser().accid;
            click.time = System.currentTimeMillis();
            click.lng = r.header("LNG");
            click.lat = r.header("LAT");
            click.city = r.header("CITY") == null ? null : URLDecoder.decode(r.header("CITY"), "UTF-8");
            click.district = r.header("DISTRICT") == null ? null : URLDecoder.decode(r.header("DISTRICT"), "UTF-8");
            r.store.activityClicks.add(click);
            return new JsonObject();
        });
        server.route("/activity/prejoin/get", r -> {
            String accid = r.requireUser().accid;
            for (JsonElement e : r.store.section("prejoins")) {
                JsonObject p = e.getAsJsonObject();
                if (accid.equals(p.get("accid").getAsString()) && r.store.prejoinsShown.add(accid + " " + p.get("activityId").getAsString())) {
                    JsonObject o = p.deepCopy();
                    o.addProperty("targetUrl", server.getBaseUrl() + p.get("page").getAsString());
                    return o;
                }
            }
            return null;
        });
    }
}
