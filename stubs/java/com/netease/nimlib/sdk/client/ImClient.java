/*
 * Part of the NetEase IM SDK stand-in: one IM client, signed in as one account, talking over HTTP to the backend
 * stand-in's IM service (com.belvezo.server.ImService) at the base URL of the system property "nim.server" (read
 * at sign-in; a client made with new ImClient(url) uses that URL instead). NIMClient's services are those of the
 * default client; a test may make more clients in the same JVM to play other accounts.
 *
 * Queries and sends are plain blocking calls. After sign-in a daemon thread fetches the account's IM events
 * (messages, recent-session changes, custom notifications, team, member, friend and profile changes) and posts
 * them to the Android main looper, where they go to the observers in the order they registered; each run of
 * messages or recent sessions is one mutable list handed to every observer in turn, and each such list or other event
 * goes in a turn of the main looper of its own. Sign-out stops the fetching.
 */
package com.netease.nimlib.sdk.client;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the IM service interfaces as HTTP POSTs: call sends the body with the account and
 * token as headers, and turns a non-zero header.status into an ImException. login fills a Session
 * with the nickname and event cursor, and starts the fetch thread only after the server accepts
 * it. fetch long-polls nim/sync for events after s.dispatched, then waits on the Session. runSteps
 * runs one dispatch step per main-looper turn, then advances s.dispatched and calls notifyAll,
 * which wakes fetch. Both loops stop once the session field no longer holds their Session. Queries
 * give an empty list or null when signed out or on an IOException.
 */
public class ImClient implements AuthService, MsgService, MsgServiceObserve, TeamService, FriendService, UserService,
        MixPushService {
    /** The system property with the IM service's base URL (the backend stand-in's). */
    public static final String SERVER_PROPERTY = "nim.server";
    private static final String TAG = "ImClient";
    /** How long one event fetch may wait at the server, in milliseconds. */
    private static final int WAIT_MS = 2000;
    /** Fetching stops after this many failed fetches in a row (the server is gone). */
    private static final int MAX_FAILURES = 20;

    private static ImClient defaultClient;
    private static volatile MsgAttachmentParser customParser;
    private static volatile Events kitEvents;

    /** An IM call that the server refused: code is its status (302 wrong account or token, 803 not a member ...). */
    public static class ImException extends IOException {
        public final int code;

        ImException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Team, member, friend and profile changes of the default client, for the UI kit (on the main thread). */
    public static class Events {
        public void onTeamsUpdated(List<Team> teams) {
        }

        public void onTeamRemoved(Team team) {
        }

        public void onMembersUpdated(List<TeamMember> members) {
        }

        public void onMembersRemoved(List<TeamMember> members) {
        }

        public void onFriendsChanged(List<String> added, List<String> deleted) {
        }

        public void onUsersChanged(List<String> accounts) {
        }
    }

    private static final class Session {
        final String baseUrl;
        final String account;
        final String token;
        String nick;
        volatile long dispatched;
        volatile boolean alive = true;

        Session(String baseUrl, String account, String token) {
            this.baseUrl = baseUrl;
            this.account = account;
            this.token = token;
        }
    }

    private final String server;
    private volatile Session session;
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<CustomNotification>> notificationObservers = new CopyOnWriteArrayList<>();
    private volatile boolean notificationEnabled = true;
    private volatile boolean pushEnabled = true;

    /** A client that reads the server's URL from "nim.server" at each sign-in. */
    public ImClient() {
        this(null);
    }

    public ImClient(String server) {
        this.server = server;
    }

    /** The client behind NIMClient. */
    public static synchronized ImClient getDefault() {
        if (defaultClient == null) {
            defaultClient = new ImClient();
        }
        return defaultClient;
    }

    /** Signs the default client out and drops it with its observers (for a host that runs several app starts). */
    public static synchronized void resetDefault() {
        if (defaultClient != null) {
            defaultClient.logout();
            defaultClient = null;
        }
    }

    public static void setKitEvents(Events events) {
        kitEvents = events;
    }

    static MsgAttachment parseCustom(String attach) {
        MsgAttachmentParser p = customParser;
        return p == null ? null : p.parse(attach);
    }

    public <T> T getService(Class<T> clazz) {
        if (clazz.isInterface() && clazz.isInstance(this)) {
            return clazz.cast(this);
        }
        throw new IllegalArgumentException("no IM service " + clazz.getName());
    }

    /** The signed-in account, or null. */
    public String getAccount() {
        Session s = session;
        return s == null ? null : s.account;
    }

    /** The signed-in account's nickname, or null. */
    public String getNick() {
        Session s = session;
        return s == null ? null : s.nick;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean on) {
        notificationEnabled = on;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    // ------------------------------------------------------------------ sign-in

    /**
     * Checks the account and token with the IM service and starts fetching the account's events (those that came
     * while it was signed out come first). The callback runs on the main thread: onSuccess, onFailed(302) for a
     * wrong account or token, onException when the server cannot be reached.
     */
    public void login(final LoginInfo info, final RequestCallback<LoginInfo> callback) {
        // Unlike the SDK, where AuthService.login returns an AbortableFuture that the callback is
        // set on, this method takes the callback as a parameter. It makes the blocking nim/login
        // call on the calling thread, and only the callback is posted to the main looper.
        String base = server != null ? server : System.getProperty(SERVER_PROPERTY);
        if (base == null) {
            post(() -> callback.onException(new IllegalStateException(SERVER_PROPERTY + " is not set")));
            return;
        }
        if (!base.endsWith("/")) {
            base += "/";
        }
        Session old = session;
        if (old != null && old.alive && old.baseUrl.equals(base) && old.account.equals(info.getAccount())
                && old.token.equals(info.getToken())) {
            post(() -> callback.onSuccess(info));
            return;
        }
        logout();
        Session s = new Session(base, info.getAccount(), info.getToken());
        try {
            JsonObject body = new JsonObject();
            body.addProperty("accid", info.getAccount());
            body.addProperty("token", info.getToken());
            JsonObject data = call(s, "nim/login", body).getAsJsonObject();
            s.nick = data.get("name").getAsString();
            s.dispatched = data.get("cursor").getAsLong();
        } catch (final ImException e) {
            post(() -> callback.onFailed(e.code));
            return;
        } catch (final IOException e) {
            post(() -> callback.onException(e));
            return;
        }
        session = s;
        Thread t = new Thread(() -> fetch(s), "nim-sync-" + s.account);
        t.setDaemon(true);
        t.start();
        post(() -> callback.onSuccess(info));
    }

    @Override
    public void logout() {
        Session s = session;
        session = null;
        if (s != null) {
            s.alive = false;
            JsonObject body = new JsonObject();
            body.addProperty("after", s.dispatched);
            try {
                call(s, "nim/logout", body);
            } catch (IOException e) {
                Log.w(TAG, "logout: " + e);
            }
        }
    }

    // ------------------------------------------------------------------ events

    /**
     * Fetches events after those handed to the observers, and waits until the main thread has handed them on before
     * it fetches again: the server counts an event as taken only when it has reached the observers.
     */
    private void fetch(Session s) {
        int failures = 0;
        while (session == s) {
            try {
                JsonObject body = new JsonObject();
                body.addProperty("after", s.dispatched);
                body.addProperty("wait", WAIT_MS);
                final JsonArray events = call(s, "nim/sync", body).getAsJsonObject().getAsJsonArray("events");
                failures = 0;
                if (events.size() > 0) {
                    long last = events.get(events.size() - 1).getAsJsonObject().get("seq").getAsLong();
                    post(() -> dispatch(s, events));
                    synchronized (s) {
                        while (session == s && s.dispatched < last) {
                            s.wait(500);
                        }
                    }
                }
            } catch (InterruptedException e) {
                break;
            } catch (IOException e) {
                if (++failures >= MAX_FAILURES) {
                    Log.w(TAG, "IM service gone: " + e);
                    break;
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
        s.alive = false;
    }

    /**
     * Hands the fetched events to the observers: a run of messages (or of recent-session changes) as one list, every
     * other event on its own. Each of these steps runs in a turn of the main looper of its own, after what the step
     * before posted (the app answers them with ordered broadcasts, and one must be delivered before the next starts).
     */
    private void dispatch(Session s, JsonArray events) {
        final Events kit = this == defaultClient ? kitEvents : null;
        List<Runnable> steps = new ArrayList<>();
        List<IMMessage> messages = null;
        List<RecentContact> recents = null;
        long last = s.dispatched;
        for (JsonElement e : events) {
            JsonObject ev = e.getAsJsonObject();
            long seq = ev.get("seq").getAsLong();
            if (seq <= last) {
                continue;
            }
            last = seq;
            final String kind = ev.get("kind").getAsString();
            final JsonObject data = ev.getAsJsonObject("data");
            if (!kind.equals("msg")) {
                messages = null;
            }
            if (!kind.equals("recent")) {
                recents = null;
            }
            switch (kind) {
                case "msg":
                    if (messages == null) {
                        final List<IMMessage> batch = messages = new ArrayList<>();
                        steps.add(() -> deliver(receiveObservers, batch));
                    }
                    messages.add(MessageRecord.fromJson(data, s.account));
                    break;
                case "recent":
                    if (recents == null) {
                        final List<RecentContact> batch = recents = new ArrayList<>();
                        steps.add(() -> deliver(recentObservers, batch));
                    }
                    recents.add(new Records.Recent(data));
                    break;
                case "notify":
                    final CustomNotification n = new CustomNotification();
                    n.setSessionId(data.get("sessionId").getAsString());
                    n.setSessionType(SessionTypeEnum.typeOfValue(data.get("sessionType").getAsInt()));
                    n.setFromAccount(data.get("fromAccount").getAsString());
                    n.setContent(data.get("content").getAsString());
                    n.setTime(data.get("time").getAsLong());
                    steps.add(() -> deliver(notificationObservers, n));
                    break;
                case "team":
                case "teamRemoved":
                case "members":
                case "membersRemoved":
                case "friends":
                case "users":
                    if (kit != null) {
                        steps.add(() -> kitEvent(kit, kind, data));
                    }
                    break;
                default:
                    Log.w(TAG, "unknown IM event " + kind);
            }
        }
        runSteps(s, steps, 0, last);
    }

    private void runSteps(final Session s, final List<Runnable> steps, final int next, final long upTo) {
        if (session == s && next < steps.size()) {
            steps.get(next).run();
            post(() -> runSteps(s, steps, next + 1, upTo));
            return;
        }
        if (session == s) {
            s.dispatched = upTo;
        }
        synchronized (s) {
            s.notifyAll();
        }
    }

    private static <T> void deliver(List<Observer<T>> observers, T event) {
        for (Observer<T> o : observers) {
            o.onEvent(event);
        }
    }

    private static void kitEvent(Events kit, String kind, JsonObject data) {
        switch (kind) {
            case "team":
                kit.onTeamsUpdated(Collections.<Team>singletonList(new Records.TeamRecord(data)));
                break;
            case "teamRemoved":
                kit.onTeamRemoved(new Records.TeamRecord(data));
                break;
            case "members":
            case "membersRemoved":
                List<TeamMember> members = new ArrayList<>();
                for (JsonElement m : data.getAsJsonArray("members")) {
                    members.add(new Records.Member(m.getAsJsonObject()));
                }
                if (kind.equals("members")) {
                    kit.onMembersUpdated(members);
                } else {
                    kit.onMembersRemoved(members);
                }
                break;
            case "friends":
                kit.onFriendsChanged(strings(data.get("added")), strings(data.get("deleted")));
                break;
            default:
                kit.onUsersChanged(strings(data.get("accounts")));
                break;
        }
    }

    private static List<String> strings(JsonElement e) {
        List<String> l = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement s : e.getAsJsonArray()) {
                l.add(s.getAsString());
            }
        }
        return l;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static <T> void register(List<T> list, T observer, boolean register) {
        if (!register) {
            list.remove(observer);
        } else if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    // ------------------------------------------------------------------ MsgServiceObserve

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        register(receiveObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        register(recentObservers, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        register(notificationObservers, observer, register);
    }

    // ------------------------------------------------------------------ MsgService

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        customParser = parser;
    }

    /**
     * Unlike the SDK's sendMessage, which returns an InvocationFuture and reports failure through
     * it, this blocks on the upload and send calls and only logs a failure, so the caller cannot
     * tell that a message was not sent; the resend argument is ignored.
     */
    @Override
    public void sendMessage(IMMessage message, boolean resend) {
        Session s = session;
        if (s == null) {
            Log.w(TAG, "sendMessage: not signed in");
            return;
        }
        MessageRecord m = (MessageRecord) message;
        m.fromAccount = s.account;
        m.fromNick = s.nick;
        m.direct = MsgDirectionEnum.Out;
        try {
            if (m.attachment instanceof ImageAttachment) {
                upload(s, (ImageAttachment) m.attachment);
            }
            JsonObject r = call(s, "nim/msg/send", m.toJson()).getAsJsonObject();
            m.time = r.get("time").getAsLong();
        } catch (IOException e) {
            Log.w(TAG, "sendMessage: " + e);
        }
    }

    private void upload(Session s, ImageAttachment a) throws IOException {
        if (a.getUrl() != null || a.getPath() == null) {
            return;
        }
        File f = new File(a.getPath());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(f)) {
            copy(in, bos);
        }
        byte[] bytes = bos.toByteArray();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        a.setSize(o.outWidth, o.outHeight, bytes.length);
        String name = a.getDisplayName() == null ? f.getName() : a.getDisplayName();
        JsonObject r = call(s, "nim/file/put?name=" + URLEncoder.encode(name, "UTF-8"), bytes, "application/octet-stream")
                .getAsJsonObject();
        a.setUrl(s.baseUrl + r.get("url").getAsString());
    }

    /**
     * Returns nothing and only logs a failure, where the SDK's call returns an InvocationFuture
     * for its result; nothing is sent while signed out.
     */
    @Override
    public void sendCustomNotification(CustomNotification notification) {
        JsonObject body = new JsonObject();
        body.addProperty("sessionType", notification.getSessionType().getValue());
        body.addProperty("to", notification.getSessionId());
        body.addProperty("content", notification.getContent());
        quiet("nim/notify/send", body);
    }

    /**
     * A server call here (nim/msg/delete by uuid), whereas the SDK's deleteChattingHistory removes
     * the message only from the device's local history.
     */
    @Override
    public void deleteChattingHistory(IMMessage message) {
        JsonObject body = new JsonObject();
        body.addProperty("uuid", message.getUuid());
        quiet("nim/msg/delete", body);
    }

    /**
     * Also a server call (nim/msg/clear), whereas the SDK's clearChattingHistory clears only the
     * device's local history of that session.
     */
    @Override
    public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        JsonObject body = new JsonObject();
        body.addProperty("sessionType", sessionType.getValue());
        body.addProperty("sessionId", account);
        quiet("nim/msg/clear", body);
    }

    /**
     * Sent to the server here; in the SDK this only tells the client which chat is on screen, so
     * that it can hold back notices for that chat.
     */
    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        JsonObject body = new JsonObject();
        body.addProperty("sessionType", sessionType.getValue());
        body.addProperty("sessionId", account);
        quiet("nim/msg/chatting", body);
    }

    /**
     * Asks the server on every call and gives an empty list when signed out or when the call
     * fails, whereas the SDK reads its local store.
     */
    @Override
    public List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> l = new ArrayList<>();
        JsonElement data = quiet("nim/recent", new JsonObject());
        if (data != null && data.isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray()) {
                l.add(new Records.Recent(e.getAsJsonObject()));
            }
        }
        return l;
    }

    /** The session's history as this account sees it, oldest first (for the UI kit's message list). */
    public List<IMMessage> queryHistoryBlock(String sessionId, SessionTypeEnum sessionType, int limit) {
        List<IMMessage> l = new ArrayList<>();
        JsonObject body = new JsonObject();
        body.addProperty("sessionType", sessionType.getValue());
        body.addProperty("sessionId", sessionId);
        body.addProperty("limit", limit);
        JsonElement data = quiet("nim/msg/history", body);
        Session s = session;
        if (s != null && data != null && data.isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray()) {
                l.add(MessageRecord.fromJson(e.getAsJsonObject(), s.account));
            }
        }
        return l;
    }

    // ------------------------------------------------------------------ TeamService

    @Override
    public List<Team> queryTeamListBlock() {
        List<Team> l = new ArrayList<>();
        JsonElement data = quiet("nim/team/list", new JsonObject());
        if (data != null && data.isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray()) {
                l.add(new Records.TeamRecord(e.getAsJsonObject()));
            }
        }
        return l;
    }

    @Override
    public Team queryTeamBlock(String teamId) {
        JsonObject body = new JsonObject();
        body.addProperty("tid", teamId);
        JsonElement data = quiet("nim/team/get", body);
        return data != null && data.isJsonObject() ? new Records.TeamRecord(data.getAsJsonObject()) : null;
    }

    @Override
    public TeamMember queryTeamMemberBlock(String teamId, String account) {
        JsonObject body = new JsonObject();
        body.addProperty("tid", teamId);
        body.addProperty("account", account);
        JsonElement data = quiet("nim/team/member", body);
        return data != null && data.isJsonObject() ? new Records.Member(data.getAsJsonObject()) : null;
    }

    @Override
    public List<TeamMember> queryMemberListBlock(String teamId) {
        List<TeamMember> l = new ArrayList<>();
        JsonObject body = new JsonObject();
        body.addProperty("tid", teamId);
        JsonElement data = quiet("nim/team/members", body);
        if (data != null && data.isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray()) {
                l.add(new Records.Member(e.getAsJsonObject()));
            }
        }
        return l;
    }

    // ------------------------------------------------------------------ FriendService, UserService, MixPushService

    @Override
    public List<String> getFriendAccounts() {
        // Like getUserInfoList below, this is a server call on each use rather than a read of the
        // SDK's local cache, and it is empty when signed out or on failure.
        return strings(quiet("nim/friends", new JsonObject()));
    }

    @Override
    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> l = new ArrayList<>();
        JsonObject body = new JsonObject();
        JsonArray a = new JsonArray();
        for (String s : accounts) {
            a.add(s);
        }
        body.add("accounts", a);
        JsonElement data = quiet("nim/users", body);
        if (data != null && data.isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray()) {
                l.add(new Records.UserInfo(e.getAsJsonObject()));
            }
        }
        return l;
    }

    /**
     * Only records the flag that isPushEnabled reads, and nothing reaches the server, unlike the
     * SDK's enable, which returns an InvocationFuture for a server request.
     */
    @Override
    public void enable(boolean enable) {
        pushEnabled = enable;
    }

    // ------------------------------------------------------------------ HTTP

    /** A call of the signed-in session; null (logged) when signed out or when the call fails. */
    private JsonElement quiet(String path, JsonObject body) {
        Session s = session;
        if (s == null) {
            return null;
        }
        try {
            return call(s, path, body);
        } catch (IOException e) {
            Log.w(TAG, path + ": " + e);
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    private static JsonElement call(Session s, String path, JsonObject body) throws IOException {
        return call(s, path, body.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
    }

    private static JsonElement call(Session s, String path, byte[] body, String contentType) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(s.baseUrl + path).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(WAIT_MS + 20000);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        c.setRequestProperty("nim-accid", s.account);
        c.setRequestProperty("nim-token", s.token);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            copy(in, bos);
        }
        JsonObject envelope = JsonParser.parseString(new String(bos.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject header = envelope.getAsJsonObject("header");
        int status = header.get("status").getAsInt();
        if (status != 0) {
            throw new ImException(status, header.get("msg").getAsString());
        }
        return envelope.has("data") ? envelope.get("data") : JsonNull.INSTANCE;
    }
}
