/*
 * Backend stand-in, the WeChat-group market of a group's chat: the WeChat groups on sale in a group (seed section
 * "wxTeams", their pictures plain images of the colours given, served as uploaded files of the folder "market"), one
 * of them, ordering one (/market/order: an Order of type Store.MARKET at the item's price), paying the order by WeChat
 * Pay (/market/pay: the pay parameters; the order waits for WeChat, and no WeChat app here ever reports it paid), the
 * confirmation after paying (/market/pay/callback: refused while unpaid; once paid, the buyer's verification code and
 * the wallet's "入群服务费" record) and the order's receipt (/market/orderInfo/{id}).
 */
package com.belvezo.server;

import com.belvezo.server.BackendServer.ApiError;
import com.belvezo.server.BackendServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

class MarketService implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        Store store = server.getStore();
        for (JsonElement e : store.section("wxTeams")) {
            JsonObject item = e.getAsJsonObject();
            if (!item.has("id")) {
                continue;   // the section's comment
            }
            String id = item.get("id").getAsString();
            store.putFile("market", id + "-thumbnail.png", AppService.png(360, 200, item.get("thumbnail").getAsInt()));
            store.putFile("market", id + "-service.png", AppService.png(200, 200, item.get("service").getAsInt()));
            JsonArray images = item.getAsJsonArray("images");
            for (int i = 0; i < images.size(); i++) {
                store.putFile("market", id + "-" + i + ".png", AppService.png(160, 160, images.get(i).getAsInt()));
            }
        }
        store.whenConfirmed(Store.MARKET, o -> {
            store.marketVerify.put(o.id, "WXT" + o.id + UUID.randomUUID().toString().substring(0, 8).toUpperCase());
            store.record(o.owner, o.amount, "O", "入群服务费", o.id);
        });

        server.route("/market/wxTeam/list", r -> {
            r.requireUser();
            String name = r.param("name") == null ? "" : r.param("name").trim();
            JsonArray a = new JsonArray();
            for (JsonElement e : r.store.section("wxTeams")) {
                JsonObject item = e.getAsJsonObject();
                if (item.has("id") && item.get("groupId").getAsString().equals(r.param("groupId"))
                        && item.get("name").getAsString().contains(name)) {
                    JsonObject o = new JsonObject();
                    for (String key : new String[]{"id", "name", "memberCnt", "description", "price", "modifiedTime"}) {
                        o.add(key, item.get(key));
                    }
                    a.add(o);
                }
            }
            return a;
        });
        server.route("/market/wxTeam/{id}", r -> {
            r.requireUser();
            JsonObject item = item(r, r.pathParam("id"));
            JsonObject o = new JsonObject();
            for (String key : new String[]{"id", "name", "memberCnt", "description", "price"}) {
                o.add(key, item.get(key));
            }
            o.addProperty("thumbnail", file(server, item.get("id").getAsString() + "-thumbnail.png"));
            JsonArray images = new JsonArray();
            for (int i = 0; i < item.getAsJsonArray("images").size(); i++) {
                images.add(file(server, item.get("id").getAsString() + "-" + i + ".png"));
            }
            o.add("images", images);
            return o;
        });
        server.route("/market/order", r -> {
            Store.User u = r.requireUser();
            if (!"wxTeam".equals(r.param("type"))) {
                throw new ApiError(1, "不支持的商品");
            }
            JsonObject item = item(r, r.param("productId"));
            BigDecimal price = item.get("price").getAsBigDecimal();
            if (Math.abs(r.doubleParam("amount", -1) - price.doubleValue()) >= 0.005) {
                throw new ApiError(1, "商品价格已变动，请重新下单");
            }
            return r.store.createOrder(u.accid, price.setScale(2), Store.MARKET, item.get("id").getAsString(),
                    item.get("groupId").getAsString()).id;
        });
        server.route("/market/pay", r -> {
            Store.Order order = myOrder(r, r.param("orderId"));
            if (order.payState == 2) {
                throw new ApiError(1, "订单已支付");
            }
            if (!"1".equals(r.param("mode"))) {
                throw new ApiError(-1, "不支持的支付方式");
            }
            JsonObject wx = r.store.seed().getAsJsonObject("wxPay");
            order.payState = 1;
            order.payMode = 1;
            JsonObject o = new JsonObject();
            WalletService.wxPayParams(o, wx);
            o.addProperty("orderId", order.id);
            o.addProperty("orderTime", time(order.createTime));
            return o;
        });
        server.route("/market/pay/callback", r -> {
            Store.Order order = myOrder(r, r.param("orderId"));
            if (order.payState != 2) {
                throw new ApiError(1, "订单未支付");
            }
            r.store.confirmOrder(order);
            return null;
        });
        server.route("/market/orderInfo/{id}", r -> {
            Store.Order order = myOrder(r, r.pathParam("id"));
            JsonObject item = item(r, order.paysFor);
            String tradeId = "";
            for (Store.Trade t : r.store.trades(order.owner)) {
                if (order.id.equals(t.serialsNumber)) {
                    tradeId = t.id;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", order.id);
            o.addProperty("productName", item.get("name").getAsString());
            o.addProperty("createTime", time(order.createTime));
            o.addProperty("tradeId", tradeId);
            o.addProperty("payAmount", order.amount.doubleValue());
            o.addProperty("payMode", order.payMode);
            o.addProperty("state", order.confirmed ? "COMPLETE" : order.payState == 2 ? "PAID" : "UNPAID");
            o.addProperty("verify", r.store.marketVerify.getOrDefault(order.id, ""));
            o.addProperty("service", file(server, item.get("id").getAsString() + "-service.png"));
            o.addProperty("wxId", item.get("wxId").getAsString());
            return o;
        });
    }

    /** A WeChat group on sale; status -1 when there is none. */
    private static JsonObject item(Request r, String id) throws ApiError {
        for (JsonElement e : r.store.section("wxTeams")) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("id") && item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        throw new ApiError(-1, "商品不存在");
    }

    /** The caller's market order; status -1 for any other. */
    private static Store.Order myOrder(Request r, String id) throws ApiError {
        Store.User u = r.requireUser();
        Store.Order order = r.store.order(id);
        if (order == null || order.type != Store.MARKET || !order.owner.equals(u.accid)) {
            throw new ApiError(-1, "订单不存在");
        }
        return order;
    }

    private static String file(BackendServer server, String name) {
        return server.getBaseUrl() + "upload/get?fodler=market&fileName=" + name;
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }
}
