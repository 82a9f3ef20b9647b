/*
 * Backend stand-in, group buying area (money in fen): the seed's group-buyings (seed section "groupBuyings": products
 * with plain pictures served as uploaded files, pick-up points, and the group-buy bubble their group's owner posted in
 * the chat), the cart's order (/groupbuying/get, /groupbuying/order/confirm), paying it by WeChat Pay
 * (/groupbuying/order/pay gives the pay parameters; the order stays unpaid, as no WeChat app here ever reports it
 * paid, so /groupbuying/order/paycallback refuses it), my orders and their cancelling (/groupbuying/order/mygroupbuying,
 * /groupbuying/order/request-cancel), the pick-up code of a paid order (/gb/pickup/getPickUpCode: a path on this
 * server that the scanner posts back, /gb/pickup/order), and the hand-over at the pick-up point by its operator or
 * the group's owner (/gb/pickup/deliverConfirm, /gb/pickup/deliverException). State: Store.GroupBuying, GbOrder,
 * DeliverException.
 */
package com.belvezo.server;

import com.belvezo.server.BackendServer.ApiError;
import com.belvezo.server.BackendServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


class GroupBuyService implements BackendServer.Area {

    /** The path of a pick-up code: what the QR code holds and the scanner posts back (no "type": a pick-up). */
    static final String PICK_UP = "/gb/pickup/order";

    @Override
    public void register(BackendServer server) {
        Store store = server.getStore();
        for (JsonElement e : store.section("groupBuyings")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("groupBuyingId")) {
                seed(server, o);
            }
        }

        server.route("/groupbuying/get", r -> {
            r.requireUser();
            Store.GroupBuying gb = groupBuying(r);
            JsonObject o = new JsonObject();
            o.addProperty("groupBuyingId", gb.id);
            o.addProperty("groupBuyingName", gb.name);
            o.addProperty("groupId", gb.groupId);
            o.addProperty("state", gb.state);
            JsonArray products = new JsonArray();
            for (Store.Product p : gb.products) {
                products.add(product(r, p, 0));
            }
            o.add("listProductDto", products);
            return o;
        });
        server.route("/groupbuying/order/confirm", r -> {
            Store.User u = r.requireUser();
            Map<String, Integer> numbers = new LinkedHashMap<>();
            for (JsonElement e : r.arrayParam("listProductDto")) {
                JsonObject item = e.getAsJsonObject();
                if (!item.has("checked") || item.get("checked").getAsBoolean()) {
                    numbers.merge(item.get("id").getAsString(), item.get("number").getAsInt(), Integer::sum);
                }
            }
            Store.GbOrder order = r.store.confirmGbOrder(u.accid, r.param("groupBuyingId"), r.param("orderId"), numbers);
            Store.GroupBuying gb = r.store.groupBuying(order.groupBuyingId);
            JsonObject o = order(r, order);
            o.addProperty("purchaserId", u.accid);
            o.addProperty("deliverType", gb.deliverType);
            o.addProperty("delivery", gb.delivery);
            o.addProperty("payState", order.payState);
            JsonArray points = new JsonArray();
            for (Store.PickUpPoint p : gb.points) {
                JsonObject a = BackendServer.GSON.toJsonTree(p).getAsJsonObject();
                a.remove("operator");
                a.addProperty("buyingId", gb.id);
                a.addProperty("id", p.deliverId);
                points.add(a);
            }
            o.add("listDeliverAddress", points);
            return o;
        });
        server.route("/groupbuying/order/pay", r -> {
            Store.User u = r.requireUser();
            Store.GbOrder order = myOrder(r);
            if (order.orderState != 1) {
                throw new ApiError(1, order.orderState == 5 ? "订单已支付" : "订单不能支付");
            }
            if (r.store.groupBuying(order.groupBuyingId).point(String.valueOf(r.param("deliverId"))) == null) {
                throw new ApiError(1, "请选择取货点地址");
            }
            if (u.mobile == null) {
                throw new ApiError(1, "请先绑定手机号");
            }
            if (!"1".equals(r.param("payMode"))) {
                throw new ApiError(-1, "不支持的支付方式");
            }
            order.deliverId = r.param("deliverId");
            order.payState = 1;   // WeChat Pay asked; only WeChat's report could make it paid
            return wxPay(r.store.seed().getAsJsonObject("wxPay"), order);
        });
        server.route("/groupbuying/order/paycallback", r -> {
            if (myOrder(r).payState != 2) {
                throw new ApiError(-1, "订单未支付");
            }
            return new JsonObject();
        });
        server.route("/groupbuying/order/mygroupbuying", r -> {
            Store.User u = r.requireUser();
            List<Store.GbOrder> mine = new ArrayList<>();
            for (Store.GbOrder o : r.store.gbOrders.values()) {
                if (o.owner.equals(u.accid)) {
                    mine.add(o);
                }
            }
            Collections.reverse(mine);
            JsonArray out = new JsonArray();
            for (Store.GbOrder o : mine) {
                out.add(order(r, o));
            }
            return out;
        });
        server.route("/groupbuying/order/request-cancel", r -> {
            Store.GbOrder order = myOrder(r);
            if (order.orderState == 1) {
                order.orderState = 2;
            } else if (order.orderState == 5) {
                order.orderState = 3;   // paid: the refund is asked
            } else {
                throw new ApiError(1, "订单不能取消");
            }
            return null;
        });
        server.route("/gb/pickup/getPickUpCode", r -> {
            Store.User u = r.requireUser();
            Store.GbOrder order = myOrder(r);
            if (order.code == null) {
                throw new ApiError(-1, "订单未支付");
            }
            Store.GroupBuying gb = r.store.groupBuying(order.groupBuyingId);
            Store.PickUpPoint point = gb.point(order.deliverId);
            JsonObject o = new JsonObject();
            o.addProperty("orderId", order.id);
            o.addProperty("codeUrl", PICK_UP + "?orderId=" + order.id + "&code=" + order.code);
            o.addProperty("payMoney", order.totalPrice);
            o.addProperty("groupBuyingName", gb.name);
            o.addProperty("deliveryAddress", point == null ? "" : point.deliverName + " " + point.deliverAddress);
            o.addProperty("deliveryLat", point == null ? 0 : point.deliverLat);
            o.addProperty("deliveryLng", point == null ? 0 : point.deliverLng);
            o.add("userInfo", buyer(r, u));
            return o;
        });
        server.route(PICK_UP, r -> {
            Store.GbOrder order = handedOverBy(r);
            if (order.code == null || !order.code.equals(r.param("code"))) {
                throw new ApiError(1, "无效的提货码");
            }
            Store.GroupBuying gb = r.store.groupBuying(order.groupBuyingId);
            JsonObject o = order(r, order);
            o.addProperty("purchaserId", order.owner);
            o.addProperty("deliverType", gb.deliverType);
            o.addProperty("delivery", gb.delivery);
            return o;
        });
        server.route("/gb/pickup/deliverConfirm", r -> {
            Store.GbOrder order = handedOverBy(r);
            JsonObject o = new JsonObject();
            o.addProperty("orderId", order.id);
            o.addProperty("groupBuyingName", r.store.groupBuying(order.groupBuyingId).name);
            o.add("userInfo", buyer(r, r.store.user(order.owner)));
            o.addProperty("canSubmitException", false);
            if (order.orderState == 5) {
                order.orderState = 6;
                order.deliveredBy = r.requireUser().accid;
                order.deliveredTime = System.currentTimeMillis();
                return BackendServer.envelope(0, "提货成功", o);
            }
            o.addProperty("canSubmitException", exceptionAllowed(r.store, order));
            return BackendServer.envelope(-1, refusal(order.orderState), o);
        });
        server.route("/gb/pickup/deliverException", r -> {
            Store.GbOrder order = handedOverBy(r);
            if (!exceptionAllowed(r.store, order)) {
                throw new ApiError(1, "该订单不能提交异常");
            }
            Store.DeliverException x = new Store.DeliverException();
            x.orderId = order.id;
            x.by = r.requireUser().accid;
            x.errMsg = r.param("errMsg") == null ? "" : r.param("errMsg");
            x.time = System.currentTimeMillis();
            r.store.deliverExceptions.add(x);
            return BackendServer.envelope(0, "异常已提交", null);
        });
    }

    /** A group-buying of the seed, its products' pictures, and its bubble in the group's chat. */
    private static void seed(BackendServer server, JsonObject o) {
        Store store = server.getStore();
        Store.GroupBuying gb = new Store.GroupBuying();
        gb.id = o.get("groupBuyingId").getAsString();
        gb.groupId = o.get("groupId").getAsString();
        gb.name = o.get("groupBuyingName").getAsString();
        gb.state = o.get("state").getAsInt();
        gb.deliverType = o.get("deliverType").getAsString();
        gb.delivery = o.get("delivery").getAsString();
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            Store.Product product = BackendServer.GSON.fromJson(p, Store.Product.class);
            store.putFile("groupbuying", product.id + ".png", AppService.png(240, 240, p.get("color").getAsInt()));
            product.pic = "upload/get?fodler=groupbuying&fileName=" + product.id + ".png";
            gb.products.add(product);
        }
        for (JsonElement e : o.getAsJsonArray("pickUpPoints")) {
            gb.points.add(BackendServer.GSON.fromJson(e, Store.PickUpPoint.class));
        }
        store.groupBuyings.put(gb.id, gb);
        if (o.has("bubble")) {
            postBubble(server, gb, o.getAsJsonObject("bubble"));
        }
    }

    /**
     * The group-buy bubble (custom attachment type 15). Its pictures are full addresses, which are known once the
     * server listens: it is posted as soon as it does.
     */
    private static void postBubble(BackendServer server, Store.GroupBuying gb, JsonObject bubble) {
        Thread t = new Thread(() -> {
            String base = null;
            while (base == null) {
                try {
                    base = server.getBaseUrl();
                } catch (NullPointerException notListening) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("groupBuyingId", gb.id);
            data.add("title", bubble.get("title"));
            data.add("content", bubble.get("content"));
            JsonArray products = new JsonArray();
            for (Store.Product p : gb.products.subList(0, Math.min(2, gb.products.size()))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("name", p.name);
                o.addProperty("pic", base + p.pic);
                o.addProperty("price", p.price);
                o.addProperty("unit", p.unit);
                products.add(o);
            }
            data.add("products", products);
            JsonObject attach = new JsonObject();
            attach.addProperty("type", 15);
            attach.add("data", data);
            Store.Message m = new Store.Message();
            m.sessionType = Store.TEAM;
            m.from = bubble.get("from").getAsString();
            m.to = gb.groupId;
            m.msgType = "custom";
            m.content = "团购";
            m.attach = attach.toString();
            try {
                server.getStore().postSeedMessage(m);
            } catch (ApiError e) {
                throw new IllegalStateException(e);
            }
        }, "seed-bubble");
        t.setDaemon(true);
        t.start();
    }

    private static Store.GroupBuying groupBuying(Request r) throws ApiError {
        Store.GroupBuying gb = r.store.groupBuying(r.param("groupBuyingId"));
        if (gb == null) {
            throw new ApiError(-1, "团购不存在");
        }
        return gb;
    }

    /** The request's order (orderId), the signed-in user's. */
    private static Store.GbOrder myOrder(Request r) throws ApiError {
        Store.User u = r.requireUser();
        Store.GbOrder order = r.store.gbOrder(r.param("orderId"));
        if (order == null || !order.owner.equals(u.accid)) {
            throw new ApiError(1, "订单不存在");
        }
        return order;
    }

    /** The request's order (orderId), as the one who hands it over sees it: its pick-up point's operator or the group's owner. */
    private static Store.GbOrder handedOverBy(Request r) throws ApiError {
        Store.User u = r.requireUser();
        Store.GbOrder order = r.store.gbOrder(r.param("orderId"));
        if (order == null) {
            throw new ApiError(1, "订单不存在");
        }
        Store.GroupBuying gb = r.store.groupBuying(order.groupBuyingId);
        Store.PickUpPoint point = gb.point(String.valueOf(order.deliverId));
        Store.Group group = r.store.group(gb.groupId);
        boolean owner = group != null && u.accid.equals(group.ownerId);
        if (!owner && (point == null || !u.accid.equals(point.operator))) {
            throw new ApiError(1, "权限不足");
        }
        return order;
    }

    /** An exception may be reported once for an order that was handed over already or whose refund is asked. */
    private static boolean exceptionAllowed(Store store, Store.GbOrder order) {
        if (order.orderState != 6 && order.orderState != 3) {
            return false;
        }
        for (Store.DeliverException x : store.deliverExceptions) {
            if (x.orderId.equals(order.id)) {
                return false;
            }
        }
        return true;
    }

    private static String refusal(int orderState) {
        switch (orderState) {
            case 1:
                return "订单未支付";
            case 3:
                return "订单退款中";
            case 4:
                return "订单已退款";
            case 6:
                return "该订单已提货";
            default:
                return "订单已取消";
        }
    }

    /** An order as the lists read it (GroupPickData, PickData, ConfirmData). */
    private static JsonObject order(Request r, Store.GbOrder order) {
        Store.GroupBuying gb = r.store.groupBuying(order.groupBuyingId);
        Store.Group group = r.store.group(gb.groupId);
        JsonObject o = new JsonObject();
        o.addProperty("orderId", order.id);
        o.addProperty("groupBuyingId", gb.id);
        o.addProperty("groupName", group == null ? gb.name : group.name);
        o.addProperty("groupId", gb.groupId);
        o.addProperty("orderTime", order.orderTime);
        o.addProperty("totalPrice", order.totalPrice);
        o.addProperty("orderState", order.orderState);
        o.addProperty("groupBuyingState", gb.state);
        JsonArray items = new JsonArray();
        for (Store.GbItem i : order.items) {
            JsonObject p = product(r, gb.product(i.productId), i.number);
            p.addProperty("price", i.price);
            p.addProperty("subtotalMoney", i.price * i.number);
            items.add(p);
        }
        o.add("listProductDto", items);
        return o;
    }

    private static JsonObject product(Request r, Store.Product p, int number) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("remark", p.remark);
        o.addProperty("pic", GroupService.url(r, p.pic));
        o.addProperty("price", p.price);
        o.addProperty("unit", p.unit);
        o.addProperty("number", number);
        o.addProperty("subtotalMoney", p.price * number);
        o.addProperty("checked", number > 0);
        return o;
    }

    private static JsonObject buyer(Request r, Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.accid);
        o.addProperty("accid", u.accid);
        o.addProperty("nickname", u.nickname);
        o.addProperty("photoUrl", GroupService.url(r, u.photoUrl));
        o.addProperty("mobile", u.mobile);
        return o;
    }

    /** WeChat Pay's parameters for the order (the pay request the app hands to WeChat), signed with the merchant key. */
    private static JsonObject wxPay(JsonObject wx, Store.GbOrder order) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("orderId", order.id);
        o.addProperty("orderTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        WalletService.wxPayParams(o, wx);
        return o;
    }
}
