/*
 * Stand-in for the WeChat open platform's sign-in grants, the part of WeChat's servers that the app's backend asks
 * (/user/wx_login) who a sign-in code belongs to. The WeChat app's stand-in on the host (WeChatApp) draws a fresh
 * code here for its signed-in WeChat account when the user approves a sign-in; the backend exchanges the code once
 * for that account's identity (openid, nickname, sex). One registry per JVM, as WeChat's servers are one for all.
 */
package com.belvezo.server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class WeChatOpen {

    /** A WeChat account as the open platform tells it to an app: its openid for this app, nickname and sex. */
    public static final class Account {
        public final String openId;
        public final String nickname;
        public final String sex;   // "1" male, "2" female

        public Account(String openId, String nickname, String sex) {
            this.openId = openId;
            this.nickname = nickname;
            this.sex = sex;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Account> GRANTS = new HashMap<>();

    private WeChatOpen() {
    }

    /** A fresh WeChat account (a new phone's WeChat user). */
    public static Account newAccount(String nickname) {
        return new Account("o" + random(14), nickname, RANDOM.nextBoolean() ? "1" : "2");
    }

    /** The user approved a sign-in: a fresh one-time code for the account. */
    public static synchronized String grant(Account account) {
        String code = random(16);
        GRANTS.put(code, account);
        return code;
    }

    /** The account a code was granted for, once; null for an unknown or used code. */
    public static synchronized Account exchange(String code) {
        return code == null ? null : GRANTS.remove(code);
    }

    private static String random(int bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            s.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return s.toString();
    }
}
