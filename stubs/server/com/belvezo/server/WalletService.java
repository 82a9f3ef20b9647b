/*
 * Backend stand-in, wallet area: the balance (/user/trade/balancev), its history (/user/trade/dealing), withdrawing
 * (/user/trade/cash, for a user with a bound mobile), paying an order (/pay/pay by balance, or
 * by WeChat Pay: the pay parameters, and the order stays unpaid, as no WeChat app here ever reports it paid), the
 * confirmation after paying (/sendredenvelope/paycallback) and a group's award pool top-up (/award/recharge, an
 * order of type 103). Balances, trade records and orders live in the Store (credit, debit, createOrder ...).
 */
package com.belvezo.server;

import com.belvezo.server.BackendServer.ApiError;
import com.belvezo.server.BackendServer.Request;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

class WalletService implements BackendServer.Area {

    private static final int PAGE = 10;

    @Override
    public void register(BackendServer server) {
        server.getStore().whenConfirmed(103, o -> server.getStore().addAward(o.groupId, o.amount));

        server.route("/user/trade/balancev", r -> {
            Store.User u = r.requireUser();
            JsonObject o = new JsonObject();
            o.addProperty("balance", r.store.balance(u.accid));
            o.add("cashLimit", r.store.seed().getAsJsonObject("system").get("cashLimit"));
            return o;
        });
        server.route("/user/trade/dealing", r -> {
            Store.User u = r.requireUser();
            List<Store.Trade> all = r.store.trades(u.accid);
            int from = Math.min(all.size(), Math.max(0, r.intParam("page", 0)) * PAGE);
            return all.subList(from, Math.min(all.size(), from + PAGE));
        });
        server.route("/user/trade/cash", r -> {
            Store.User u = r.requireUser();
            if (u.mobile == null) {
                throw new ApiError(1, "请先绑定手机号");
            }
            BigDecimal amount = amount(r);
            r.store.debit(u.accid, amount, "提现", null);
            return null;
        });
        server.route("/award/recharge", r -> {
            Store.User u = r.requireUser();
            Store.Group g = r.store.group(r.param("groupId"));
            if (g == null) {
                throw new ApiError(-1, "群不存在");
            }
            Store.Order order = r.store.createOrder(u.accid, amount(r), 103, g.id, g.id);
            order.city = r.param("city") == null ? "" : r.param("city");
            JsonObject o = new JsonObject();
            o.addProperty("id", order.paysFor);
            o.addProperty("orderId", order.id);
            o.addProperty("amount", order.amount);
            o.addProperty("type", order.type);
            o.addProperty("groupId", g.id);
            return o;
        });
        server.route("/pay/pay", r -> pay(r, server.getStore().seed().getAsJsonObject("wxPay")));
        server.route("/sendredenvelope/paycallback", r -> {
            Store.Order order = myOrder(r, r.param("orderId"));
            if (order.payState != 2) {
                throw new ApiError(-1, "订单未支付");
            }
            r.store.confirmOrder(order);
            JsonObject o = new JsonObject();
            o.addProperty("qrUrl", order.qrUrl);
            return o;
        });
    }

    /** The request's "amount" in yuan, more than zero. */
    private static BigDecimal amount(Request r) throws ApiError {
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.param("amount"));
        } catch (RuntimeException e) {
            throw new ApiError(1, "金额有误");
        }
        if (amount.signum() <= 0 || amount.scale() > 2) {
            throw new ApiError(1, "金额有误");
        }
        return amount;
    }

    private static Store.Order myOrder(Request r, String id) throws ApiError {
        Store.User u = r.requireUser();
        Store.Order order = r.store.order(id);
        if (order == null || !order.owner.equals(u.accid)) {
            throw new ApiError(-1, "订单不存在");
        }
        return order;
    }

    /** pay_mode "3": the balance pays at once; "1": WeChat Pay's parameters, the order waits for WeChat. */
    private static Object pay(Request r, JsonObject wx) throws Exception {
        Store.Order order = myOrder(r, r.param("order_id"));
        if (order.payState == 2) {
            throw new ApiError(1, "订单已支付");
        }
        JsonObject o = new JsonObject();
        o.addProperty("orderId", order.id);
        if ("3".equals(r.param("pay_mode"))) {
            r.store.debit(order.owner, order.amount, order.type == 103 ? "群奖励充值" : "发红包", order.id);
            r.store.orderPaid(order, 3);
            o.addProperty("orderTime", order.orderTime);
            return o;
        }
        if (!"1".equals(r.param("pay_mode"))) {
            throw new ApiError(-1, "不支持的支付方式");
        }
        order.payState = 1;
        order.payMode = 1;
        o.addProperty("orderTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        wxPayParams(o, wx);
        return o;
    }

    /** WeChat Pay's parameters of a pay request (what the app hands to WeChat), signed with the merchant key. */
    static void wxPayParams(JsonObject o, JsonObject wx) throws Exception {
        o.addProperty("appid", wx.get("appid").getAsString());
        o.addProperty("partnerid", wx.get("partnerid").getAsString());
        o.addProperty("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("package", "Sign=WXPay");
        o.addProperty("packageX", "Sign=WXPay");
        o.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.addProperty("sign", sign(o, wx.get("key").getAsString()));
    }

    /** WeChat Pay's signature: MD5 of the sorted parameters and the merchant key, upper-case hex. */
    private static String sign(JsonObject o, String key) throws Exception {
        StringBuilder s = new StringBuilder();
        for (String name : new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) {
            s.append(name).append('=').append(o.get(name).getAsString()).append('&');
        }
        s.append("key=").append(key);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, md5));
    }
}
