/*
 * The backend stand-in's in-memory state: users (made at sign-in, each with an app token and an IM account and
 * token), groups (which are the IM teams: group id = team id, owner and members = team members), messages, custom
 * notifications, each account's recent sessions with unread counts, uploaded files, and each account's queue of IM
 * events that its IM client fetches (ImService "/nim/sync"). What the app reads but never makes comes from
 * seed.json beside this file; each endpoint area reads its own section of it through seed().
 *
 * All methods run under the store's lock (the server takes it for every request); a change that concerns IM
 * clients queues events for the accounts concerned and wakes their waiting fetches.
 */
package com.belvezo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {
    public static final int P2P = 0;
    public static final int TEAM = 1;

    public static class User {
        public String accid;      // the IM account, also the user id everywhere in the app
        public String token;      // app token, sent back as Authorization
        public String imToken;
        public String nickname;
        public String photoUrl = "";
        public String sex = "1";  // "1" male, "2" female
        public String sign = "";
        public String region = "";
        public String mobile;
        public long createTime;
        public final Set<String> friends = new LinkedHashSet<>();
        public boolean isOpenKnock = true;       // others may knock (/home/knockSet)
        public boolean isOpenNotDisturb;         // do not disturb (/home/disturbSet)
        public BigDecimal grabMoney = BigDecimal.ZERO;   // all the user has grabbed, yuan
        public BigDecimal sendMoney = BigDecimal.ZERO;   // all the user has sent, yuan
    }

    public static class Member {
        public String accid;
        public String nickname = "";   // nickname in this group ("" = the user's own)
        public long joinTime;
        public boolean mute;
        public int disturb = 2;        // 1 do-not-disturb on, 2 off
        public boolean inBlacklist;
    }

    public static class Group {
        public String id;
        public String name;
        public String intro = "";
        public String photoUrl = "";
        public String ownerId;
        public double lat;
        public double lng;
        public String region = "";
        public int visibleRange = 5000;
        public boolean isValidationJoin;
        public int groupType = 1;
        public long createTime;
        public final Map<String, Member> members = new LinkedHashMap<>();
    }

    public static class Message {
        public String uuid;
        public int sessionType;   // P2P or TEAM
        public String from;
        public String fromNick;
        public String to;         // the receiving account (P2P) or the group id
        public String msgType;    // text, image, custom, notification
        public String content = "";
        public String attach;     // the attachment's JSON
        public long time;
        public boolean history = true;
        public boolean unread = true;
        public boolean push = true;
        public List<String> ait = new ArrayList<>();
        public String pushContent;      // what a push notice of it would show
        public JsonObject pushPayload;
        long serial;
    }

    public static class Recent {
        public String contactId;
        public int sessionType;
        public String fromAccount;
        public String fromNick;
        public String content;
        public String msgType;
        public String recentMessageId = "";
        public long time;
        public int unreadCount;
        public boolean ait;
    }

    /** One account's IM side: its event queue, recent sessions, the session on screen, deleted messages. */
    static class Inbox {
        final List<JsonObject> events = new ArrayList<>();
        long delivered;
        final Map<String, Recent> recents = new LinkedHashMap<>();
        String chatting;
        final Map<String, Long> clearedBefore = new HashMap<>();
        final Set<String> deleted = new HashSet<>();
    }

    private final JsonObject seed;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Inbox> inboxes = new HashMap<>();
    private long nextUser = 10001;
    private long nextGroup = 20001;
    private long seq;
    private long serial;

    /** A store loaded from seed.json on the class path. */
    public static Store seeded() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    public Store(JsonObject seed) {
        this.seed = seed;
        long now = System.currentTimeMillis();
        for (JsonElement e : section("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = BackendServer.GSON.fromJson(o, User.class);
            u.createTime = now;
            users.put(u.accid, u);
        }
        for (JsonElement e : section("groups")) {
            JsonObject o = e.getAsJsonObject();
            Group g = BackendServer.GSON.fromJson(o, Group.class);
            g.createTime = now;
            for (JsonElement m : o.getAsJsonArray("memberIds")) {
                Member member = new Member();
                member.accid = m.getAsString();
                member.joinTime = now;
                g.members.put(member.accid, member);
            }
            groups.put(g.id, g);
        }
        for (JsonElement e : section("messages")) {
            JsonObject o = e.getAsJsonObject();
            postText(o.get("from").getAsString(), TEAM, o.get("group").getAsString(), o.get("text").getAsString());
        }
        // the seed's messages are old news: read, and not waiting for anyone's client
        for (Inbox in : inboxes.values()) {
            in.events.clear();
            in.delivered = seq;
            for (Recent r : in.recents.values()) {
                r.unreadCount = 0;
            }
        }
    }

    /** A section of seed.json (an empty array when it is not there). */
    public synchronized JsonArray section(String name) {
        JsonElement e = seed.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The whole seed file, for sections that are not arrays. */
    public JsonObject seed() {
        return seed;
    }

    // ------------------------------------------------------------------ users

    /** A new user with a fresh IM account, app token and IM token. */
    public synchronized User createUser(String nickname) {
        User u = new User();
        u.accid = String.valueOf(nextUser++);
        while (users.containsKey(u.accid)) {
            u.accid = String.valueOf(nextUser++);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.imToken = UUID.randomUUID().toString().replace("-", "");
        u.nickname = nickname;
        u.createTime = System.currentTimeMillis();
        users.put(u.accid, u);
        return u;
    }

    public synchronized User user(String accid) {
        return accid == null ? null : users.get(accid);
    }

    public synchronized User userByToken(String token) {
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    /** After a profile change: the user's friends and fellow members learn it. */
    public synchronized void userChanged(String accid) {
        Set<String> to = new LinkedHashSet<>(users.get(accid).friends);
        for (Group g : groups.values()) {
            if (g.members.containsKey(accid)) {
                to.addAll(g.members.keySet());
            }
        }
        JsonObject data = new JsonObject();
        data.add("accounts", strings(Collections.singletonList(accid)));
        for (String a : to) {
            event(a, "users", data);
        }
    }

    public synchronized void addFriends(String a, String b) {
        users.get(a).friends.add(b);
        users.get(b).friends.add(a);
        event(a, "friends", friendsData("added", b));
        event(b, "friends", friendsData("added", a));
    }

    public synchronized void removeFriends(String a, String b) {
        users.get(a).friends.remove(b);
        users.get(b).friends.remove(a);
        event(a, "friends", friendsData("deleted", b));
        event(b, "friends", friendsData("deleted", a));
    }

    private JsonObject friendsData(String key, String account) {
        JsonObject o = new JsonObject();
        o.add(key, strings(Collections.singletonList(account)));
        return o;
    }

    // ------------------------------------------------------------------ groups = IM teams

    /** A new group (IM team) with its owner as first member. */
    public synchronized Group createGroup(String ownerId, String name, String intro, double lat, double lng) {
        Group g = new Group();
        g.id = String.valueOf(nextGroup++);
        while (groups.containsKey(g.id)) {
            g.id = String.valueOf(nextGroup++);
        }
        g.name = name;
        g.intro = intro == null ? "" : intro;
        g.ownerId = ownerId;
        g.lat = lat;
        g.lng = lng;
        g.createTime = System.currentTimeMillis();
        groups.put(g.id, g);
        addMember(g.id, ownerId);
        return g;
    }

    public synchronized Group group(String id) {
        return id == null ? null : groups.get(id);
    }

    public synchronized List<Group> groupsOf(String accid) {
        List<Group> l = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(accid)) {
                l.add(g);
            }
        }
        return l;
    }

    public synchronized Member addMember(String groupId, String accid) {
        Group g = groups.get(groupId);
        Member m = g.members.get(accid);
        if (m != null) {
            return m;
        }
        m = new Member();
        m.accid = accid;
        m.joinTime = System.currentTimeMillis();
        g.members.put(accid, m);
        JsonObject data = new JsonObject();
        data.addProperty("tid", g.id);
        JsonArray list = new JsonArray();
        list.add(memberJson(g, m));
        data.add("members", list);
        for (String a : g.members.keySet()) {
            event(a, "members", data);
        }
        groupChanged(groupId, false);
        return m;
    }

    /** Leave or kick: the member is gone; the others learn it and so does the member (the team is no longer theirs). */
    public synchronized void removeMember(String groupId, String accid) {
        Group g = groups.get(groupId);
        Member m = g.members.remove(accid);
        if (m == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("tid", g.id);
        JsonArray list = new JsonArray();
        list.add(memberJson(g, m));
        data.add("members", list);
        for (String a : g.members.keySet()) {
            event(a, "membersRemoved", data);
        }
        event(accid, "teamRemoved", teamJson(g, accid));
        groupChanged(groupId, false);
    }

    /** The group is gone for every member. */
    public synchronized void dismissGroup(String groupId) {
        Group g = groups.remove(groupId);
        for (String a : g.members.keySet()) {
            JsonObject team = teamJson(g, a);
            team.addProperty("myTeam", false);
            event(a, "teamRemoved", team);
        }
    }

    /**
     * After a change of the group's profile or members: the members' clients get the new team, and with
     * notice = true a team notice message (UpdateTeamAttachment on the client, not kept in history).
     */
    public synchronized void groupChanged(String groupId, boolean notice) {
        Group g = groups.get(groupId);
        for (String a : g.members.keySet()) {
            event(a, "team", teamJson(g, a));
        }
        if (notice) {
            Message m = new Message();
            m.uuid = UUID.randomUUID().toString();
            m.sessionType = TEAM;
            m.from = g.ownerId;
            m.fromNick = nick(g.ownerId);
            m.to = g.id;
            m.msgType = "notification";
            JsonObject attach = new JsonObject();
            attach.addProperty("type", "update");
            attach.addProperty("name", g.name);
            m.attach = attach.toString();
            m.time = System.currentTimeMillis();
            for (String a : g.members.keySet()) {
                event(a, "msg", messageJson(m));
            }
        }
    }

    // ------------------------------------------------------------------ messages

    /**
     * Delivers a message: kept in history unless m.history is false, queued for each receiver with a recent-session
     * change (unread count up unless m.unread is false or the receiver has the session on screen), and a recent-session
     * change for the sender. A team message needs a member who is not muted.
     */
    public synchronized Message postMessage(Message m) throws BackendServer.ApiError {
        List<String> receivers = new ArrayList<>();
        if (m.sessionType == TEAM) {
            Group g = groups.get(m.to);
            Member sender = g == null ? null : g.members.get(m.from);
            if (sender == null) {
                throw new BackendServer.ApiError(803, "not a member of team " + m.to);
            }
            if (sender.mute) {
                throw new BackendServer.ApiError(802, "muted in team " + m.to);
            }
            for (String a : g.members.keySet()) {
                if (!a.equals(m.from)) {
                    receivers.add(a);
                }
            }
        } else {
            if (!users.containsKey(m.to)) {
                throw new BackendServer.ApiError(404, "no account " + m.to);
            }
            if (!m.to.equals(m.from)) {
                receivers.add(m.to);
            }
        }
        if (m.uuid == null) {
            m.uuid = UUID.randomUUID().toString();
        }
        if (m.fromNick == null) {
            m.fromNick = nick(m.from);
        }
        m.time = System.currentTimeMillis();
        m.serial = ++serial;
        if (m.history) {
            messages.add(m);
        }
        JsonObject json = messageJson(m);
        for (String a : receivers) {
            event(a, "msg", json);
            Recent r = recent(a, m, m.sessionType == P2P ? m.from : m.to);
            if (m.unread && !key(m.sessionType, r.contactId).equals(inbox(a).chatting)) {
                r.unreadCount++;
                r.ait |= m.ait.contains(a);
            }
            event(a, "recent", recentJson(r));
        }
        Recent mine = recent(m.from, m, m.to);
        event(m.from, "recent", recentJson(mine));
        return m;
    }

    /** A text message from an account (the seed's, or a server-side step's). */
    public synchronized Message postText(String from, int sessionType, String to, String text) {
        Message m = new Message();
        m.from = from;
        m.sessionType = sessionType;
        m.to = to;
        m.msgType = "text";
        m.content = text;
        try {
            return postMessage(m);
        } catch (BackendServer.ApiError e) {
            throw new IllegalStateException(e);
        }
    }

    private Recent recent(String account, Message m, String contactId) {
        Inbox in = inbox(account);
        String key = key(m.sessionType, contactId);
        Recent r = in.recents.remove(key);
        if (r == null) {
            r = new Recent();
            r.contactId = contactId;
            r.sessionType = m.sessionType;
        }
        in.recents.put(key, r);
        r.fromAccount = m.from;
        r.fromNick = m.fromNick;
        r.content = m.content;
        r.msgType = m.msgType;
        r.recentMessageId = m.uuid;
        r.time = m.time;
        return r;
    }

    /** The account's history of a session, oldest first, without what it deleted or cleared. */
    public synchronized List<Message> history(String account, int sessionType, String sessionId, int limit) {
        Inbox in = inbox(account);
        long cleared = in.clearedBefore.getOrDefault(key(sessionType, sessionId), 0L);
        Group g = sessionType == TEAM ? groups.get(sessionId) : null;
        List<Message> l = new ArrayList<>();
        if (sessionType == TEAM && (g == null || !g.members.containsKey(account))) {
            return l;
        }
        for (Message m : messages) {
            if (m.sessionType != sessionType || m.serial <= cleared || in.deleted.contains(m.uuid)) {
                continue;
            }
            boolean mine = sessionType == TEAM ? m.to.equals(sessionId)
                    : (m.from.equals(account) && m.to.equals(sessionId)) || (m.from.equals(sessionId) && m.to.equals(account));
            if (mine) {
                l.add(m);
            }
        }
        return l.size() > limit ? new ArrayList<>(l.subList(l.size() - limit, l.size())) : l;
    }

    public synchronized void deleteMessage(String account, String uuid) {
        inbox(account).deleted.add(uuid);
    }

    public synchronized void clearHistory(String account, int sessionType, String sessionId) {
        inbox(account).clearedBefore.put(key(sessionType, sessionId), serial);
    }

    /** The session the account has on screen (sessionId null: none); its unread count goes to 0. */
    public synchronized void setChatting(String account, int sessionType, String sessionId) {
        Inbox in = inbox(account);
        if (sessionId == null || sessionId.isEmpty()) {
            in.chatting = null;
            return;
        }
        in.chatting = key(sessionType, sessionId);
        Recent r = in.recents.get(in.chatting);
        if (r != null && (r.unreadCount > 0 || r.ait)) {
            r.unreadCount = 0;
            r.ait = false;
            event(account, "recent", recentJson(r));
        }
    }

    /** The account's recent sessions, latest first. */
    public synchronized List<Recent> recents(String account) {
        List<Recent> l = new ArrayList<>(inbox(account).recents.values());
        Collections.reverse(l);
        return l;
    }

    /** A custom notification (not a message): to one account (P2P) or to every member but the sender (TEAM). */
    public synchronized void postNotification(String from, int sessionType, String to, String content) {
        JsonObject o = new JsonObject();
        o.addProperty("sessionType", sessionType);
        o.addProperty("fromAccount", from);
        o.addProperty("content", content);
        o.addProperty("time", System.currentTimeMillis());
        if (sessionType == TEAM) {
            o.addProperty("sessionId", to);
            for (String a : groups.get(to).members.keySet()) {
                if (!a.equals(from)) {
                    event(a, "notify", o);
                }
            }
        } else {
            o.addProperty("sessionId", from);
            event(to, "notify", o);
        }
    }

    // ------------------------------------------------------------------ files

    /** Keeps an uploaded file under folder/name. */
    public synchronized void putFile(String folder, String name, byte[] data) {
        files.put(folder + "/" + name, data);
    }

    public synchronized byte[] file(String folder, String name) {
        return files.get(folder + "/" + name);
    }

    // ------------------------------------------------------------------ IM events

    private Inbox inbox(String account) {
        Inbox in = inboxes.get(account);
        if (in == null) {
            in = new Inbox();
            inboxes.put(account, in);
        }
        return in;
    }

    private void event(String account, String kind, JsonObject data) {
        JsonObject e = new JsonObject();
        e.addProperty("seq", ++seq);
        e.addProperty("kind", kind);
        e.add("data", data);
        inbox(account).events.add(e);
        notifyAll();
    }

    /** The last event the account's clients have taken (a signing-in client starts after it). */
    public synchronized long deliveredSeq(String account) {
        return inbox(account).delivered;
    }

    /** The account's events after seq "after"; those up to "after" count as taken and are dropped. */
    public synchronized List<JsonObject> eventsAfter(String account, long after) {
        Inbox in = inbox(account);
        in.delivered = Math.max(in.delivered, after);
        List<JsonObject> l = new ArrayList<>();
        in.events.removeIf(e -> e.get("seq").getAsLong() <= in.delivered);
        l.addAll(in.events);
        return l;
    }

    /** Wakes every waiting event fetch (at sign-out). */
    public synchronized void wakeAll() {
        notifyAll();
    }

    // ------------------------------------------------------------------ IM JSON shapes (read by the IM client stand-in)

    public String nick(String accid) {
        User u = users.get(accid);
        return u == null || u.nickname == null || u.nickname.isEmpty() ? accid : u.nickname;
    }

    public JsonObject teamJson(Group g, String forAccount) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        o.addProperty("creator", g.ownerId);
        o.addProperty("memberCount", g.members.size());
        o.addProperty("type", "Advanced");
        o.addProperty("myTeam", g.members.containsKey(forAccount));
        return o;
    }

    public JsonObject memberJson(Group g, Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("tid", g.id);
        o.addProperty("account", m.accid);
        o.addProperty("teamNick", m.nickname);
        o.addProperty("type", m.accid.equals(g.ownerId) ? "Owner" : "Normal");
        o.addProperty("mute", m.mute);
        o.addProperty("joinTime", m.joinTime);
        o.addProperty("inTeam", g.members.containsKey(m.accid));
        return o;
    }

    public JsonObject messageJson(Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", m.uuid);
        o.addProperty("sessionType", m.sessionType);
        o.addProperty("from", m.from);
        o.addProperty("fromNick", m.fromNick);
        o.addProperty("to", m.to);
        o.addProperty("msgType", m.msgType);
        o.addProperty("content", m.content);
        if (m.attach != null) {
            o.addProperty("attach", m.attach);
        }
        o.addProperty("time", m.time);
        o.addProperty("history", m.history);
        o.addProperty("unread", m.unread);
        o.addProperty("push", m.push);
        o.add("ait", strings(m.ait));
        return o;
    }

    public JsonObject recentJson(Recent r) {
        return BackendServer.GSON.toJsonTree(r).getAsJsonObject();
    }

    public JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("account", u.accid);
        o.addProperty("name", nick(u.accid));
        o.addProperty("avatar", u.photoUrl == null ? "" : u.photoUrl);
        return o;
    }

    static JsonArray strings(Iterable<String> items) {
        JsonArray a = new JsonArray();
        for (String s : items) {
            a.add(s);
        }
        return a;
    }

    private static String key(int sessionType, String id) {
        return sessionType + ":" + id;
    }

    // ------------------------------------------------------------------ message centre: notices, knocks (join requests: JoinApply)

    /** A notice in an account's message centre (/usermsg/getmsg/). */
    public static class Notice {
        public String id;
        public int messageType;   // 23 knock, 33 joined, 34 join refused ... (30, a join request, is a JoinApply)
        public String content;
        public String params;     // JSON text that the app parses by type
        public String accId;      // the account the notice is about
        public long time;
    }

    /** A knock: a paid request of one user to be the friend of another. */
    public static class Knock {
        public String id;
        public String from;
        public String to;
        public BigDecimal amount;
        public int state = 1;     // 1 waiting, 2 agreed, 3 ignored
    }

    /** A complaint or a piece of feedback (/complaints/submit). */
    public static class Complaint {
        public String userId;
        public String groupId;    // null for feedback on the app
        public String content;
        public List<String> pics = new ArrayList<>();
        public int type;
        public long time;
    }

    public final Map<String, List<Notice>> notices = new HashMap<>();
    public final Map<String, Knock> knocks = new LinkedHashMap<>();
    public final List<Complaint> complaints = new ArrayList<>();
    private long nextNotice = 1;

    /**
     * Puts a notice in an account's message centre; a custom notification from "from" tells its app that one came.
     */
    public synchronized Notice notice(String to, String from, int type, String content, JsonObject params) {
        Notice n = new Notice();
        n.id = String.valueOf(nextNotice++);
        n.messageType = type;
        n.content = content;
        n.params = params.toString();
        n.accId = from;
        n.time = System.currentTimeMillis();
        notices.computeIfAbsent(to, k -> new ArrayList<>()).add(n);
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("msg", content);
        postNotification(from, P2P, to, o.toString());
        return n;
    }

    /** The account's notices, latest first. */
    public synchronized List<Notice> notices(String accid) {
        List<Notice> l = new ArrayList<>(notices.getOrDefault(accid, Collections.<Notice>emptyList()));
        Collections.reverse(l);
        return l;
    }

    /**
     * A knock of "from" on "to", paid with amount (yuan): a knock notice (type 23) for "to". Refused (status 1) when
     * "to" has turned knocks off (/home/knockSet).
     */
    public synchronized Knock knock(String from, String to, BigDecimal amount) throws BackendServer.ApiError {
        if (!users.get(to).isOpenKnock) {
            throw new BackendServer.ApiError(1, "对方未开启敲门");
        }
        Knock k = new Knock();
        k.id = UUID.randomUUID().toString().replace("-", "");
        k.from = from;
        k.to = to;
        k.amount = amount;
        knocks.put(k.id, k);
        JsonObject params = new JsonObject();
        params.addProperty("accid", from);
        params.addProperty("knickName", nick(from));
        params.addProperty("knockRecordId", k.id);
        notice(to, from, 23, nick(from) + "敲了敲你的门，附上红包" + amount.toPlainString() + "元", params);
        return k;
    }

    // ------------------------------------------------------------------ joining groups (GroupService)

    /** A request to join a group that asks for approval (/im/group/join); the owner answers it. */
    public static class JoinApply {
        public String id;
        public String groupId;
        public String accid;      // who asks to join
        public int state = 1;     // 1 waiting, 2 agreed, 3 refused
        public long time;
    }

    public final List<JoinApply> joinApplies = new ArrayList<>();
    /** Until when (ms) a group lets users in without the owner's approval (/im/group/closeValidate). */
    public final Map<String, Long> joinOpenUntil = new HashMap<>();
    private final List<java.util.function.BiFunction<String, String, Integer>> redCounters = new ArrayList<>();
    private long nextApply = 1;

    /** The waiting request of the account to join the group, or null. */
    public synchronized JoinApply waitingApply(String groupId, String accid) {
        for (JoinApply a : joinApplies) {
            if (a.state == 1 && a.groupId.equals(groupId) && a.accid.equals(accid)) {
                return a;
            }
        }
        return null;
    }

    /** The account asks to join the group: a waiting request (the one already there, if any). */
    public synchronized JoinApply applyToJoin(String groupId, String accid) {
        JoinApply a = waitingApply(groupId, accid);
        if (a == null) {
            a = new JoinApply();
            a.id = String.valueOf(nextApply++);
            a.groupId = groupId;
            a.accid = accid;
            a.time = System.currentTimeMillis();
            joinApplies.add(a);
        }
        return a;
    }

    /** Whether joining the group needs the owner's approval now. */
    public synchronized boolean joinNeedsApproval(String groupId) {
        Group g = groups.get(groupId);
        return g.isValidationJoin && joinOpenUntil.getOrDefault(groupId, 0L) < System.currentTimeMillis();
    }

    /**
     * The red envelope areas tell how many red envelopes of a group an account can still grab
     * (counter(groupId, accid)); the group lists show the sum.
     */
    public synchronized void countRedEnvelopesWith(java.util.function.BiFunction<String, String, Integer> counter) {
        redCounters.add(counter);
    }

    /** How many red envelopes of the group the account can still grab (0 while no area keeps any). */
    public synchronized int redCount(String groupId, String accid) {
        int n = 0;
        for (java.util.function.BiFunction<String, String, Integer> c : redCounters) {
            n += c.apply(groupId, accid);
        }
        return n;
    }

    // ------------------------------------------------------------------ wallet: balances, trade records, orders

    /** One change of a user's balance, in the shape /user/trade/dealing lists it (amount in fen). */
    public static class Trade {
        public String id;
        public String aid;            // the user's account
        public int amount;            // fen
        public String inOut;          // "I" in, "O" out
        public String memo;           // what the wallet's history shows
        public String createTime;     // yyyy-MM-dd HH:mm:ss
        public String modifiedTime;
        public String serialsNumber;  // what it belongs to: a red envelope, an order, a market order ...
        public String state = "1";
        public int version;
    }

    /**
     * An order to pay (PayActivity / PayShopActivity pay it through /pay/pay): a red envelope to send (made by the
     * /sendredenvelope/* endpoints) or a group's award top-up (/award/recharge).
     */
    public static class Order {
        public String id;
        public String owner;          // the account that pays
        public BigDecimal amount;     // yuan
        public int type;              // red envelope type: 1 LBS, 3 knock, 4 shop, 100 group, 101 quiz, 103 award top-up
        public String paysFor;        // the red envelope's id (103: the group's id)
        public String groupId;
        public String city = "";
        public int payState;          // 0 unpaid, 1 WeChat Pay asked (stays so: only WeChat could report it paid), 2 paid
        public int payMode;           // 1 WeChat, 3 balance
        public String orderTime;      // when it was paid
        public String qrUrl = "";     // what /sendredenvelope/paycallback answers (QR red envelopes)
        public boolean confirmed;     // /sendredenvelope/paycallback has run for it
        public long createTime;
    }

    public final Map<String, BigDecimal> balances = new HashMap<>();
    public final Map<String, List<Trade>> trades = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, BigDecimal> awardPools = new HashMap<>();
    private final Map<Integer, java.util.function.Consumer<Order>> confirmers = new HashMap<>();
    private long nextTrade = 1;
    private long nextOrder = 30001;

    /** The account's balance in yuan, two decimals. */
    public synchronized BigDecimal balance(String accid) {
        return balances.getOrDefault(accid, BigDecimal.ZERO).setScale(2, java.math.RoundingMode.HALF_UP);
    }

    /** Adds to the account's balance (a grab, a refund ...) with its trade record "I". */
    public synchronized Trade credit(String accid, BigDecimal amount, String memo, String serialsNumber) {
        balances.put(accid, balance(accid).add(amount));
        return trade(accid, amount, "I", memo, serialsNumber);
    }

    /** Takes from the account's balance (a payment, a withdrawal ...) with its trade record "O"; status 1 when it is short. */
    public synchronized Trade debit(String accid, BigDecimal amount, String memo, String serialsNumber) throws BackendServer.ApiError {
        if (amount.compareTo(balance(accid)) > 0) {
            throw new BackendServer.ApiError(1, "余额不足");
        }
        balances.put(accid, balance(accid).subtract(amount));
        return trade(accid, amount, "O", memo, serialsNumber);
    }

    private Trade trade(String accid, BigDecimal amount, String inOut, String memo, String serialsNumber) {
        Trade t = new Trade();
        t.id = String.valueOf(nextTrade++);
        t.aid = accid;
        t.amount = amount.movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).intValueExact();
        t.inOut = inOut;
        t.memo = memo;
        t.createTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        t.modifiedTime = t.createTime;
        t.serialsNumber = serialsNumber == null ? "" : serialsNumber;
        trades.computeIfAbsent(accid, k -> new ArrayList<>()).add(0, t);
        return t;
    }

    /** The account's trade records, newest first. */
    public synchronized List<Trade> trades(String accid) {
        return new ArrayList<>(trades.getOrDefault(accid, Collections.emptyList()));
    }

    /** A new unpaid order of an account for what it pays for (a red envelope's id; 103: the group's id). */
    public synchronized Order createOrder(String owner, BigDecimal amount, int type, String paysFor, String groupId) {
        Order o = new Order();
        o.id = String.valueOf(nextOrder++);
        o.owner = owner;
        o.amount = amount;
        o.type = type;
        o.paysFor = paysFor;
        o.groupId = groupId;
        o.createTime = System.currentTimeMillis();
        orders.put(o.id, o);
        return o;
    }

    public synchronized Order order(String id) {
        return id == null ? null : orders.get(id);
    }

    /** The order is paid (by balance after the debit; by WeChat only when WeChat reports it, which no stand-in does). */
    public synchronized void orderPaid(Order o, int payMode) {
        o.payState = 2;
        o.payMode = payMode;
        o.orderTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /**
     * What /sendredenvelope/paycallback does for a paid order of a type, once: the red envelope areas register theirs
     * (activate the envelope ...), the wallet registers 103 (the group's award pool grows).
     */
    public synchronized void whenConfirmed(int type, java.util.function.Consumer<Order> action) {
        confirmers.put(type, action);
    }

    /** Runs /sendredenvelope/paycallback's step for a paid order (once). */
    public synchronized void confirmOrder(Order o) {
        if (!o.confirmed) {
            o.confirmed = true;
            java.util.function.Consumer<Order> action = confirmers.get(o.type);
            if (action != null) {
                action.accept(o);
            }
        }
    }

    /** A group's award pool, yuan. */
    public synchronized BigDecimal awardPool(String groupId) {
        return awardPools.getOrDefault(groupId, BigDecimal.ZERO);
    }

    public synchronized void addAward(String groupId, BigDecimal amount) {
        awardPools.put(groupId, awardPool(groupId).add(amount));
    }

    // ------------------------------------------------------------------ sign-in (UserService)

    /** An SMS code sent to a number (/user/identifyingCode): its session id, the number, the code and when. */
    public static class SmsCode {
        public String sid;
        public String mobile;
        public String code;
        public long time;
    }

    public final Map<String, SmsCode> smsCodes = new HashMap<>();
    /** WeChat sign-ins: a WeChat account's openid -> the user (accid) made for it. */
    public final Map<String, String> wechatUsers = new HashMap<>();

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ activities (ActivityService)

    /** A tap on an activity (/adv/addActivityRecord): who, which, when and where the app said it was. */
    public static class ActivityClick {
        public String activityId;
        public String accid;
        public long time;
        public String lng;
        public String lat;
        public String city;
        public String district;
    }

    public final List<ActivityClick> activityClicks = new ArrayList<>();
    /** The accounts that have been offered an activity invitation (/activity/prejoin/get): "accid activityId". */
    public final Set<String> prejoinsShown = new HashSet<>();

    // ------------------------------------------------------------------ red envelopes (RedEnvelopeService; the group ones too)

    /**
     * A red envelope of any type (the app's RedEnvelopeTypeEnum): 1 LBS (radar), 3 knock, 4 shop (到店红包, a coupon
     * redeemed in the shop), 10 challenge, 100 group, 101 group quiz, 102 QR code, 103 award. Made unpaid (state 1);
     * paying its order activates it (state 2); it is grabbed share by share (state 3 once every share is taken),
     * state 4 when it ended unfinished (expired).
     */
    public static class Envelope {
        public String id;
        public int type;
        public String sender;            // accid
        public String groupId = "";      // the group it belongs to ("" none)
        public BigDecimal amount;        // what the sender pays, yuan (shop: the shares plus the rate)
        public BigDecimal total;         // what the shares add up to, yuan (actualAmount)
        public int number;               // how many shares
        public BigDecimal left;          // money not grabbed yet
        public int sharesLeft;
        public BigDecimal singleAmount;  // every share the same (shop); null: shares drawn at random
        public int state = 1;            // 1 unpaid, 2 grabbing, 3 all grabbed, 4 ended
        public String orderId = "";
        public String shortDescribe = "";
        public String pic1 = "";         // the picture: an uploaded file name (folder redenvelope) or a server path
        public String linkUrl = "";
        public double lat;
        public double lng;
        public String city = "";         // "province city district"
        public String location = "";
        public long createTime;
        public long paidTime;
        public long expireTime;          // ms; 0: never
        public final List<String> canGrab = new ArrayList<>();   // who may grab (listCanGrabUserId); empty: anybody
        public JsonObject extra = new JsonObject();              // what a type adds (shop fields, question, ex contents ...)
        public final List<Grab> grabs = new ArrayList<>();

        /** The grab of an account, or null. */
        public Grab grabOf(String accid) {
            for (Grab g : grabs) {
                if (g.accid.equals(accid)) {
                    return g;
                }
            }
            return null;
        }

        /** The largest grab once every share is taken (the "best luck"), else null. */
        public Grab best() {
            Grab best = null;
            if (sharesLeft == 0) {
                for (Grab g : grabs) {
                    if (best == null || g.amount.compareTo(best.amount) > 0) {
                        best = g;
                    }
                }
            }
            return best;
        }

        /** Whether it can be grabbed now (paid, not expired, shares left). */
        public boolean open() {
            return state == 2 && sharesLeft > 0 && (expireTime == 0 || expireTime > System.currentTimeMillis());
        }
    }

    /** One share taken by one account. */
    public static class Grab {
        public String id;
        public String envelopeId;
        public String accid;
        public BigDecimal amount;
        public long time;
        public int status = 1;           // shop coupons: 1 not used yet, 2 used (redeemed in the shop)
        public long usedTime;
    }

    public final Map<String, Envelope> envelopes = new LinkedHashMap<>();
    public final Map<String, Grab> grabs = new LinkedHashMap<>();
    private final java.util.Random random = new java.util.Random();
    private final Map<String, Integer> usesToday = new HashMap<>();
    private long nextEnvelope = 50001;
    private long nextGrab = 1;

    /**
     * A new unpaid envelope (state 1) of "total" yuan in "number" shares; "amount" is what its order asks of the
     * sender (null: the total). The caller fills the other fields and makes its order (createOrder(sender, amount,
     * type, envelope.id, groupId); envelope.orderId = order.id).
     */
    public synchronized Envelope createEnvelope(String sender, int type, BigDecimal total, BigDecimal amount, int number, String groupId) {
        Envelope e = new Envelope();
        e.id = String.valueOf(nextEnvelope++);
        e.type = type;
        e.sender = sender;
        e.groupId = groupId == null ? "" : groupId;
        e.total = total.setScale(2, java.math.RoundingMode.HALF_UP);
        e.amount = amount == null ? e.total : amount.setScale(2, java.math.RoundingMode.HALF_UP);
        e.number = number;
        e.left = e.total;
        e.sharesLeft = number;
        e.createTime = System.currentTimeMillis();
        envelopes.put(e.id, e);
        return e;
    }

    public synchronized Envelope envelope(String id) {
        return id == null ? null : envelopes.get(id);
    }

    /** Its order is paid: the envelope can be grabbed, and the sender's sendMoney grows (whenConfirmed's step). */
    public synchronized Envelope activate(String envelopeId) {
        Envelope e = envelopes.get(envelopeId);
        if (e != null && e.state == 1) {
            e.state = 2;
            e.paidTime = System.currentTimeMillis();
            User u = users.get(e.sender);
            if (u != null) {
                u.sendMoney = u.sendMoney.add(e.amount);
            }
        }
        return e;
    }

    /**
     * The account grabs a share: a random share of what is left (the last share takes the rest; a shop envelope's
     * share is its singleAmount), once per account. The share is credited to the grabber's balance with
     * credit(grabber, share, "抢红包", envelopeId) and to User.grabMoney, except for a shop envelope (type 4), whose
     * share is paid when the shop redeems it (redeem). Status 1 when the envelope is not grabbable (unpaid, empty,
     * expired), the account already grabbed it or is not among those who may.
     */
    public synchronized Grab grab(String envelopeId, String accid) throws BackendServer.ApiError {
        Envelope e = envelopes.get(envelopeId);
        if (e == null) {
            throw new BackendServer.ApiError(1, "红包不存在");
        }
        if (e.grabOf(accid) != null) {
            throw new BackendServer.ApiError(1, "您已经抢过这个红包了");
        }
        if (!e.canGrab.isEmpty() && !e.canGrab.contains(accid)) {
            throw new BackendServer.ApiError(1, "您不在可领取的名单中");
        }
        if (e.state == 2 && e.expireTime != 0 && e.expireTime <= System.currentTimeMillis()) {
            e.state = 4;
        }
        if (!e.open()) {
            throw new BackendServer.ApiError(1, e.state == 1 ? "红包未生效" : e.state == 4 ? "红包已过期" : "红包已抢完");
        }
        BigDecimal share;
        if (e.singleAmount != null) {
            share = e.singleAmount.min(e.left);
        } else if (e.sharesLeft == 1) {
            share = e.left;
        } else {
            // in fen: between 1 and twice the average of what is left, leaving at least 1 fen for each share after
            long left = e.left.movePointRight(2).longValue();
            long upper = Math.max(1, Math.min(left - (e.sharesLeft - 1), 2 * left / e.sharesLeft));
            share = BigDecimal.valueOf(1 + (long) (random.nextDouble() * upper), 2);
        }
        Grab g = new Grab();
        g.id = String.valueOf(nextGrab++);
        g.envelopeId = e.id;
        g.accid = accid;
        g.amount = share;
        g.time = System.currentTimeMillis();
        e.grabs.add(g);
        grabs.put(g.id, g);
        e.left = e.left.subtract(share);
        e.sharesLeft--;
        if (e.sharesLeft == 0) {
            e.state = 3;
        }
        if (e.type != 4) {
            pay(g);
        }
        return g;
    }

    private void pay(Grab g) {
        credit(g.accid, g.amount, "抢红包", g.envelopeId);
        User u = users.get(g.accid);
        if (u != null) {
            u.grabMoney = u.grabMoney.add(g.amount);
        }
    }

    public synchronized Grab grabById(String id) {
        return id == null ? null : grabs.get(id);
    }

    /**
     * The shop redeems a shop envelope's share (its sender scans the grabber's code): the share is used (status 2) and
     * paid to the grabber. Status 1 when it is not the sender who redeems or the share is used already.
     */
    public synchronized Grab redeem(String grabId, String byAccid) throws BackendServer.ApiError {
        Grab g = grabs.get(grabId);
        Envelope e = g == null ? null : envelopes.get(g.envelopeId);
        if (e == null) {
            throw new BackendServer.ApiError(1, "券码无效");
        }
        if (!e.sender.equals(byAccid)) {
            throw new BackendServer.ApiError(1, "只有发红包的商家可以核销");
        }
        if (g.status != 1) {
            throw new BackendServer.ApiError(1, "该红包已使用");
        }
        g.status = 2;
        g.usedTime = System.currentTimeMillis();
        pay(g);
        return g;
    }

    /** The envelopes of a group (of the given types; none given: all) that the account can still grab. */
    public synchronized int grabbable(String groupId, String accid, int... types) {
        int n = 0;
        for (Envelope e : envelopes.values()) {
            boolean typed = types.length == 0;
            for (int t : types) {
                typed |= t == e.type;
            }
            if (typed && e.groupId.equals(groupId) && e.open() && e.grabOf(accid) == null
                    && (e.canGrab.isEmpty() || e.canGrab.contains(accid))) {
                n++;
            }
        }
        return n;
    }

    /** How many times today the account used something counted per day ("radar", "grab", "shopGrab" ...). */
    public synchronized int usedToday(String what, String accid) {
        return usesToday.getOrDefault(today(what, accid), 0);
    }

    /** Counts one more use today. */
    public synchronized int useToday(String what, String accid) {
        return usesToday.merge(today(what, accid), 1, Integer::sum);
    }

    private static String today(String what, String accid) {
        return what + " " + accid + " " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    // ------------------------------------------------------------------ chat: group albums (ChatService; the group info screen's album)

    /** A picture of a group's album (the chat's carousel, the group info screen): a link (targetType 1) or a group-buying (2). */
    public static class GroupImg {
        public String id;
        public String gid;
        public String imgUrl;              // a server path (upload/get?...) or a full URL
        public String filename = "";       // the uploaded file's name (folder group)
        public String targetUrl = "";
        public int targetType = 1;         // 1 a link, 2 a group-buying (groupBuyingId)
        public String groupBuyingId = "";
        public String imgDesc = "";
        public int showOrder;
    }

    public final Map<String, List<GroupImg>> albums = new HashMap<>();
    private long nextGroupImg = 1;

    /** The group's album, in order. */
    public synchronized List<GroupImg> album(String groupId) {
        return new ArrayList<>(albums.getOrDefault(groupId, Collections.<GroupImg>emptyList()));
    }

    /** Adds a picture at the end of the group's album. */
    public synchronized GroupImg addGroupImg(String groupId, String imgUrl, String targetUrl, int targetType, String groupBuyingId) {
        GroupImg i = new GroupImg();
        i.id = String.valueOf(nextGroupImg++);
        i.gid = groupId;
        i.imgUrl = imgUrl;
        i.targetUrl = targetUrl == null ? "" : targetUrl;
        i.targetType = targetType;
        i.groupBuyingId = groupBuyingId == null ? "" : groupBuyingId;
        List<GroupImg> l = albums.computeIfAbsent(groupId, k -> new ArrayList<>());
        i.showOrder = l.size();
        l.add(i);
        return i;
    }

    /** A view or a tap of an ad (/adv/addRecord): a red envelope's picture or link, a group envelope's sponsor. */
    public static class AdvRecord {
        public String accid;
        public String id;        // the sponsor's ExContent id (group envelopes), or null
        public String advId;     // what the app names the ad by
        public String city;
        public long time;
    }

    public final List<AdvRecord> advRecords = new ArrayList<>();

    // ------------------------------------------------------------------ managing groups (GroupAdminService), found red packets, WeChat-group market (MarketService)

    /** After a change of a member (nickname in the group, mute): every member's client gets the member anew. */
    public synchronized void memberChanged(String groupId, String accid) {
        Group g = groups.get(groupId);
        JsonObject data = new JsonObject();
        data.addProperty("tid", g.id);
        JsonArray list = new JsonArray();
        list.add(memberJson(g, g.members.get(accid)));
        data.add("members", list);
        for (String a : g.members.keySet()) {
            event(a, "members", data);
        }
    }

    /** Takes a picture out of the group's album; null when it is not there. */
    public synchronized GroupImg removeGroupImg(String groupId, String id) {
        List<GroupImg> l = albums.getOrDefault(groupId, new ArrayList<>());
        for (GroupImg i : l) {
            if (i.id.equals(id)) {
                l.remove(i);
                return i;
            }
        }
        return null;
    }

    /** A sponsor's picture, link and text shown with a group's award red packets (/award/set-excontent). */
    public static class ExContent {
        public String id;
        public String groupId;
        public String pic;            // the uploaded file's name (folder redenvelope)
        public String linkUrl = "";
        public String description = "";
    }

    /** A group's award plan for new members: on or off, the range of one award (yuan), the sponsors' contents. */
    public static class GroupAward {
        public boolean openAward;
        public BigDecimal minAmount = new BigDecimal("0.00");
        public BigDecimal maxAmount = new BigDecimal("0.00");
        public final List<ExContent> exContents = new ArrayList<>();
    }

    public final Map<String, GroupAward> groupAwards = new HashMap<>();
    private long nextExContent = 1;

    /** The group's award plan (off, with no range, until the owner sets it). */
    public synchronized GroupAward groupAward(String groupId) {
        return groupAwards.computeIfAbsent(groupId, k -> new GroupAward());
    }

    /** Replaces the group's sponsor contents. */
    public synchronized void setExContents(String groupId, List<ExContent> contents) {
        GroupAward a = groupAward(groupId);
        a.exContents.clear();
        for (ExContent c : contents) {
            c.id = String.valueOf(nextExContent++);
            c.groupId = groupId;
            a.exContents.add(c);
        }
    }

    /** What each account marked "not interested" in the found red packets lists (/search-red/lost-interest). */
    public final Map<String, Set<String>> lostInterest = new HashMap<>();

    /** The type of a market order (an Order for a WeChat group on sale, paysFor = the item's id). */
    public static final int MARKET = 200;
    /** The verification codes of paid market orders, shown to the seller's service as a QR code: order id -> code. */
    public final Map<String, String> marketVerify = new HashMap<>();

    /** A trade record of a payment that did not touch the balance (paid by WeChat). */
    public synchronized Trade record(String accid, BigDecimal amount, String inOut, String memo, String serialsNumber) {
        return trade(accid, amount, inOut, memo, serialsNumber);
    }

    // ------------------------------------------------------------------ group buying, pick-up, delivery addresses (GroupBuyService)

    /** A product of a group-buying; money in fen. */
    public static class Product {
        public String id;
        public String name;
        public String remark = "";       // the line the cart shows as the product's title
        public int price;                // fen
        public String unit = "";
        public String pic = "";          // a server path (upload/get?...)
    }

    /** Where the buyers of a group-buying pick their goods up; its operator (an account) hands them over. */
    public static class PickUpPoint {
        public String deliverId;
        public String deliverName;
        public String deliverAddress;
        public double deliverLat;
        public double deliverLng;
        public String operator;
    }

    /** A group-buying of a group (seeded): its products and pick-up points. */
    public static class GroupBuying {
        public String id;
        public String groupId;
        public String name;
        public int state = 2;            // 2 open for orders, 3 closed
        public String deliverType = "";  // how the goods come (自提 ...)
        public String delivery = "";     // when and where
        public final List<Product> products = new ArrayList<>();
        public final List<PickUpPoint> points = new ArrayList<>();

        public Product product(String productId) {
            for (Product p : products) {
                if (p.id.equals(productId)) {
                    return p;
                }
            }
            return null;
        }

        public PickUpPoint point(String deliverId) {
            for (PickUpPoint p : points) {
                if (p.deliverId.equals(deliverId)) {
                    return p;
                }
            }
            return null;
        }
    }

    /** One line of a group-buying order: how many of a product at which price (fen). */
    public static class GbItem {
        public String productId;
        public int number;
        public int price;
    }

    /**
     * An order of a group-buying. orderState as the app shows it: 1 unpaid, 2 cancelled, 3 refund asked, 4 refunded,
     * 5 paid (to be picked up), 6 handed over, 7 cancelled by the server. Paid only by WeChat Pay, which no stand-in
     * reports paid.
     */
    public static class GbOrder {
        public String id;
        public String owner;
        public String groupBuyingId;
        public final List<GbItem> items = new ArrayList<>();
        public int totalPrice;           // fen
        public int orderState = 1;
        public int payState;             // 0 unpaid, 1 WeChat Pay asked, 2 paid
        public String deliverId;         // the pick-up point chosen at paying
        public String orderTime;
        public String code;              // the pick-up code's secret, made when paid
        public String deliveredBy;
        public long deliveredTime;
    }

    /** A pick-up point's report that something went wrong with an order's hand-over (/gb/pickup/deliverException). */
    public static class DeliverException {
        public String orderId;
        public String by;
        public String errMsg;
        public long time;
    }

    /** A delivery address of a user; the region's ids as the app sends them, wholeAddress its names. */
    public static class Address {
        public String id;
        public String userId;
        public String customerName;
        public String mobile;
        public String provinceId;
        public String cityId;
        public String areaId;
        public String detailAddress;
        public String wholeAddress = "";
        public String postCode = "";
        public int isDefault;
        public int version;
    }

    public final Map<String, GroupBuying> groupBuyings = new LinkedHashMap<>();
    public final Map<String, GbOrder> gbOrders = new LinkedHashMap<>();
    public final List<DeliverException> deliverExceptions = new ArrayList<>();
    public final Map<String, Address> addresses = new LinkedHashMap<>();
    private long nextGbOrder = 70001;
    private long nextAddress = 1;

    public synchronized GroupBuying groupBuying(String id) {
        return id == null ? null : groupBuyings.get(id);
    }

    public synchronized GbOrder gbOrder(String id) {
        return id == null ? null : gbOrders.get(id);
    }

    /**
     * The account orders from a group-buying (numbers: product id -> how many), or changes its order "orderId"
     * (unpaid, or paid: then it is to be paid again). Prices are the group-buying's. Status 1 when the group-buying
     * is closed, nothing is chosen or the order cannot be changed.
     */
    public synchronized GbOrder confirmGbOrder(String accid, String groupBuyingId, String orderId, Map<String, Integer> numbers)
            throws BackendServer.ApiError {
        GroupBuying gb = groupBuyings.get(groupBuyingId);
        if (gb == null) {
            throw new BackendServer.ApiError(1, "团购不存在");
        }
        if (gb.state != 2) {
            throw new BackendServer.ApiError(1, "团购已结束");
        }
        GbOrder o;
        if (orderId == null || orderId.isEmpty()) {
            o = new GbOrder();
            o.id = String.valueOf(nextGbOrder++);
            o.owner = accid;
            o.groupBuyingId = gb.id;
        } else {
            o = gbOrders.get(orderId);
            if (o == null || !o.owner.equals(accid) || !o.groupBuyingId.equals(gb.id)) {
                throw new BackendServer.ApiError(1, "订单不存在");
            }
            if (o.orderState != 1 && o.orderState != 5) {
                throw new BackendServer.ApiError(1, "订单不能修改");
            }
        }
        List<GbItem> items = new ArrayList<>();
        int total = 0;
        for (Map.Entry<String, Integer> e : numbers.entrySet()) {
            Product p = gb.product(e.getKey());
            if (p == null) {
                throw new BackendServer.ApiError(1, "商品不存在");
            }
            if (e.getValue() > 0) {
                GbItem i = new GbItem();
                i.productId = p.id;
                i.number = e.getValue();
                i.price = p.price;
                items.add(i);
                total += p.price * i.number;
            }
        }
        if (items.isEmpty()) {
            throw new BackendServer.ApiError(1, "请选择商品");
        }
        o.items.clear();
        o.items.addAll(items);
        o.totalPrice = total;
        o.orderState = 1;
        o.payState = 0;
        o.code = null;
        o.orderTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        gbOrders.put(o.id, o);
        return o;
    }

    /** The user's delivery addresses, oldest first. */
    public synchronized List<Address> addressesOf(String accid) {
        List<Address> l = new ArrayList<>();
        for (Address a : addresses.values()) {
            if (a.userId.equals(accid)) {
                l.add(a);
            }
        }
        return l;
    }

    public synchronized Address addAddress(String accid) {
        Address a = new Address();
        a.id = String.valueOf(nextAddress++);
        a.userId = accid;
        addresses.put(a.id, a);
        return a;
    }

    /**
     * A message of the seed posted at start-up (a group-buy bubble ...): in the history, read, and waiting for no
     * one's client, as the seed's other messages.
     */
    public synchronized Message postSeedMessage(Message m) throws BackendServer.ApiError {
        long before = seq;
        postMessage(m);
        for (Inbox in : inboxes.values()) {
            in.events.removeIf(e -> e.get("seq").getAsLong() > before);
            Recent r = in.recents.get(key(m.sessionType, m.sessionType == TEAM ? m.to : m.from));
            if (r != null) {
                r.unreadCount = 0;
            }
        }
        return m;
    }
}
