/*
 * Backend stand-in, sign-in area: SMS codes (/user/identifyingCode/{mobile}: a random code, printed on this
 * console as the SMS gateway would deliver it), phone sign-in (/user/aclogin), WeChat sign-in (/user/wx_login: the
 * code is exchanged once with the WeChat open platform stand-in, WeChatOpen, for the WeChat account it was granted
 * for), and the bound mobile number (/user/bindMobile, /user/getBindMobile). A sign-in finds the user by its number
 * or WeChat account, or makes a new one, and answers its app token and IM account and token.
 */
package com.belvezo.server;

import com.belvezo.server.BackendServer.ApiError;
import com.belvezo.server.BackendServer.Request;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

class UserService implements BackendServer.Area {
    /** How long an SMS code can be used, in milliseconds. */
    private static final long CODE_LIFE = 5 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(BackendServer server) {
        server.route("/user/identifyingCode/{mobile}", r -> {
            String mobile = r.pathParam("mobile");
            if (!mobile.matches("1\\d{10}")) {
                throw new ApiError(1, "手机号码格式不正确");
            }
            Store.SmsCode sms = new Store.SmsCode();
            sms.sid = UUID.randomUUID().toString().replace("-", "");
            sms.mobile = mobile;
            sms.code = String.format("%06d", RANDOM.nextInt(1000000));
            sms.time = System.currentTimeMillis();
            r.store.smsCodes.put(sms.sid, sms);
            System.out.println("[sms] to " + mobile + ": 您的验证码是 " + sms.code + "，5分钟内有效");
            return sms.sid;
        });
        server.route("/user/aclogin", r -> {
            String mobile = checkCode(r);
            Store.User u = r.store.userByMobile(mobile);
            if (u == null) {
                u = r.store.createUser("用户" + mobile.substring(7));
                u.mobile = mobile;
            }
            return signIn(u);
        });
        server.route("/user/wx_login", r -> {
            WeChatOpen.Account account = WeChatOpen.exchange(r.param("code"));
            if (account == null) {
                throw new ApiError(1, "微信授权已失效，请重新登录");
            }
            Store.User u = r.store.user(r.store.wechatUsers.get(account.openId));
            if (u == null) {
                u = r.store.createUser(account.nickname);
                u.sex = account.sex;
                r.store.wechatUsers.put(account.openId, u.accid);
            }
            return signIn(u);
        });
        server.route("/user/bindMobile", r -> {
            Store.User u = r.requireUser();
            String mobile = checkCode(r);
            Store.User other = r.store.userByMobile(mobile);
            if (other != null && other != u) {
                throw new ApiError(1, "该手机号已绑定其他账号");
            }
            u.mobile = mobile;
            return null;
        });
        server.route("/user/getBindMobile", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("mobile", r.requireUser().mobile);
            return o;
        });
    }

    /** The number whose SMS code the request carries (mobile, sid, code); the code is used up. */
    private static String checkCode(Request r) throws ApiError {
        String mobile = r.param("mobile");
        if (mobile == null || mobile.isEmpty()) {
            throw new ApiError(1, "请输入手机号码");
        }
        Store.SmsCode sms = r.param("sid") == null ? null : r.store.smsCodes.get(r.param("sid"));
        if (sms == null || !sms.mobile.equals(mobile)) {
            throw new ApiError(1, "请先获取验证码");
        }
        if (System.currentTimeMillis() - sms.time > CODE_LIFE) {
            throw new ApiError(1, "验证码已过期，请重新获取");
        }
        if (!sms.code.equals(r.param("code"))) {
            throw new ApiError(1, "验证码错误");
        }
        r.store.smsCodes.remove(sms.sid);
        return mobile;
    }

    /** What a sign-in answers: the app token, the IM account and token, and the profile (DenData, WxLoginResp). */
    private static JsonObject signIn(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("app_token", u.token);
        o.addProperty("im_accid", u.accid);
        o.addProperty("im_token", u.imToken);
        o.addProperty("mobile", u.mobile);
        o.addProperty("nickname", u.nickname);
        o.addProperty("wxNickname", u.nickname);
        o.addProperty("photoUrl", u.photoUrl);
        o.addProperty("sex", u.sex);
        o.addProperty("sign", u.sign);
        o.addProperty("region", u.region);
        return o;
    }
}
