/*
 * Robolectric tests that drive the group screens end to end and check the results both on screen
 * and in the backend's Store. Each test signs a user in through Host. It seeds the Store directly
 * wherever setting things up through the screens is not the point. It then opens the main screen
 * or a group chat and reaches the group info through the chat's toolbar. From there it taps views
 * by their id names and answers the dialogs they show. Host.settle and Host.until let the app's
 * asynchronous work finish before each check.
 */
package com.belvezo.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.TextureMapView;
import com.belvezo.MainActivity;
import com.belvezo.R;
import com.belvezo.activity.NormalRedPacketDetailActivity;
import com.belvezo.activity.TeamGroupActivity;
import com.belvezo.activity.WebViewActivity;
import com.belvezo.activity.WeixinActivity;
import com.belvezo.activity.WeixinGroupActivity;
import com.belvezo.host.Host;
import com.belvezo.utils.LoadingDialog;
import com.belvezo.host.WeChatApp;
import com.belvezo.im.activity.TeamMessageActivity;
import com.belvezo.server.Store;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * Creating a group (with or without a picture, then on the nearby map), managing it as
 * its owner (and what a member may do), its members, the red packets found in it and the WeChat-group market of its
 * chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageGroupsTest {
    /**
     * The same Store that the app's requests reach through Host.backend(), so tests can seed
     * groups, members and envelopes into it and read the results back without going through the
     * screens.
     */
    private final Store store = Host.backend().getStore();

    @Before
    public void setUp() {
        // Permissions are granted up front, so screens that ask for them go on without a prompt.
        Host.prepare();
        Host.allowPermissions();
    }

    @After
    public void tearDown() {
        // Only the map test sets these; clearing them keeps its location out of later tests, and
        // Host.finish then closes what the test started.
        System.clearProperty("belvezo.location.lat");
        System.clearProperty("belvezo.location.lng");
        Host.finish();
    }

    private static List<String> texts(Activity a) {
        // Every text under the activity's decor view; dialogs have windows of their own, so their
        // texts are read from the dialog's decor view instead.
        return Host.texts(a.getWindow().getDecorView());
    }

    private static Activity main() {
        // Starts a fresh MainActivity on each call; tests call it again to get a new main screen
        // or to host a group chat.
        return Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
    }

    /** A finger drags a view upwards by "dy" pixels; then the app runs on. */
    private static void swipeUp(View v, int dy) {
        // The press starts at the view's horizontal middle and at 80% of its height, so a view
        // 1000 px high is pressed at y 800 and, with dy 600, released at y 200.
        float x = v.getWidth() / 2f;
        float y = v.getHeight() * 0.8f;
        // Event times come from the uptime clock, which is the base that MotionEvent times are
        // measured on.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 20 ms apart, each a tenth of dy further up, so the view sees a steady drag
        // rather than a jump; the release follows at 300 ms.
        for (int step = 1; step <= 10; step++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, MotionEvent.ACTION_MOVE, x, y - dy * step / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - dy, 0));
        // Settling lets any scrolling or layout that the swipe starts finish before the caller
        // checks visibility.
        Host.settle();
    }

    /** The picture the user picks from the gallery for the activity, cropped in uCrop's screen. */
    private static void pickAndCrop(Activity a) throws Exception {
        // The chooser must already be open; this taps its gallery option by its label.
        Host.withText(a.getWindow().getDecorView(), "从相册中选择").performClick();
        // The picture's name includes the current nanoTime, so each pick hands back a distinct
        // image as the gallery's answer.
        Host.answerPicture(a, Host.picture("pick" + System.nanoTime(), 0xff4488cc));
        // The uCrop screen that the activity starts for the picked picture.
        Activity crop = Host.startForResult(a);
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        // Cropping finishes the screen asynchronously, so the helper waits for that before
        // delivering the crop's result back to the activity.
        Host.until(crop::isFinishing);
        Host.returnResult(a, crop.getIntent(), crop);
    }


    /** The chat's options button at the top right (the kit adds it to the toolbar): the group's info. */
    private static Activity groupInfo(Activity chat) throws Exception {
        Toolbar toolbar = chat.findViewById(R.id.toolbar);
        // Only toolbar children whose class is exactly ImageView are clicked; comparing classes
        // rather than using instanceof skips subclasses such as ImageButton.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i).getClass() == ImageView.class) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Activity info = Host.startForResult(chat);
        // The info screen fills in after a request; an empty text list or an empty nickname means
        // it has not loaded, and later steps would read or tap stale views.
        assertTrue(Host.until(() -> !texts(info).isEmpty() && ((TextView) Host.view(info, "tv_nickname")).length() > 0));
        return info;
    }

    /** Taps a view, then the app runs on. */
    private static void tap(Activity a, String id) {
        Host.view(a, id).performClick();
        // Settling after the click lets dialogs, requests and newly started screens appear before
        // the next step.
        Host.settle();
    }

    /** Types into the dialog the activity shows and confirms it with the dialog's button. */
    private static void answer(Activity a, String text, int button) {
        View dialog = Host.dialog(a).getWindow().getDecorView();
        // Null text is for confirm-only dialogs, where only the button is pressed; otherwise the
        // dialog must have an et_text field.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.et_text)).setText(text);
        }
        dialog.findViewById(button).performClick();
        Host.settle();
    }

    private static String title(Activity chat) {
        // The chat title shows the group's name and member count as name(count人).
        return ((TextView) Host.view(chat, "team_chat_title")).getText().toString();
    }

    /** The row of a list that shows a text that begins with the given one (as its adapter makes it). */
    private static View row(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no view to reuse, so rows off screen
            // are found too; the view returned is this built one, not a child of the list.
            View row = list.getAdapter().getView(i, null, list);
            if (Host.texts(row).stream().anyMatch(t -> t.startsWith(text))) {
                return row;
            }
        }
        // Failing here ends the test and names the missing text.
        throw new AssertionError(text + " not in the list");
    }

    /** What another user's app asks of the backend: the reply's header. */
    private static com.google.gson.JsonObject callAs(Store.User user, String path, String body) throws Exception {
        // Acts as another user by calling the backend directly: a POST to its base URL plus the
        // path, with the user's token as the Authorization header and the JSON body in UTF-8.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Host.backend().getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", user.token);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // getInputStream throws on an HTTP error status, so only replies the backend answers
        // normally reach the parser; callers read status and msg from the returned header.
        try (java.io.InputStreamReader in = new java.io.InputStreamReader(c.getInputStream(), "UTF-8")) {
            return com.google.gson.JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("header");
        }
    }


    @Test
    public void aUserCreatesAGroupWithAnAvatarAndAnAlbumPicture() throws Exception {
        Store.User me = Host.signedIn("夜跑团长");
        Activity main = main();
        // Dragging the list up 600 px brings the create-group entry into view before it is
        // clicked.
        swipeUp(main.findViewById(R.id.recycler_view), 600);
        View create = main.findViewById(R.id.cl_create_group);
        assertTrue(create.isShown());
        create.performClick();
        Activity form = Host.follow(main);
        assertTrue(form instanceof TeamGroupActivity);

        ((EditText) Host.view(form, "gl_team_member")).setText("锦里夜跑团");
        ((EditText) Host.view(form, "gl_team_memberr")).setText("每周三晚上锦里集合");
        // Tapping iv_photo opens the picture chooser that pickAndCrop answers; the cropped result
        // becomes the group's avatar.
        Host.view(form, "iv_photo").performClick();
        pickAndCrop(form);
        GridView album = Host.view(form, "gl_team_album");
        // The album grid's first cell opens the chooser too; after cropping, a popup asks for the
        // picture's link.
        album.getChildAt(0).findViewById(R.id.iv_team_album_photo).performClick();
        pickAndCrop(form);
        View popup = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_url)).setText("www.jinli-run.example");
        popup.findViewById(R.id.btn_ok).performClick();
        // Two cells means the new picture plus the grid's add cell, which stays even with no
        // pictures: in the owner test, one cell is left after the only picture is deleted.
        assertTrue(Host.until(() -> album.getAdapter().getCount() == 2));
        // btn_leave submits the form here; the form finishing means the group was created.
        Host.view(form, "btn_leave").performClick();
        assertTrue(Host.until(form::isFinishing));

        // The new user owns no other group, so the first of their groups is this one.
        Store.Group g = store.groupsOf(me.accid).get(0);
        assertEquals("锦里夜跑团", g.name);
        assertEquals(me.accid, g.ownerId);
        // The avatar's file name is whatever follows fileName= in photoUrl (9 is that key's
        // length), and that file must exist in the group folder.
        assertNotNull(store.file("group", g.photoUrl.substring(g.photoUrl.indexOf("fileName=") + 9)));
        Store.GroupImg picture = store.album(g.id).get(0);
        assertEquals("http://www.jinli-run.example", picture.targetUrl);
        assertNotNull(store.file("group", picture.filename));
        // the IM team is there at once: its chat shows the name and one member
        Activity chat = Host.groupChat(main(), g.id);
        // The title counts the owner, as the only member, as 1人.
        assertTrue(texts(chat).contains("锦里夜跑团(1人)"));
    }

    @Test
    public void aGroupNameOfSpacesIsRefusedAndTheFormFreed() {
        Host.signedIn("空格团长");
        Activity form = Host.start(TeamGroupActivity.class, new Intent(Host.app(), TeamGroupActivity.class));
        ((EditText) Host.view(form, "gl_team_member")).setText("   ");
        Host.view(form, "btn_leave").performClick();
        Host.settle();
        // The form stays open and no loading dialog is left showing, so the user can correct the
        // name and submit again; the failure dialog is the one on screen.
        assertFalse(form.isFinishing());
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof LoadingDialog && shown.isShowing());
        }
        assertTrue(Host.texts(Host.dialog(form).getWindow().getDecorView()).contains("新建群失敗"));
    }

    @Test
    public void aGroupCreatedWithoutAPictureShowsOnTheMapTakesAnAvatarAndHasACode() throws Exception {
        System.setProperty("belvezo.location.lat", "30.6451");   // a point of its own, away from other groups
        System.setProperty("belvezo.location.lng", "104.0432");
        Store.User me = Host.signedIn("玉林新群主");
        Activity main = main();
        swipeUp(main.findViewById(R.id.recycler_view), 600);
        main.findViewById(R.id.cl_create_group).performClick();
        Activity form = Host.follow(main);
        ((EditText) Host.view(form, "gl_team_member")).setText("玉林路散步群");
        // Only the name is filled in and no picture is picked, yet the group still gets a
        // photoUrl, whose plain avatar is replaced further down.
        Host.view(form, "btn_leave").performClick();
        assertTrue(Host.until(form::isFinishing));
        Store.Group g = store.groupsOf(me.accid).get(0);

        // on the nearby map (joined groups shown too) its marker leads to its chat
        main = main();
        // The found tab, its card dragged up and tv_btton lead to the nearby map, bmapView.
        tap(main, "rl_layout_found");
        swipeUp(Host.view(main, "cardView"), 250);
        tap(main, "tv_btton");
        Host.startedActivities();
        TextureMapView map = Host.view(main, "bmapView");
        // A tap at the group's own coordinates hits its marker, which starts the group chat with
        // the group's id as the account extra.
        Host.tapMap(map, map.getMap(), g.lat, g.lng);
        assertEquals(g.id, Host.started(TeamMessageActivity.class).getStringExtra("account"));

        // the owner replaces the plain avatar with a picture of their own
        Activity info = groupInfo(Host.groupChat(main(), g.id));
        // The file name stays the same: the new picture overwrites the plain one in place, which
        // is why the check compares bytes rather than names.
        String file = g.photoUrl.substring(g.photoUrl.indexOf("fileName=") + 9);
        byte[] plain = store.file("group", file);
        tap(info, "iv_photo");
        pickAndCrop(info);
        assertTrue(Host.until(() -> !Arrays.equals(plain, store.file("group", file))));
        assertFalse("获取图片名称失败".equals(ShadowToast.getTextOfLatestToast()));

        // its QR card shows the group's code
        tap(info, "view_qr");
        ImageView code = Host.dialog(info).findViewById(R.id.xc_image_code);
        assertTrue(Host.until(() -> code.getDrawable() != null));
        // Host.qrText reads the text encoded in the QR image; the link carries the group's id.
        String link = Host.qrText(code);
        assertTrue(link, link.endsWith("/download.html?type=2&groupid=" + g.id));
    }

    @Test
    public void theOwnerManagesTheGroupAndItsChatFollows() throws Exception {
        Store.User me = Host.signedIn("骑行队长");
        // Seeded through the Store with one extra member, so the title shows 2人.
        Store.Group g = store.createGroup(me.accid, "锦江绿道骑行群", "周末骑行", 30.6574, 104.0658);
        store.addMember(g.id, store.createUser("爱骑车的小李").accid);
        Activity chat = Host.groupChat(main(), g.id);
        Activity info = groupInfo(chat);

        // a name typed past 32 characters is cut at 32, as the rename dialog's filter does
        String typed = "锦江绿道骑行俱乐部，每周六早上七点在望江楼公园门口集合，骑行三十公里，欢迎新朋友";
        tap(info, "tv_name");
        answer(info, typed, R.id.bt_button);
        assertEquals(typed.substring(0, 32), g.name);
        // The title shortens the 32-character name further, to its first 8 characters and an
        // ellipsis, before the member count.
        assertTrue(Host.until(() -> title(chat).equals("锦江绿道骑行俱乐...(2人)")));
        tap(info, "tv_intro");
        answer(info, "每周六早上七点望江楼集合", R.id.bt_button);
        assertEquals("每周六早上七点望江楼集合", g.intro);
        tap(info, "tv_nickname");
        answer(info, "队长老周", R.id.bt_button);
        assertEquals("队长老周", g.members.get(me.accid).nickname);
        // Each switch is saved at once: the owner's disturb flag becomes 1, joining needs
        // verification, and the award plan opens with its amount panel shown.
        tap(info, "bt_mute_close");
        assertEquals(1, g.members.get(me.accid).disturb);
        tap(info, "bt_join_team_verify_close");
        assertTrue(g.isValidationJoin);
        tap(info, "bt_ji_li_ji_hua_close");
        assertTrue(store.groupAward(g.id).openAward);
        assertTrue(Host.view(info, "panel_ji_li_ji_hua").isShown());
        EditText min = Host.view(info, "et_min_amount");
        EditText max = Host.view(info, "et_max_amount");
        // Both fields are filled, then focus passes through min and on to max; after settling, the
        // store holds 0.50 and 2.00, kept with two decimals as the toString checks show.
        max.setText("2.00");
        min.setText("0.50");
        min.requestFocus();
        max.requestFocus();
        Host.settle();
        assertEquals("0.50", store.groupAward(g.id).minAmount.toString());
        assertEquals("2.00", store.groupAward(g.id).maxAmount.toString());
        // cl_one_km sets the visible range to 1000 and the label to its one-kilometre text.
        tap(info, "cl_one_km");
        assertEquals(1000, g.visibleRange);
        assertEquals("周围一公里可见", ((TextView) Host.view(info, "tv_cur_region")).getText().toString());

        // an album picture added shows in the chat's carousel; deleted, it is gone
        GridView album = Host.view(info, "gl_team_album");
        album.getChildAt(0).findViewById(R.id.iv_team_album_photo).performClick();
        pickAndCrop(info);
        View popup = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_url)).setText("https://jinjiang-ride.example/route");
        popup.findViewById(R.id.btn_ok).performClick();
        // As at creation, two cells are the picture plus the add cell.
        assertTrue(Host.until(() -> album.getAdapter().getCount() == 2));
        assertEquals("https://jinjiang-ride.example/route", store.album(g.id).get(0).targetUrl);
        // The open chat shows its album carousel once it learns of the new picture.
        assertTrue(Host.until(() -> Host.view(chat, "album").isShown()));
        album.getChildAt(0).findViewById(R.id.iv_team_album_del).performClick();
        // One cell is left, the add cell, while the store's album is empty.
        assertTrue(Host.until(() -> album.getAdapter().getCount() == 1));
        assertTrue(store.album(g.id).isEmpty());
    }

    @Test
    public void anEmptiedOrRefusedAmountRangeShowsTheSavedOneAgain() throws Exception {
        Store.User me = Host.signedIn("登山队长");
        Store.Group g = store.createGroup(me.accid, "青城山登山群", "周末登山", 30.6574, 104.0658);
        Activity info = groupInfo(Host.groupChat(main(), g.id));
        tap(info, "bt_ji_li_ji_hua_close");
        EditText min = Host.view(info, "et_min_amount");
        EditText max = Host.view(info, "et_max_amount");
        max.setText("2.00");
        min.setText("0.50");
        min.requestFocus();
        max.requestFocus();
        Host.settle();
        // Emptied while the saved range is 0.50 to 2.00; taking focus back to min shows the saved
        // 0.50 again.
        min.setText("");
        min.requestFocus();
        assertEquals("0.50", min.getText().toString());
        // 5.00 is above the saved maximum of 2.00, so once focus moves to max it is refused: the
        // field returns to 0.50 and the store keeps 0.50.
        min.setText("5.00");
        max.requestFocus();
        assertTrue(Host.until(() -> "0.50".equals(min.getText().toString())));
        assertEquals("0.50", store.groupAward(g.id).minAmount.toString());
    }

    @Test
    public void theOwnerMutesAndKicksMembersAndDismissesTheGroupLeftAlone() throws Exception {
        Store.User me = Host.signedIn("城南群主");
        Store.User li = store.createUser("爱骑车的小李");
        Store.User wang = store.createUser("山地车老王");
        Store.Group g = store.createGroup(me.accid, "城南骑行群", "", 30.6574, 104.0658);
        store.addMember(g.id, li.accid);
        store.addMember(g.id, wang.accid);
        Activity chat = Host.groupChat(main(), g.id);
        // 3人 counts the owner and the two members added through the Store.
        assertEquals("城南骑行群(3人)", title(chat));
        Activity info = groupInfo(chat);
        tap(info, "tv_view");
        Activity members = Host.follow(info);
        android.widget.ListView list = Host.view(members, "team_members_breviary");

        ((EditText) Host.view(members, "team_search_input")).setText("小李");
        assertEquals(1, list.getAdapter().getCount());
        row(list, "爱骑车的小李").findViewById(R.id.tv_mute).performClick();
        Host.settle();
        // tv_mute asks first; pressing sure in the dialog mutes the member.
        answer(members, null, R.id.sure);
        assertTrue(g.members.get(li.accid).mute);
        tap(members, "close_search_panel");
        assertEquals(3, list.getAdapter().getCount());
        // Closing the search shows all three rows again, and the muted member's row now offers to
        // lift the mute.
        assertNotNull(Host.withText(row(list, "爱骑车的小李"), "取消\n禁言"));
        row(list, "山地车老王").findViewById(R.id.tv_delete).performClick();
        Host.settle();
        // Deleting removes the member from the group, from the list and from the chat's count.
        answer(members, null, R.id.sure);
        assertFalse(g.members.containsKey(wang.accid));
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Host.until(() -> title(chat).equals("城南骑行群(2人)")));

        // the last member leaves; the owner, alone, dismisses the group
        assertEquals(0, callAs(li, "im/group/leave", "{\"groupId\":\"" + g.id + "\"}").get("status").getAsInt());
        assertTrue(Host.until(() -> title(chat).equals("城南骑行群(1人)")));
        members.finish();
        info.finish();
        // The info screen is opened again after the old screens are finished; with the owner
        // alone, btn_leav is shown and confirming it dismisses the group.
        info = groupInfo(chat);
        assertTrue(Host.view(info, "btn_leav").isShown());
        tap(info, "btn_leav");
        answer(info, null, R.id.sure);
        assertTrue(Host.until(info::isFinishing));
        // Once dismissed, the group is gone from the store, and handing the info screen's result
        // back to the chat closes the chat too.
        assertEquals(null, store.group(g.id));
        Host.returnResult(chat, info.getIntent(), info);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aMemberComplainsAndLeavesButOnlyTheOwnerMayDismiss() throws Exception {
        Store.User me = Host.signedIn("骑友小张");
        Store.User owner = store.createUser("城北群主");
        Store.Group g = store.createGroup(owner.accid, "城北骑行群", "周日骑行", 30.6574, 104.0658);
        store.addMember(g.id, me.accid);
        store.addMember(g.id, store.createUser("骑友小陈").accid);
        Activity chat = Host.groupChat(main(), g.id);
        Activity info = groupInfo(chat);
        // As a member, the user is offered the complaint view, btn_leav is hidden and the name
        // cannot be tapped to rename it.
        assertTrue(Host.view(info, "view_complaint").isShown());
        assertFalse(Host.view(info, "btn_leav").isShown());
        assertFalse(Host.view(info, "tv_name").hasOnClickListeners());
        // Dismissing through the backend as the member is refused with the owner-only message, and
        // the group remains.
        com.google.gson.JsonObject refused = callAs(me, "im/group/dismissGroup", "{\"groupId\":\"" + g.id + "\"}");
        assertEquals("只有群主可以操作", refused.get("msg").getAsString());
        assertNotNull(store.group(g.id));

        tap(info, "view_complaint");
        Activity complaint = Host.follow(info);
        ((EditText) Host.view(complaint, "suggestText")).setText("有人在群里发广告");
        tap(complaint, "suggest_btn");
        // The filed complaint is the last in the store's list and is tagged with the group and the
        // complaining member.
        Store.Complaint filed = store.complaints.get(store.complaints.size() - 1);
        assertEquals(g.id, filed.groupId);
        assertEquals(me.accid, filed.userId);

        // For a member, btn_leave leaves the group after confirming; the info screen closes and,
        // once given its result, the chat closes too.
        tap(info, "btn_leave");
        answer(info, null, R.id.sure);
        assertTrue(Host.until(info::isFinishing));
        assertFalse(g.members.containsKey(me.accid));
        Host.returnResult(chat, info.getIntent(), info);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void theRedPacketsFoundInAGroupPageAndAreGrabbed() throws Exception {
        Store.User me = Host.signedIn("找红包的人");
        Store.User sender = store.createUser("发红包的群主");
        Store.Group g = store.createGroup(sender.accid, "红包找找群", "", 30.6574, 104.0658);
        store.addMember(g.id, me.accid);
        Store.Envelope last = null;
        // Six envelopes in the group, each activated and described by its number, so the found
        // list can be searched by those descriptions.
        for (int i = 1; i <= 6; i++) {
            last = store.createEnvelope(sender.accid, 100, new BigDecimal("2.00"), null, 2, g.id);
            last.shortDescribe = "第" + i + "个红包";
            store.activate(last.id);
        }
        Activity info = groupInfo(Host.groupChat(main(), g.id));
        tap(info, "lay_red");
        Activity found = Host.follow(info);
        android.widget.ListView list = Host.view(found, "lv_red_listview");
        // The first page shows five of the six.
        assertEquals(5, list.getAdapter().getCount());

        // Grabbing asks for the slide captcha first; grab_rp then opens the detail screen with the
        // envelope's id in the red bundle.
        row(list, "第6个红包").findViewById(R.id.bt_red_good).performClick();
        Host.settle();
        Host.slideCaptcha(Host.dialog(found).getWindow().getDecorView());
        Host.dialog(found).getWindow().getDecorView().findViewById(R.id.grab_rp).performClick();
        Host.settle();
        assertEquals(last.id, Host.started(NormalRedPacketDetailActivity.class).getBundleExtra("red").getString("id"));
        // The new user's balance equals what they grabbed from this one envelope.
        assertEquals(last.grabOf(me.accid).amount, store.balance(me.accid));

        // the next page: the five packets left fill the first, the found goods come next
        tap(found, "show_next");
        assertEquals(2, list.getAdapter().getCount());
        View tickets = row(list, "青羊宫春茶品鉴会门票");
        View map = row(list, "宽窄巷子美食地图");
        // im_ad_more opens the web view at the item's page; bt_lost hides its row and records the
        // item against this user in lostInterest.
        tickets.findViewById(R.id.im_ad_more).performClick();
        assertTrue(Host.started(WebViewActivity.class).getStringExtra("url").endsWith("/pages/tea-tickets"));
        map.findViewById(R.id.bt_lost).performClick();
        Host.settle();
        assertEquals(View.GONE, map.getVisibility());
        assertTrue(store.lostInterest.get(me.accid).contains("fg2"));
    }

    @Test
    public void aMarketGroupIsOrderedAndItsWeChatPaymentEndsUnpaid() throws Exception {
        Store.User me = Host.signedIn("想进茶具群的人");
        // Group 80001 is not created here; the test only adds the user to it before opening its
        // chat.
        store.addMember("80001", me.accid);
        Activity chat = Host.groupChat(main(), "80001");
        tap(chat, "bt_weixin");
        Activity market = Host.follow(chat);
        // The market lists groups with their member counts, and searching for 茶具 leaves one row.
        assertTrue(texts(market).containsAll(Arrays.asList("青羊宫品茶交流群(168人)", "成都茶具闲置群(75人)")));
        ((EditText) Host.view(market, "team_search_input")).setText("茶具");
        tap(market, "tv_search_panel");
        android.widget.ListView list = Host.view(market, "lv_weixin");
        assertEquals(1, list.getAdapter().getCount());
        row(list, "成都茶具闲置群(75人)").performClick();
        Activity offer = Host.follow(market);
        assertTrue(texts(offer).containsAll(Arrays.asList("成都茶具闲置群(75人)", "群公告:茶具闲置转让，同城自提", "¥5.0")));
        // cb_bulk is ticked before btn_suggests moves on to payment at the same ¥5.0.
        tap(offer, "cb_bulk");
        tap(offer, "btn_suggests");
        Activity pay = Host.follow(offer);
        assertTrue(texts(pay).contains("¥5.0"));

        tap(pay, "ll_pay_wx");
        assertTrue(WeChatApp.received().get(0) instanceof PayReq);
        // The last order owned by this user is taken; the store may also hold orders of other
        // users.
        Store.Order order = null;
        for (Store.Order o : store.orders.values()) {
            if (o.owner.equals(me.accid)) {
                order = o;
            }
        }
        // Until WeChat reports back, the order stays a market order with payState 1, the pay
        // screen stays open and nothing is traded.
        assertEquals(Store.MARKET, order.type);
        assertEquals(1, order.payState);
        assertFalse(pay.isFinishing());
        assertEquals(null, Host.started(WeixinGroupActivity.class));
        assertTrue(store.trades(me.accid).isEmpty());

        // had WeChat paid it (only a test can make it so), the receipt follows and leads back to the market
        store.orderPaid(order, 1);
        // With the order paid in the store and "0" saved under code in the code preferences,
        // pausing and resuming the pay screen moves it on to the receipt.
        Host.app().getSharedPreferences("code", 0).edit().putString("code", "0").commit();
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(pay);
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnResume(pay);
        Host.settle();
        Activity receipt = Host.follow(pay);
        assertTrue(receipt instanceof WeixinGroupActivity);
        assertTrue(texts(receipt).containsAll(Arrays.asList("¥5.0", "成都茶具闲置群", "支付方式: 微信支付")));
        assertTrue(Host.view(receipt, "im_view").isShown());
        // The trade recorded for the user carries the fee memo.
        assertEquals("入群服务费", store.trades(me.accid).get(0).memo);
        // rl_left_out leaves the receipt and goes back to the market.
        tap(receipt, "rl_left_out");
        Activity back = Host.follow(receipt);
        assertTrue(back instanceof WeixinActivity);
        assertTrue(texts(back).contains("青羊宫品茶交流群(168人)"));
    }
}
