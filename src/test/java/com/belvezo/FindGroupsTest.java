package com.belvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.TextureMapView;
import com.belvezo.activity.GroupcanActivity;
import com.belvezo.activity.HomeActivity;
import com.belvezo.activity.LocalActivity;
import com.belvezo.activity.SecondActivity;
import com.belvezo.host.Host;
import com.belvezo.im.activity.TeamMessageActivity;
import com.belvezo.server.Store;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Finding groups from the main screen (cards, both maps, the recommended
 * group, hot groups and my groups, rich people nearby, scanned codes), a group's intro and joining it.
 */
@RunWith(RobolectricTestRunner.class)
public class FindGroupsTest {
    private final Store store = Host.backend().getStore();
    private Store.User me;

    @Before
    public void setUp() {
        Host.prepare();
        Host.allowPermissions();
    }

    @After
    public void tearDown() {
        System.clearProperty("belvezo.location.lat");
        System.clearProperty("belvezo.location.lng");
        System.clearProperty("belvezo.camera.image");
        Host.finish();
    }

    private Activity main() {
        return Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
    }

    /** The groups whose team chat was opened since the last look. */
    private static List<String> chats() {
        List<String> ids = new ArrayList<>();
        for (Intent i : Host.startedActivities()) {
            if (i.getComponent().getClassName().equals(TeamMessageActivity.class.getName())) {
                ids.add(i.getStringExtra("account"));
            }
        }
        return ids;
    }


    private void tapGroup(Activity main, String groupId) {
        TextureMapView map = Host.view(main, "bmapView");
        Host.tapMap(map, map.getMap(), store.group(groupId).lat, store.group(groupId).lng);
    }

    private static View within(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (Host.withText(parent.getChildAt(i), text) != null) {
                return parent.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void groupCardsNearMeJoinTheirGroup() {
        me = Host.signedIn("卡片用户");
        Activity main = main();
        Host.view(main, "rl_layout_found").performClick();
        Host.settle();
        View card = within((ViewPager) Host.view(main, "cardView"), "宽窄巷子美食团");
        assertNotNull(Host.withText(card, "群主:  宽窄巷子小吃王"));
        Host.startedActivities();
        card.findViewById(R.id.rl_group_red).performClick();
        Host.settle();
        assertTrue(store.group("80002").members.containsKey(me.accid));
        assertEquals("80002", chats().get(0));
    }

    @Test
    public void theNearbyGroupsMapHidesAndShowsJoinedGroups() {
        me = Host.signedIn("地图用户");
        store.addMember("80004", me.accid);
        Activity main = main();
        Host.view(main, "rl_layout_found").performClick();
        Host.settle();
        long t = SystemClock.uptimeMillis();
        View cards = Host.view(main, "cardView");
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 50, 0));
        Host.pass(Duration.ofSeconds(1));
        assertEquals("温馨提示：帮您隐藏了1个已加入的群", ((TextView) Host.view(main, "tv_tview")).getText().toString());

        Host.startedActivities();
        tapGroup(main, "80001");
        assertEquals("80001", Host.started(GroupcanActivity.class).getStringExtra("groupId"));
        assertEquals("青羊宫茶友群 (" + store.group("80001").members.size() + ")",
                ((TextView) Host.view(main, "tv_name_map")).getText().toString());

        Host.view(main, "tv_btton").performClick();
        Host.settle();
        assertEquals("温馨提示：帮您隐藏了0个已加入的群", ((TextView) Host.view(main, "tv_tview")).getText().toString());
        tapGroup(main, "80004");
        assertEquals("80004", chats().get(0));

        Host.view(main, "im_fanhui").performClick();
        assertEquals(View.VISIBLE, cards.getVisibility());
    }

    @Test
    public void theRedPacketMapShowsMyGroupsUntilTheGroupMapComesBack() {
        me = Host.signedIn("红包地图用户");
        store.addMember("80004", me.accid);
        Activity main = main();
        Host.view(main, "rl_layout_found").performClick();
        Host.settle();
        Host.view(main, "hongbaoditu").performClick();
        Host.settle();
        Host.view(main, "qunditu").performClick();
        Host.startedActivities();
        tapGroup(main, "80004");
        assertTrue(chats().isEmpty());

        Host.view(main, "hongbaoditu").performClick();
        Host.settle();
        tapGroup(main, "80004");
        assertEquals("80004", chats().get(0));
    }

    @Test
    public void theRecommendedGroupOfMyNeighbourhoodIsJoinedOnce() {
        System.setProperty("belvezo.location.lat", "30.6760");
        System.setProperty("belvezo.location.lng", "104.0785");
        me = Host.signedIn("文殊院新邻居");
        Activity main = main();
        assertTrue(store.group("80004").members.containsKey(me.accid));
        assertEquals(1, chats().size());
        Host.view(main, "rl_layout_found").performClick();
        Host.view(main, "rl_layout_group").performClick();
        Host.settle();
        assertTrue(chats().isEmpty());
    }

    private File qrImage(String text) throws Exception {
        File file = File.createTempFile("scan", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap image = text == null ? Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888) : CodeUtils.createImage(text, 300, 300, null);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Scans a QR code of the text (null: a picture with no code) with the main screen's scanner. */
    private void scan(Activity main, String text) throws Exception {
        System.setProperty("belvezo.camera.image", qrImage(text).getPath());
        Host.view(main, "title_scan_qr").performClick();
        Intent scanner = Host.started(SecondActivity.class);
        Activity second = Host.start(SecondActivity.class, scanner);
        Host.returnResult(main, scanner, second);
    }

    @Test
    public void scanningAGroupCodeJoinsItAndAUserCardOpensTheHomePage() throws Exception {
        me = Host.signedIn("扫码用户");
        Activity main = main();
        Host.startedActivities();
        scan(main, Host.backend().getBaseUrl() + "download.html?type=2&groupid=80001");
        assertTrue(store.group("80001").members.containsKey(me.accid));
        assertEquals("80001", chats().get(0));

        scan(main, Host.backend().getBaseUrl() + "download.html?type=1&accid=90003");
        assertEquals("90003", Host.started(HomeActivity.class).getStringExtra("accId"));
    }

    @Test
    public void aGroupCodeWithAnEmptyParameterStillJoinsTheGroup() throws Exception {
        me = Host.signedIn("空参数");
        scan(main(), Host.backend().getBaseUrl() + "download.html?type=2&groupid=80001&from=");
        assertTrue(store.group("80001").members.containsKey(me.accid));
    }

    @Test
    public void anUnreadableImageGetsTheAppsToast() throws Exception {
        me = Host.signedIn("扫不出");
        scan(main(), null);
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hotGroupsAndMyGroups() {
        me = Host.signedIn("热门群用户");
        store.addMember("80002", me.accid);
        Activity main = main();
        ViewGroup hot = (ViewGroup) main.findViewById(R.id.recycler_view);
        View mine = within(hot, "宽窄巷子美食团");
        assertNotNull(Host.withText(mine, "进入群聊"));
        View other = within(hot, "青羊宫茶友群");
        assertNull(Host.withText(other, "进入群聊"));

        Host.startedActivities();
        other.performClick();
        assertEquals("80001", Host.started(GroupcanActivity.class).getStringExtra("groupId"));
        Host.withText(mine, "进入群聊").performClick();
        assertEquals("80002", chats().get(0));

        View myGroups = main.findViewById(R.id.ll_my_group);
        Host.withText(myGroups, "宽窄巷子美食团 (" + store.group("80002").members.size() + ")").performClick();
        assertEquals("80002", chats().get(0));
    }

    @Test
    public void richPeopleNearbyAndTheirGroups() {
        me = Host.signedIn("找土豪");
        Activity main = main();
        Host.view(main, "richMan").performClick();
        Activity local = Host.start(LocalActivity.class, Host.started(LocalActivity.class));
        assertEquals("宽窄巷子小吃王", ((TextView) Host.view(local, "tv_name1")).getText().toString());
        assertEquals("1288.5", ((TextView) Host.view(local, "tv_monkey1")).getText().toString());
        assertNotNull(Host.withText(Host.view(local, "lv_list"), "人民公园舞队长"));

        Host.view(local, "bt_button1").performClick();
        Host.settle();
        assertTrue(store.group("80002").members.containsKey(me.accid));
        assertEquals("80002", chats().get(0));
    }

    @Test
    public void aLinkToAUserOpensTheirHomePage() {
        me = Host.signedIn("看主页");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Host.backend().getBaseUrl() + "download.html?type=1&accid=90002"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo handler = Host.app().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(MainActivity.class.getName(), handler.name);
        Host.start(MainActivity.class, link.setClassName(handler.packageName, handler.name));
        Activity home = Host.start(HomeActivity.class, Host.started(HomeActivity.class));
        List<String> texts = Host.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("宽窄巷子小吃王"));
        assertTrue(texts.contains("吃遍成都"));
        assertTrue(texts.contains("女"));
    }

    @Test
    public void aGroupsIntroAndJoiningIt() {
        me = Host.signedIn("看介绍");
        Activity intro = Host.start(GroupcanActivity.class, new Intent(Host.app(), GroupcanActivity.class).putExtra("groupId", "80001"));
        assertEquals("青羊宫茶友群", ((TextView) Host.view(intro, "tv_name")).getText().toString());
        assertEquals("喝茶摆龙门阵，每周六青羊宫门口集合", ((TextView) Host.view(intro, "img_1")).getText().toString());
        assertEquals("(" + store.group("80001").members.size() + "人)", ((TextView) Host.view(intro, "tv_numbers")).getText().toString());

        Host.view(intro, "suggest_btn").performClick();
        Host.settle();
        assertTrue(store.group("80001").members.containsKey(me.accid));
        assertEquals("80001", chats().get(0));
    }

    @Test
    public void theIntroOfAGroupThatIsGoneSaysSo() {
        me = Host.signedIn("看没了的群");
        Host.start(GroupcanActivity.class, new Intent(Host.app(), GroupcanActivity.class).putExtra("groupId", "89999"));
        assertEquals("群不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGroupThatAsksForApprovalSaysSo() throws Exception {
        me = Host.signedIn("想跳舞");
        Activity intro = Host.start(GroupcanActivity.class, new Intent(Host.app(), GroupcanActivity.class).putExtra("groupId", "80003"));
        Host.view(intro, "suggest_btn").performClick();
        Host.settle();
        assertEquals("已提交申请，请等待群主审核", ShadowToast.getTextOfLatestToast());
        assertFalse(store.group("80003").members.containsKey(me.accid));
        assertNotNull(store.waitingApply("80003", me.accid));

        ShadowToast.reset();
        scan(main(), Host.backend().getBaseUrl() + "download.html?type=2&groupid=80003");
        assertEquals("已提交申请，请等待群主审核", ShadowToast.getTextOfLatestToast());
        assertTrue(chats().isEmpty());
    }
}
