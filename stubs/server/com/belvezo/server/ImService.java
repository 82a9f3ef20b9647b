/*
 * The IM service of the backend stand-in: the endpoints that the IM SDK stand-in (com.netease.nimlib.sdk.client.
 * ImClient) calls under /nim/. The app itself never calls them. Every call but /nim/login and /nim/file/get carries
 * the headers nim-accid and nim-token (the IM account and token that sign-in gave). The IM state lives in the Store.
 */
package com.belvezo.server;

import com.belvezo.server.BackendServer.ApiError;
import com.belvezo.server.BackendServer.Reply;
import com.belvezo.server.BackendServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

public class ImService implements BackendServer.Area {
    /** The longest an event fetch waits for an event, in milliseconds. */
    private static final int MAX_WAIT = 20000;

    @Override
    public void register(BackendServer server) {
        server.route("/nim/login", this::login);
        server.route("/nim/logout", r -> {
            r.store.eventsAfter(auth(r).accid, r.longParam("after", 0));   // what the client took counts as taken
            r.store.wakeAll();
            return null;
        });
        server.route("/nim/sync", this::sync);
        server.route("/nim/team/list", r -> {
            Store.User u = auth(r);
            JsonArray a = new JsonArray();
            for (Store.Group g : r.store.groupsOf(u.accid)) {
                a.add(r.store.teamJson(g, u.accid));
            }
            return a;
        });
        server.route("/nim/team/get", r -> {
            Store.User u = auth(r);
            Store.Group g = r.store.group(r.param("tid"));
            return g == null ? null : r.store.teamJson(g, u.accid);
        });
        server.route("/nim/team/members", r -> {
            auth(r);
            Store.Group g = r.store.group(r.param("tid"));
            JsonArray a = new JsonArray();
            if (g != null) {
                for (Store.Member m : g.members.values()) {
                    a.add(r.store.memberJson(g, m));
                }
            }
            return a;
        });
        server.route("/nim/team/member", r -> {
            auth(r);
            Store.Group g = r.store.group(r.param("tid"));
            Store.Member m = g == null ? null : g.members.get(r.param("account"));
            return m == null ? null : r.store.memberJson(g, m);
        });
        server.route("/nim/msg/send", this::send);
        server.route("/nim/notify/send", r -> {
            Store.User u = auth(r);
            int type = r.intParam("sessionType", Store.P2P);
            String to = r.param("to");
            if (type == Store.TEAM ? r.store.group(to) == null : r.store.user(to) == null) {
                throw new ApiError(404, "no session " + to);
            }
            r.store.postNotification(u.accid, type, to, r.param("content"));
            return null;
        });
        server.route("/nim/msg/history", r -> {
            Store.User u = auth(r);
            JsonArray a = new JsonArray();
            for (Store.Message m : r.store.history(u.accid, r.intParam("sessionType", Store.P2P), r.param("sessionId"), r.intParam("limit", 100))) {
                a.add(r.store.messageJson(m));
            }
            return a;
        });
        server.route("/nim/msg/delete", r -> {
            r.store.deleteMessage(auth(r).accid, r.param("uuid"));
            return null;
        });
        server.route("/nim/msg/clear", r -> {
            r.store.clearHistory(auth(r).accid, r.intParam("sessionType", Store.P2P), r.param("sessionId"));
            return null;
        });
        server.route("/nim/msg/chatting", r -> {
            r.store.setChatting(auth(r).accid, r.intParam("sessionType", -1), r.param("sessionId"));
            return null;
        });
        server.route("/nim/recent", r -> {
            Store.User u = auth(r);
            JsonArray a = new JsonArray();
            for (Store.Recent c : r.store.recents(u.accid)) {
                a.add(r.store.recentJson(c));
            }
            return a;
        });
        server.route("/nim/friends", r -> Store.strings(auth(r).friends));
        server.route("/nim/users", r -> {
            auth(r);
            JsonArray a = new JsonArray();
            for (JsonElement e : r.arrayParam("accounts")) {
                Store.User u = r.store.user(e.getAsString());
                if (u != null) {
                    a.add(r.store.userJson(u));
                }
            }
            return a;
        });
        server.route("/nim/file/put", r -> {
            auth(r);
            String name = UUID.randomUUID().toString().replace("-", "") + "_" + r.query("name");
            r.store.putFile("nim", name, r.bodyBytes());
            JsonObject o = new JsonObject();
            o.addProperty("url", "nim/file/get?name=" + URLEncoder.encode(name, "UTF-8"));
            return o;
        });
        server.route("/nim/file/get", r -> {
            byte[] data = r.store.file("nim", r.query("name"));
            if (data == null) {
                throw new ApiError(404, "no file");
            }
            return Reply.bytes("application/octet-stream", data);
        });
    }

    /** The account whose IM token the request carries; status 302 (the SDK's "wrong account or token") otherwise. */
    static Store.User auth(Request r) throws ApiError {
        Store.User u = r.store.user(r.header("nim-accid"));
        if (u == null || u.imToken == null || !u.imToken.equals(r.header("nim-token"))) {
            throw new ApiError(302, "wrong IM account or token");
        }
        return u;
    }

    private Object login(Request r) throws ApiError {
        Store.User u = r.store.user(r.param("accid"));
        if (u == null || u.imToken == null || !u.imToken.equals(r.param("token"))) {
            throw new ApiError(302, "wrong IM account or token");
        }
        JsonObject o = r.store.userJson(u);
        o.addProperty("cursor", r.store.deliveredSeq(u.accid));
        return o;
    }

    /** The account's events after "after"; with none, waits up to "wait" ms for one (the lock is let go meanwhile). */
    private Object sync(Request r) throws Exception {
        Store.User u = auth(r);
        long after = r.longParam("after", 0);
        List<JsonObject> events = r.store.eventsAfter(u.accid, after);
        int wait = Math.min(r.intParam("wait", 0), MAX_WAIT);
        if (events.isEmpty() && wait > 0) {
            try {
                r.store.wait(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();   // the server is stopping
            }
            events = r.store.eventsAfter(u.accid, after);
        }
        JsonObject o = new JsonObject();
        o.add("events", BackendServer.array(events));
        return o;
    }

    private Object send(Request r) throws ApiError {
        Store.User u = auth(r);
        JsonObject j = r.json();
        Store.Message m = new Store.Message();
        m.uuid = j.has("uuid") ? j.get("uuid").getAsString() : null;
        m.sessionType = j.get("sessionType").getAsInt();
        m.from = u.accid;
        m.fromNick = r.store.nick(u.accid);
        m.to = j.get("to").getAsString();
        m.msgType = j.get("msgType").getAsString();
        m.content = j.has("content") ? j.get("content").getAsString() : "";
        m.attach = j.has("attach") ? j.get("attach").getAsString() : null;
        m.history = !j.has("history") || j.get("history").getAsBoolean();
        m.unread = !j.has("unread") || j.get("unread").getAsBoolean();
        m.push = !j.has("push") || j.get("push").getAsBoolean();
        m.pushContent = j.has("pushContent") ? j.get("pushContent").getAsString() : null;
        m.pushPayload = j.has("pushPayload") ? j.getAsJsonObject("pushPayload") : null;
        if (j.has("ait")) {
            for (JsonElement e : j.getAsJsonArray("ait")) {
                m.ait.add(e.getAsString());
            }
        }
        r.store.postMessage(m);
        JsonObject o = new JsonObject();
        o.addProperty("uuid", m.uuid);
        o.addProperty("time", m.time);
        return o;
    }
}
