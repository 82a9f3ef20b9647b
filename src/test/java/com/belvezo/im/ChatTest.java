/*
 * Robolectric tests that drive the app's chat screens as the device's user, while a second IM
 * client plays another user's phone. Tests seed users, groups, friendships and balances straight
 * into the backend's Store, act through the screens, and then check both the screens and the Store
 * (balances, envelopes, grabs). Each Phone logs in with its user's accid and IM token and collects
 * what it receives. Every client is listed in phones so that tearDown can log it out before
 * Host.finish. The red packet tests either create packets over the backend's HTTP API as another
 * user, or fill in the chat's own forms and pay for them.
 */
package com.belvezo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvezo.AppConfig;
import com.belvezo.MainActivity;
import com.belvezo.R;
import com.belvezo.activity.GroupUnderActivity;
import com.belvezo.activity.HomeActivity;
import com.belvezo.activity.NormalRedPacketDetailActivity;
import com.belvezo.activity.RedActivity;
import com.belvezo.activity.WebViewActivity;
import com.belvezo.activity.WeixinActivity;
import com.belvezo.bean.RPSetting;
import com.belvezo.host.Host;
import com.belvezo.host.WeChatApp;
import com.belvezo.im.activity.P2PMessageActivity;
import com.belvezo.im.activity.TeamInfoActivity;
import com.belvezo.im.activity.TeamMessageActivity;
import com.belvezo.im.attachment.DefaultCustomAttachment;
import com.belvezo.im.attachment.RedPacketOpenedAttachment;
import com.belvezo.im.attachment.TeamQRRedPacketAttachment;
import com.belvezo.im.attachment.TeamRedBulkAttachment;
import com.belvezo.im.attachment.TeamRedPacketAttachment;
import com.belvezo.im.attachment.TeamRedUserAttachment;
import com.belvezo.server.Store;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.client.ImClient;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A team chat and a one-to-one chat between the device's user and another user (the other user's
 * phone: a second IM client and its calls to the backend), a group red packet and a question red packet grabbed in
 * the chat, red packets sent from the chat within the app's limits, the other chat bubbles and the messages meant for
 * others, and what the IM service's notices and a tapped push notice do in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The same Store that the backend's HTTP calls read and write, so data seeded here is what the
     * app and the other users' calls see.
     */
    private final Store store = Host.backend().getStore();
    /**
     * Every ImClient a test creates; tearDown logs each one out.
     */
    private final List<ImClient> phones = new ArrayList<>();

    /** The other user's phone: an IM client signed in as the account, with what it receives. */
    private class Phone {
        /**
         * One client per Phone, so each simulated user holds its own IM session.
         */
        final ImClient client = new ImClient();
        final Store.User user;
        /**
         * Filled by the IM observer callbacks while the test reads the list from its own thread;
         * copy-on-write lists let appends and reads overlap.
         */
        final List<IMMessage> messages = new CopyOnWriteArrayList<>();
        final List<CustomNotification> notices = new CopyOnWriteArrayList<>();

        Phone(Store.User user) {
            this.user = user;
            // Registered before login, so tearDown logs this client out even if the sign-in
            // throws.
            phones.add(client);
            // Observers are registered before login, so messages delivered right after sign-in are
            // not missed.
            client.observeReceiveMessage(messages::addAll, true);
            client.observeCustomNotification(notices::add, true);
            // A failed or throwing sign-in raises an AssertionError, which fails the test that
            // made the Phone; success needs no action.
            client.login(new LoginInfo(user.accid, user.imToken), new RequestCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo info) {
                }

                @Override
                public void onFailed(int code) {
                    throw new AssertionError("IM sign-in " + code);
                }

                @Override
                public void onException(Throwable e) {
                    throw new AssertionError(e);
                }
            });
        }

        /** Sends as this user's app does: the push text and payload come from the app's provider. */
        IMMessage send(String sessionId, SessionTypeEnum type, String text, MsgAttachment attachment) {
            // With no attachment the text becomes a plain text message; otherwise the text goes
            // with a custom message built around the attachment.
            IMMessage m = attachment == null ? MessageBuilder.createTextMessage(sessionId, type, text)
                    : MessageBuilder.createCustomMessage(sessionId, type, text, attachment);
            // The push content and payload come from the app's provider, so the messages recorded
            // in the Store carry the same payload the app would build; the push test reads it
            // back.
            m.setPushContent(NimUIKit.getCustomPushContentProvider().getPushContent(m));
            m.setPushPayload(NimUIKit.getCustomPushContentProvider().getPushPayload(m));
            client.sendMessage(m, false);
            // The test waits here so that the message has reached the backend and any receiving
            // screen before the caller checks.
            Host.settle();
            return m;
        }
    }

    /** Another user of the app, a member of the group, on their phone. */
    private Phone member(String groupId, String nickname) {
        // The user exists in the Store and belongs to the group before its client logs in.
        Store.User user = store.createUser(nickname);
        store.addMember(groupId, user.accid);
        return new Phone(user);
    }

    @Before
    public void setUp() {
        Host.prepare();
        // Permissions are granted up front so that the picture, camera and crop steps in later
        // tests don't stop at a prompt.
        Host.allowPermissions();
    }

    @After
    public void tearDown() {
        // Logged out before Host.finish, so that no phone stays signed in once the harness is torn
        // down.
        for (ImClient c : phones) {
            c.logout();
        }
        Host.finish();
    }

    private static List<String> texts(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    /**
     * Looks up the first view with the tag under the decor view; returns null when there is none,
     * and the caller's type is an unchecked cast.
     */
    private static <T extends View> T tagged(Activity a, String tag) {
        return a.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * Types into the kit's input box, presses send, and waits so that the message has been sent
     * before the caller checks the other phone.
     */
    private static void send(Activity chat, String text) {
        ((EditText) tagged(chat, "nim_input")).setText(text);
        tagged(chat, "nim_send").performClick();
        Host.settle();
    }

    private static Activity main() {
        return Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
    }

    /** The row of a list that shows the text. */
    private static View row(ViewGroup list, String text) {
        // Only direct children are searched, and a ListView's children are just the rows laid out
        // on screen, so a row that is scrolled away isn't found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists every text in the list, so a missing row shows what was there
        // instead.
        throw new AssertionError(text + " not in " + Host.texts(list));
    }

    /** The team chat, opened from the main screen's list of groups (swiped down until the group shows). */
    private Activity groupChat(String groupId) {
        return Host.groupChat(main(), groupId);
    }


    /** The chat's options button at the top right (the kit adds it to the toolbar). */
    private static View optionsButton(Activity chat) {
        Toolbar toolbar = chat.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The class is compared exactly, so subclasses such as ImageButton or the appcompat
            // image views are passed over; the first plain ImageView is taken.
            if (toolbar.getChildAt(i).getClass() == ImageView.class) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no options button");
    }

    @Test
    public void membersOfAGroupChatWithEachOther() throws Exception {
        Store.User me = Host.signedIn("茶友新人");
        store.addMember("80001", me.accid);
        Phone other = member("80001", "老茶客小王");
        Activity chat = groupChat("80001");
        // The expected title is built from the Store's member count, e.g. three members give
        // "青羊宫茶友群(3人)".
        assertTrue(texts(chat).containsAll(Arrays.asList("青羊宫茶友群(" + store.group("80001").members.size() + "人)",
                "欢迎大家来喝茶", "这周六我带点心来")));

        send(chat, "大家好");
        tagged(chat, "nim_more").performClick();
        // The picture action lives in the kit's "+" panel, which nim_more opens.
        Host.withText(tagged(chat, "nim_actions"), "图片").performClick();
        // The picker is started for a result; it is answered with a generated green picture and
        // its result is handed back to the chat.
        Activity picker = Host.startForResult(chat);
        Host.answerPicture(picker, Host.picture("tea", Color.GREEN));
        Host.returnResult(chat, picker.getIntent(), picker);
        // Two messages are expected in send order: the text first, then the image, whose
        // attachment must have an upload URL.
        assertTrue(Host.until(() -> other.messages.size() == 2));
        assertEquals("大家好", other.messages.get(0).getContent());
        assertEquals(MsgTypeEnum.image, other.messages.get(1).getMsgType());
        assertNotNull(((ImageAttachment) other.messages.get(1).getAttachment()).getUrl());
        other.send("80001", SessionTypeEnum.Team, "欢迎新朋友", null);
        // The reply arrives through the IM service, so the test polls until the chat shows it.
        assertTrue(Host.until(() -> texts(chat).contains("欢迎新朋友")));

        // the album carousel: the owner is trusted, so its links open in the app
        View album = Host.view(chat, "album");
        assertEquals(View.VISIBLE, album.getVisibility());
        // The recorded started activities are read before the carousel clicks, so that the
        // Host.started lookups that follow find the screens these clicks open.
        Host.startedActivities();
        album.findViewById(R.id.imageView1).performClick();
        assertTrue(Host.started(WebViewActivity.class).getStringExtra("url").endsWith("/pages/tea-ceremony"));
        album.findViewById(R.id.imageView3).performClick();
        // The third album picture opens the group-buying screen with id gb80001 in its "red"
        // bundle.
        assertEquals("gb80001", Host.started(GroupUnderActivity.class).getBundleExtra("red").getString("groupBuyingId"));
        // the market and the shop red envelopes of the group
        Host.view(chat, "bt_weixin").performClick();
        assertEquals("80001", Host.started(WeixinActivity.class).getBundleExtra("red").getString("groupid"));
        Host.view(chat, "to_red").performClick();
        assertEquals("80001", Host.started(RedActivity.class).getBundleExtra("red").getString("groupid"));
        // the group's info
        optionsButton(chat).performClick();
        // The kit starts the team info screen for a result, so it is picked up through
        // Host.startForResult.
        Activity info = Host.startForResult(chat);
        assertTrue(info instanceof TeamInfoActivity);
        assertTrue(Host.until(() -> texts(info).contains("青羊宫茶友群")));
    }

    @Test
    public void friendsChatOneToOne() throws Exception {
        Store.User me = Host.signedIn("单聊用户");
        Store.User friendUser = store.createUser("小吃王二号");
        store.addFriends(me.accid, friendUser.accid);
        Phone friend = new Phone(friendUser);
        Activity main = main();
        // The path to the chat goes through the "my" tab, then the message centre, then its
        // conversation tab, then the friend's row in the dialog list.
        main.findViewById(R.id.rl_layout_my).performClick();
        Host.settle();
        main.findViewById(R.id.tv_mine_message).performClick();
        Activity centre = Host.follow(main);
        centre.findViewById(R.id.rl_layout_duihua).performClick();
        Host.settle();
        row((ListView) centre.findViewById(R.id.dialog_list), "小吃王二号").findViewById(R.id.friends).performClick();
        Activity chat = Host.follow(centre);
        assertTrue(chat instanceof P2PMessageActivity);
        assertEquals("小吃王二号", ((TextView) Host.view(chat, "p2p_chat_title")).getText().toString());

        send(chat, "你好，在吗");
        assertTrue(Host.until(() -> !friend.messages.isEmpty()));
        assertEquals("你好，在吗", friend.messages.get(0).getContent());
        // On the friend's side the session id of a one-to-one message is the sender's accid.
        assertEquals(me.accid, friend.messages.get(0).getSessionId());
        assertFalse(friend.notices.isEmpty());   // my typing told the friend so

        CustomNotification typing = new CustomNotification();
        typing.setSessionId(me.accid);
        typing.setSessionType(SessionTypeEnum.P2P);
        // A custom notification with this content in the one-to-one session is what the app shows
        // as the toast "对方正在输入...".
        typing.setContent("{\"id\":\"1\"}");
        friend.client.sendCustomNotification(typing);
        assertTrue(Host.until(() -> "对方正在输入...".equals(ShadowToast.getTextOfLatestToast())));
        friend.send(me.accid, SessionTypeEnum.P2P, "在的", null);
        assertTrue(Host.until(() -> texts(chat).contains("在的")));

        optionsButton(chat).performClick();
        // In a one-to-one chat the options button opens the friend's home screen with the friend's
        // accid.
        assertEquals(friendUser.accid, Host.started(HomeActivity.class).getStringExtra("accId"));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the shared card's picture is a real PNG (WeChat takes up to 128 KB)
    public void otherBubblesShowAndMessagesMeantForOthersStayHidden() throws Exception {
        Store.User me = Host.signedIn("群成员小周");
        store.addMember("80004", me.accid);
        Phone owner = member("80004", "邻里群管理员");
        Activity chat = groupChat("80004");

        TeamRedUserAttachment invite = new TeamRedUserAttachment();
        invite.setRpTitle("邀请好友得红包");
        invite.setRpContent("邀请3位好友进群");
        owner.send("80004", SessionTypeEnum.Team, "邀请", invite);
        TeamQRRedPacketAttachment qr = new TeamQRRedPacketAttachment();
        qr.setQrCodeId("qr1");
        qr.setQrCodeImage("http://example.invalid/qr/1");
        owner.send("80004", SessionTypeEnum.Team, "扫码红包", qr);
        TeamRedBulkAttachment bulk = new TeamRedBulkAttachment();
        bulk.setGroupBuyingId("gb1");
        bulk.setTitle("本周团购");
        bulk.setContent("周六青羊宫自提");
        TeamRedBulkAttachment.ProductsBean tea = new TeamRedBulkAttachment.ProductsBean();
        tea.setId("p1");
        tea.setName("竹叶青");
        tea.setPic(Host.backend().getBaseUrl() + "upload/get?fodler=group&fileName=80001-album-0.png");
        // The price is held in hundredths: 1250 with the unit 斤 is shown as "12.5元/斤".
        tea.setPrice(1250L);
        tea.setUnit("斤");
        bulk.setProducts(Arrays.asList(tea));
        owner.send("80004", SessionTypeEnum.Team, "团购", bulk);
        TeamRedPacketAttachment forMe = new TeamRedPacketAttachment();
        forMe.setRpTitle("群够够");
        forMe.setRpContent("给新人的红包");
        forMe.setRedPacketType(103);
        // A packet of type 103 with a target account is shown only to that member; this one
        // targets the device's user and must appear.
        forMe.setTargetUserAccId(me.accid);
        owner.send("80004", SessionTypeEnum.Team, "新人红包", forMe);
        // meant for others: a red packet for another member, a notice of someone else's grab, an unknown kind
        TeamRedPacketAttachment forOther = new TeamRedPacketAttachment();
        forOther.setRpTitle("群够够");
        forOther.setRpContent("给别人的红包");
        forOther.setRedPacketType(103);
        forOther.setTargetUserAccId("90003");
        owner.send("80004", SessionTypeEnum.Team, "别人的红包", forOther);
        // A grab notice between two other accounts (90004 and 90003), which the chat must not show
        // as a "领取了" line.
        owner.send("80004", SessionTypeEnum.Team, "领取", RedPacketOpenedAttachment.obtain("90004", "90003", "r1", false));
        owner.send("80004", SessionTypeEnum.Team, "新版本消息", new DefaultCustomAttachment());

        List<String> shown = texts(chat);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("邀请好友得红包", "邀请3位好友进群", "本周团购", "竹叶青",
                "12.5元/斤", "给新人的红包")));
        assertFalse(shown.contains("给别人的红包"));
        assertFalse(shown.toString().contains("领取了"));
        // The QR packet's picture has to be loaded into its image view; the native graphics mode
        // lets the image decode.
        assertNotNull(((ImageView) tagged(chat, "nim_message_list").findViewById(R.id.team_qrrp_image)).getDrawable());

        Host.startedActivities();
        ((View) Host.withText(tagged(chat, "nim_message_list"), "本周团购").getParent()).performClick();
        assertEquals("gb1", Host.started(GroupUnderActivity.class).getBundleExtra("red").getString("groupBuyingId"));
        Host.withText(tagged(chat, "nim_message_list"), "分享").performClick();
        assertTrue(Host.until(() -> !WeChatApp.received().isEmpty()));
        WXMiniProgramObject card = (WXMiniProgramObject) ((SendMessageToWX.Req) WeChatApp.received().get(0)).message.mediaObject;
        // The shared card is a WeChat mini program object whose path ends with the group-buying id
        // and the sharer's accid.
        assertTrue(card.path, card.path.endsWith("?gbid=gb1&suid=" + me.accid));

        // opened again, the chat still hides them
        chat.finish();
        // Reopening rebuilds the list from stored history, so the filtering has to hold for loaded
        // messages as well as live ones.
        Activity again = groupChat("80004");
        assertTrue(texts(again).contains("给新人的红包"));
        assertFalse(texts(again).contains("给别人的红包"));
    }

    @Test
    public void noticesReachTheAppAndATappedPushOpensItsChat() throws Exception {
        Store.User me = Host.signedIn("推送用户");
        store.addMember("80002", me.accid);
        Phone friend = member("80002", "美食团团长");
        Activity main = main();
        friend.send(me.accid, SessionTypeEnum.P2P, "周末一起吃钵钵鸡", null);
        // A one-to-one message while the main screen is open shows its unread badge.
        assertEquals(View.VISIBLE, Host.view(main, "im_xiaoxi").getVisibility());
        // two notices at once (two join answers ...)
        store.notice(me.accid, friend.user.accid, 33, "你已加入宽窄巷子美食团", new com.google.gson.JsonObject());
        store.notice(me.accid, friend.user.accid, 34, "入群申请被拒绝", new com.google.gson.JsonObject());
        Host.settle();
        List<String> kinds = new ArrayList<>();
        // Every broadcast sent so far is scanned, and only those with action HL_MESSAGE_RECEIVE
        // are counted, by their "type" extra.
        for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) {
            if ("HL_MESSAGE_RECEIVE".equals(i.getAction())) {
                kinds.add(i.getStringExtra("type"));
            }
        }
        assertTrue(kinds.toString(), kinds.contains("chat"));
        // Exactly two "notification" broadcasts: one for each notice, none lost and none doubled.
        assertEquals(2, kinds.stream().filter("notification"::equals).count());
        assertTrue(RecentSessionManager.isUnreadNoticeEnabled());

        // the phone shows the push notice of a group message; the user taps it
        friend.send("80002", SessionTypeEnum.Team, "今晚八点开团", null);
        Map<String, String> payload = new HashMap<>();
        // The payload of the last message the Store recorded is flattened into strings, the form
        // in which a push click hands over its extras.
        for (Map.Entry<String, com.google.gson.JsonElement> e : store.messages.get(store.messages.size() - 1).pushPayload.entrySet()) {
            payload.put(e.getKey(), e.getValue().getAsString());
        }
        Host.startedActivities();
        NIMPushClient.getMixPushMessageHandler().onNotificationClicked(Host.app(), payload);
        // The first activity the click launched is started by hand, since Robolectric only records
        // it.
        Intent launch = Host.startedActivities().get(0);
        Activity opened = Host.follow(Host.start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch));
        // If the launch lands on a start screen, its btn_start button is pressed to go on; from
        // the main screen Host.follow goes straight on to the chat.
        if (!(opened instanceof MainActivity)) {
            opened.findViewById(R.id.btn_start).performClick();
            opened = Host.follow(opened);
        }
        Activity chat = opened;
        assertTrue(chat.toString(), chat instanceof TeamMessageActivity);
        assertEquals("80002", chat.getIntent().getStringExtra("account"));
        assertTrue(texts(chat).contains("今晚八点开团"));
    }
    /** What another user's app asks of the backend: the reply's envelope. */
    private static JsonObject callAs(Store.User user, String path, JsonObject body) throws Exception {
        // The URL is the backend base URL plus the path, e.g. "grabRedEnvelope/grabGroupRed", and
        // the user's token goes in the Authorization header.
        HttpURLConnection c = (HttpURLConnection) new URL(Host.backend().getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", user.token);
        // The body is the JSON text encoded as UTF-8; no content type is set.
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // getInputStream throws an IOException for an HTTP error status, so only replies with a
        // success status are parsed into the returned object.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        // Arguments alternate key and value: json("amount", 3, "number", 2) gives
        // {"amount":3,"number":2}. An odd count throws on the last key, and a key that is not a
        // String fails its cast.
        for (int i = 0; i < pairs.length; i += 2) {
            // Gson turns each value into a tree, so lists become JSON arrays and maps become JSON
            // objects; listExContent and answerItem rely on this.
            o.add((String) pairs[i], new Gson().toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    /** The other user's app sends a red packet to the group as the chat's red packet actions do: made, paid by balance, posted. */
    private String redPacket(Phone sender, String groupId, int type, String text, JsonObject fields) throws Exception {
        // Each call first credits 10.00 to the sender, so the balance payment below has funds; the
        // credit adds up over repeated calls.
        store.credit(sender.user.accid, new BigDecimal("10.00"), "充值", null);
        // groupId and type are written into the caller's object, which is then used as the request
        // body.
        fields.addProperty("groupId", groupId);
        fields.addProperty("type", type);
        // The create call returns the packet's id and the order to be paid; a missing data object
        // ends here with a NullPointerException.
        JsonObject made = callAs(sender.user, "sendredenvelope/group", fields).getAsJsonObject("data");
        String id = made.get("id").getAsString();
        String orderId = made.get("orderId").getAsString();
        // The order is paid and then the pay callback is made, in that order; neither reply is
        // checked.
        callAs(sender.user, "pay/pay", json("pay_mode", "3", "order_id", orderId));
        callAs(sender.user, "sendredenvelope/paycallback", json("orderId", orderId, "redEnvelopeId", id));
        TeamRedPacketAttachment packet = new TeamRedPacketAttachment();
        packet.setRpTitle("群够够");
        // The chat message carries the backend's packet id, so a grab from the bubble reaches the
        // packet just paid for.
        packet.setRpId(id);
        packet.setRpContent(text);
        packet.setRedPacketType(type);
        sender.send(groupId, SessionTypeEnum.Team, text, packet);
        return id;
    }

    /** A finger on a view: the tap reaches the nearest view that takes taps. */
    private static void tap(View v) {
        // The loop climbs parents until one has a click listener; if none does, it reaches the
        // window root, whose parent is not a View, and the cast fails.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        Host.settle();
    }

    private static View dialogView(Activity owner) {
        // Host.dialog may return null (one test waits for a non-null dialog), in which case this
        // call throws.
        return Host.dialog(owner).getWindow().getDecorView();
    }

    @Test
    public void aMemberGrabsAGroupRedPacketOnceAfterTheCaptcha() throws Exception {
        Store.User me = Host.signedIn("抢红包的茶友");
        store.addMember("80003", me.accid);
        Phone sender = member("80003", "发红包的舞友");
        Map<String, String> sponsor = new HashMap<>();
        sponsor.put("pic", Host.backend().getBaseUrl() + "upload/get?fodler=group&fileName=80001-album-1.png");
        sponsor.put("description", "青羊宫茶会");
        // Amount 3 split between 2 people, with one sponsor entry (picture and description) in
        // listExContent.
        String id = redPacket(sender, "80003", 100, "周末快乐", json("amount", 3, "number", 2, "shortDescribe", "周末快乐",
                "listExContent", Arrays.asList(sponsor)));
        Activity chat = groupChat("80003");
        tap(Host.withText(tagged(chat, "nim_message_list"), "周末快乐"));
        // The grab dialog sits behind the slide check, which has to be passed before its texts and
        // button are reachable.
        Host.slideVerify(dialogView(chat));
        // The sender's nickname "发红包的舞友" is cut to its first three characters plus "...", giving
        // "发红包...的红包".
        assertTrue(Host.texts(dialogView(chat)).contains("发红包...的红包"));
        dialogView(chat).findViewById(R.id.grab_rp).performClick();
        Host.settle();

        Store.Grab grab = store.envelope(id).grabOf(me.accid);
        // The user started at zero, so after the grab the balance equals the grabbed amount, and
        // the packet's remainder is 3.00 less that amount.
        assertEquals(grab.amount, store.balance(me.accid));
        assertEquals(new BigDecimal("3.00").subtract(grab.amount), store.envelope(id).left);
        assertTrue(texts(chat).contains("你领取了发红包的舞友的红包"));
        assertTrue(Host.until(() -> sender.messages.stream().anyMatch(m -> m.getAttachment() instanceof RedPacketOpenedAttachment)));
        Intent result = Host.started(NormalRedPacketDetailActivity.class);
        assertEquals(id, result.getBundleExtra("red").getString("id"));
        Activity detail = Host.start(NormalRedPacketDetailActivity.class, result);
        assertTrue(Host.until(() -> texts(detail).contains(grab.amount.toString())));
        // Integer division by 100 makes this hold for any adapter count from 100 to 199.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.vp_red_packet)).getAdapter().getCount() / 100);

        // tapped again, it shows the result; asked again, the server refuses
        tap(Host.withText(tagged(chat, "nim_message_list"), "周末快乐"));
        assertEquals(id, Host.started(NormalRedPacketDetailActivity.class).getBundleExtra("red").getString("id"));
        // The server is asked directly, past the bubble, to show that a second grab is refused
        // there too.
        JsonObject again = callAs(me, "grabRedEnvelope/grabGroupRed", json("id", id, "groupId", "80003", "type", 100));
        assertEquals("您已经抢过这个红包了", again.getAsJsonObject("header").get("msg").getAsString());
        assertEquals(1, store.envelope(id).grabs.size());
        // The refused grab adds no second grab record and leaves the balance where the first grab
        // put it.
        assertEquals(grab.amount, store.balance(me.accid));

        // a plain one, with no sponsor content: its page shows the amount too
        String plain = redPacket(sender, "80003", 100, "平安喜乐", json("amount", 2, "number", 1, "shortDescribe", "平安喜乐"));
        tap(Host.withText(tagged(chat, "nim_message_list"), "平安喜乐"));
        Host.slideVerify(dialogView(chat));
        dialogView(chat).findViewById(R.id.grab_rp).performClick();
        Host.settle();
        Activity plainDetail = Host.start(NormalRedPacketDetailActivity.class, Host.started(NormalRedPacketDetailActivity.class));
        assertTrue(Host.until(() -> texts(plainDetail).contains(store.envelope(plain).grabOf(me.accid).amount.toString())));
    }

    @Test
    public void aQuestionRedPacketPaysOnlyTheRightAnswer() throws Exception {
        Store.User me = Host.signedIn("答题的茶友");
        store.addMember("80002", me.accid);
        Phone sender = member("80002", "出题的吃货");
        Store.User knows = store.createUser("答对的吃货");
        store.addMember("80002", knows.accid);
        Map<String, String> answers = new HashMap<>();
        answers.put("A", "重庆");
        answers.put("B", "成都");
        answers.put("C", "西安");
        // Answer B is the right one; it is stored as rightAnswer and compared with what a grabber
        // sends.
        JsonObject question = json("question", "青羊宫在哪座城市？", "answerItem", answers, "rightAnswer", Arrays.asList("B"));
        String id = redPacket(sender, "80002", 101, "欢迎新人，大家来答题", json("amount", 2, "number", 2, "questionAnswer", question.toString()));
        // Another member answers B over the API first, so the results screen later has a correct
        // grabber to list.
        JsonObject right = callAs(knows, "grabRedEnvelope/grabGroupRed", json("id", id, "groupId", "80002", "type", 101, "answer", "B"));
        assertEquals("success", right.getAsJsonObject("data").get("grabRed").getAsString());

        Activity chat = groupChat("80002");
        tap(Host.withText(tagged(chat, "nim_message_list"), "欢迎新人，大家来答题"));
        Host.slideVerify(dialogView(chat));
        dialogView(chat).findViewById(R.id.iv_grab).performClick();
        Activity quiz = Host.follow(chat);
        assertTrue(texts(quiz).containsAll(Arrays.asList("青羊宫在哪座城市？", "重庆", "成都", "西安")));
        // The device's user picks A, a wrong answer, so nothing is paid to them.
        Host.view(quiz, "team_answer_qarp_answer_a").performClick();
        Host.view(quiz, "team_grab_answer_qarp").performClick();
        Host.settle();
        Activity info = Host.follow(quiz);
        assertTrue(Host.until(() -> texts(info).containsAll(Arrays.asList("正确选项“B”", "答对的吃货"))));
        // BigDecimal.equals compares scale, so the balance has to equal 0.00, not plain ZERO.
        assertEquals(BigDecimal.ZERO.setScale(2), store.balance(me.accid));
        assertEquals(store.envelope(id).grabOf(knows.accid).amount, store.balance(knows.accid));

        // no second try
        tap(Host.withText(tagged(chat, "nim_message_list"), "欢迎新人，大家来答题"));
        // A second tap on the bubble shows the earlier wrong answer instead of reopening the quiz.
        assertTrue(texts(chat).contains("\u2715\n之前答错了"));
        JsonObject again = callAs(me, "grabRedEnvelope/grabGroupRed", json("id", id, "groupId", "80002", "type", 101, "answer", "B"));
        // A status of 1 in the reply header is the refusal here; the packet still has the single
        // grab from the member who answered right.
        assertEquals(1, again.getAsJsonObject("header").get("status").getAsInt());
        assertEquals(1, store.envelope(id).grabs.size());
    }

    @Test
    public void aPhotoAddedToARedPacketIsNoLongerTheCameraEntry() throws Exception {
        Store.User me = Host.signedIn("配图的舞友");
        store.addMember("80003", me.accid);
        Activity form = action(groupChat("80003"), "红包");
        Host.view(form, "cb_team_rp_show").performClick();
        android.widget.GridView photos = Host.view(form, "gv_photo");
        Host.settle();
        // Before any photo is added, the first grid cell opens the album-or-camera chooser.
        photos.getChildAt(0).findViewById(R.id.iv_team_album_photo).performClick();
        Host.withText(form.getWindow().getDecorView(), "从相册中选择").performClick();
        // The picture answer is set up before the chooser's picker starts, and the picked image
        // then goes through the crop screen.
        Host.answerPicture(form, Host.picture("dance", Color.BLUE));
        Activity crop = Host.startForResult(form);
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        Host.until(crop::isFinishing);
        // The crop result is handed back to the form, which then asks for confirmation in a
        // dialog; btn_ok adds the photo.
        Host.returnResult(form, crop.getIntent(), crop);
        assertTrue(Host.until(() -> Host.dialog(form) != null));
        Host.dialog(form).findViewById(R.id.btn_ok).performClick();
        assertTrue(Host.until(() -> photos.getAdapter().getCount() == 2));
        Host.settle();
        // With a photo added, the first cell no longer opens the chooser, so "从相册中选择" is not
        // found.
        photos.getChildAt(0).findViewById(R.id.iv_team_album_photo).performClick();
        Host.settle();
        assertEquals(null, Host.withText(form.getWindow().getDecorView(), "从相册中选择"));
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) Host.view(a, id)).setText(text);
    }

    /** The screen that a "+" action of the chat opens, filled in and sent, paid by balance; the chat sends the red packet. */
    private static void payFrom(Activity chat, Activity form, String sendButton) throws Exception {
        // The form's send button starts the payment screen for a result; ll_pay_lingqian is the
        // payment option chosen there.
        Host.view(form, sendButton).performClick();
        Host.settle();
        Activity pay = Host.startForResult(form);
        Host.view(pay, "ll_pay_lingqian").performClick();
        assertTrue(Host.until(pay::isFinishing));
        // Results are handed back in order: payment to the form, then the form to the chat, which
        // sends the packet only once the form returns.
        Host.returnResult(form, pay.getIntent(), pay);
        Host.returnResult(chat, form.getIntent(), form);
    }

    private static Activity action(Activity chat, String title) throws Exception {
        // The "+" panel is opened only when it isn't already showing, so a second call after an
        // earlier one does not press nim_more again.
        if (!tagged(chat, "nim_actions").isShown()) {
            tagged(chat, "nim_more").performClick();
        }
        Host.withText(tagged(chat, "nim_actions"), title).performClick();
        return Host.startForResult(chat);
    }

    @Test
    public void redPacketsSentFromTheChatKeepToTheLimitsAndArePaidByBalance() throws Exception {
        Store.User me = Host.signedIn("发红包的舞友");
        store.addMember("80003", me.accid);
        // 20.00 covers both packets below: 5 for the plain one and 3 for the quiz leaves 12.00.
        store.credit(me.accid, new BigDecimal("20.00"), "充值", null);
        Phone other = member("80003", "收红包的舞友");
        Activity chat = groupChat("80003");

        Activity form = action(chat, "红包");
        // 0.5 between 2 people is below the allowed amount, so the dialog shows the amount limit
        // message filled in with the configured limit.
        type(form, "et_team_red_packet_money", "0.5");
        type(form, "et_team_red_packet_cnt", "2");
        Host.view(form, "btn_button").performClick();
        RPSetting.DataBean limits = (RPSetting.DataBean) AppConfig.get("RP_SETTING");
        assertTrue(Host.texts(dialogView(form)).contains(form.getString(R.string.amount_limit, limits.getAmountLimit())));
        Host.dialog(form).dismiss();
        type(form, "et_team_red_packet_money", "5");
        // One more than the maximum count shows the number limit message, filled in with the
        // configured minimum and maximum.
        type(form, "et_team_red_packet_cnt", String.valueOf(limits.getMaxNumberLimit() + 1));
        Host.view(form, "btn_button").performClick();
        assertTrue(Host.texts(dialogView(form)).contains(form.getString(R.string.number_limit,
                String.valueOf(limits.getMinNumberLimit()), String.valueOf(limits.getMaxNumberLimit()))));
        Host.dialog(form).dismiss();
        type(form, "et_team_red_packet_cnt", "2");
        type(form, "et_team_red_packet_memo", "恭喜发财");
        payFrom(chat, form, "btn_button");

        form = action(chat, "答题红包");
        type(form, "team_qarp_question", "茶友群每周几聚会？");
        type(form, "team_qarp_answer1", "周五");
        type(form, "team_qarp_answer2", "周六");
        type(form, "team_qarp_answer3", "周日");
        // cb_2 marks the second answer as right; the Store later records it as "B".
        Host.view(form, "cb_2").performClick();
        type(form, "team_qarp_amount", "3");
        type(form, "team_qarp_cnt", "3");
        payFrom(chat, form, "team_qarp_send");

        assertEquals(new BigDecimal("12.00"), store.balance(me.accid));
        // The quiz packet shows "欢迎新人，大家来答题" in the chat even though the form never typed that
        // text.
        assertTrue(texts(chat).containsAll(Arrays.asList("恭喜发财", "欢迎新人，大家来答题")));
        // The other member receives both packets, in the order sent: the plain one (type 100),
        // then the quiz (type 101).
        assertTrue(Host.until(() -> other.messages.size() == 2));
        TeamRedPacketAttachment packet = (TeamRedPacketAttachment) other.messages.get(0).getAttachment();
        TeamRedPacketAttachment quiz = (TeamRedPacketAttachment) other.messages.get(1).getAttachment();
        assertEquals(100, (int) packet.getRedPacketType());
        assertEquals(101, (int) quiz.getRedPacketType());
        Store.Envelope sent = store.envelope(packet.getRpId());
        assertEquals(2, sent.state);
        assertEquals(2, sent.number);
        // A paid packet (state 2) with 2 shares expires more than 23 hours after now.
        assertTrue(sent.expireTime > System.currentTimeMillis() + 23 * 3600 * 1000L);
        assertEquals("B", store.envelope(quiz.getRpId()).extra.get("rightAnswer").getAsString());
    }

    @Test
    public void aLonePointAsTheAmountOfARedPacketIsRefused() throws Exception {
        Store.User me = Host.signedIn("手快的舞友");
        store.addMember("80003", me.accid);
        Activity chat = groupChat("80003");

        Activity form = action(chat, "红包");
        // A single "." as the amount, with a valid count, gets the form's error for a bad amount
        // and count.
        type(form, "et_team_red_packet_money", ".");
        type(form, "et_team_red_packet_cnt", "2");
        Host.view(form, "btn_button").performClick();
        Host.settle();
        assertTrue(Host.texts(dialogView(form)).contains("请输入正确的金额和红包个数"));

        Activity quiz = action(chat, "答题红包");
        type(quiz, "team_qarp_question", "舞队几点集合？");
        type(quiz, "team_qarp_answer1", "七点");
        type(quiz, "team_qarp_answer2", "八点");
        type(quiz, "team_qarp_answer3", "九点");
        Host.view(quiz, "cb_1").performClick();
        // In the quiz form the same lone point gets a different message, asking for the total
        // amount.
        type(quiz, "team_qarp_amount", ".");
        type(quiz, "team_qarp_cnt", "2");
        Host.view(quiz, "team_qarp_send").performClick();
        Host.settle();
        assertTrue(Host.texts(dialogView(quiz)).contains("请输入总金额"));
    }
}
