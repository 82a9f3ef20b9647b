/*
 * Backend stand-in, profile area: a user's home page data (/home/homepage), read by the me tab, the profile and
 * settings screens, the QR card and other users' home pages.
 */
package com.belvezo.server;

import com.belvezo.server.BackendServer.ApiError;
import com.google.gson.JsonObject;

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
    }
}
