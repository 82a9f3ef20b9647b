/*
 * Robolectric tests that drive MainActivity through the Host helpers against a fake backend, whose
 * Store each test can change and then inspect. Host.prepare and Host.allowPermissions run before
 * each test and Host.finish runs after it. A test signs a user in, starts the main screen, taps
 * views, and calls Host.settle so pending work completes. It then checks the shown fragment,
 * dialogs, started intents, AppConfig values and the records the Store kept. Seed values a test
 * changes are put back in finally blocks.
 */
package com.belvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.TextureMapView;
import com.belvezo.activity.CodeActivity;
import com.belvezo.activity.CreateTeamActivity;
import com.belvezo.activity.LogActivity;
import com.belvezo.activity.MessageActivty;
import com.belvezo.activity.MoneyActivity;
import com.belvezo.activity.PickGroupActivity;
import com.belvezo.activity.RedActivity;
import com.belvezo.activity.SetActivity;
import com.belvezo.activity.SetNickNameActivity;
import com.belvezo.activity.SetSignActivity;
import com.belvezo.activity.SettingActivity;
import com.belvezo.activity.TakeActivity;
import com.belvezo.activity.WebViewActivity;
import com.belvezo.fragment.ActivityFragment;
import com.belvezo.fragment.ConterFragment;
import com.belvezo.fragment.HomeFragment;
import com.belvezo.fragment.MessageFragment;
import com.belvezo.fragment.MineFragment;
import com.belvezo.host.Host;
import com.belvezo.server.Store;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.api.NimUIKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** Start-up checks, the signed-in main screen, activities, the me tab, location. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * JUnit builds the test instance before setUp runs, so this field is filled then. Tests write
     * to its sections and members and read the activity clicks it records.
     */
    private final Store store = Host.backend().getStore();

    @Before
    public void setUp() {
        Host.prepare();
        Host.allowPermissions();
    }

    @After
    public void tearDown() {
        Host.finish();
    }

    /**
     * The cast holds because the intent names MainActivity explicitly.
     */
    private static MainActivity start() {
        return (MainActivity) Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
    }

    /**
     * Settling after the click lets work queued by the click handler finish before the caller
     * asserts anything.
     */
    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Host.settle();
    }

    /**
     * Returns the first visible fragment in the manager's list whose class is in the app's own
     * package, so library fragments in the same manager are skipped. Returns null when none is
     * visible.
     */
    private static Class<?> shownFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getName().startsWith("com.belvezo") && !f.isHidden()) {
                return f.getClass();
            }
        }
        return null;
    }

    @Test
    public void theStartUpChecks() throws Exception {
        // The first appVersions entry is raised to 1.1 to trigger the update dialog.
        // Account-and-password login is switched off so the phone-login path can be checked below.
        JsonObject latest = store.section("appVersions").get(0).getAsJsonObject();
        JsonObject system = store.seed().getAsJsonObject("system");
        latest.addProperty("versionApp", "1.1");
        system.addProperty("permitAccountPwdLogin", false);
        // The finally block puts the version back to 1.0 and login back to true, so the seed keeps
        // its values even if an assertion fails.
        try {
            Host.signedIn("老周");
            MainActivity main = start();
            // The update dialog is expected to be the most recent alert once start-up has run.
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本:1.1", shadowOf(update).getTitle().toString());
            // The positive button should open the download page under the backend's base URL and
            // close the dialog.
            update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.settle();
            assertEquals(Host.backend().getBaseUrl() + "pages/download", shadowOf(main).getNextStartedActivity().getDataString());
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

            // These values come in during start-up: a red-envelope range of 5000, a commission
            // rate of "10%", and a trusted-user map keyed by accid.
            assertEquals(5000, MyApp.systemConfig.getLbsRedEnvelopeRange());
            assertEquals("10%", AppConfig.get("commissionRateBySend"));
            assertTrue(((Map<?, ?>) AppConfig.get("TRUSTED_USER")).containsKey("90001"));
            // With permitAccountPwdLogin false, tapping text_boot_page on the login screen must
            // start no activity at all.
            assertFalse(MyApp.isPhoneLoginEnabled(main));
            LogActivity log = (LogActivity) Host.start(LogActivity.class, new Intent(main, LogActivity.class));
            log.findViewById(R.id.text_boot_page).performClick();
            assertNull(shadowOf(log).getNextStartedActivity());
        } finally {
            latest.addProperty("versionApp", "1.0");
            system.addProperty("permitAccountPwdLogin", true);
        }
    }

    @Test
    public void theSignedInMainScreenItsTabsAndUnreadDots() {
        // Joining team 80001 makes the team message posted below count toward the unread dot.
        Store.User user = Host.signedIn("小芳");
        store.addMember("80001", user.accid);
        AppConfig.put("ADAPTER", "1", true);   // the discover tab's guide not yet seen
        MainActivity main = start();
        assertEquals(user.accid, NimUIKit.getAccount());
        // The message tab is the one shown first.
        assertEquals(MessageFragment.class, shownFragment(main));

        // The discover tab shows ConterFragment with the map visible and opens the guide popup,
        // which im_duo dismisses.
        tap(main, R.id.rl_layout_found);
        assertEquals(ConterFragment.class, shownFragment(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bmapView).getVisibility());
        PopupWindow guide = shadowOf(Host.app()).getLatestPopupWindow();
        guide.getContentView().findViewById(R.id.im_duo).performClick();
        assertFalse(guide.isShowing());
        tap(main, R.id.rl_layout_activity);
        assertEquals(ActivityFragment.class, shownFragment(main));
        tap(main, R.id.rl_rod);
        assertEquals(HomeFragment.class, shownFragment(main));
        tap(main, R.id.rl_layout_my);
        assertEquals(MineFragment.class, shownFragment(main));

        // The unread dot starts hidden. A team message from 90001 into 80001 shows it, and after
        // switching back to the message tab im_founds is visible.
        assertEquals(View.GONE, main.findViewById(R.id.im_message).getVisibility());
        store.postText("90001", Store.TEAM, "80001", "今晚七点老地方");
        Host.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.im_message).getVisibility());
        tap(main, R.id.rl_layout_group);
        assertEquals(MessageFragment.class, shownFragment(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.im_founds).getVisibility());

        // The same key event is sent twice: the first press only shows the exit toast, and the
        // second finishes the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theMainScreenUnregistersItsReceiverWhenItIsDestroyed() {
        Host.signedIn("小陈");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Host.app(), MainActivity.class)).setup();
        Host.settle();
        assertTrue(shadowOf(Host.app()).hasReceiverForIntent(new Intent("HL_MESSAGE_RECEIVE")));
        controller.pause().stop().destroy();
        assertFalse(shadowOf(Host.app()).hasReceiverForIntent(new Intent("HL_MESSAGE_RECEIVE")));
    }

    @Test
    public void theActivitiesAndAnInvitationToOne() {
        // Signed in as seed user 90003, start-up shows a dialog about the 新春集福 activity. Its sure
        // button opens WebViewActivity on that activity's page.
        Host.signedInAs("90003");
        MainActivity main = start();
        assertTrue(Host.texts(Host.dialog(main).getWindow().getDecorView()).contains("系统检测到您参加了“新春集福”您是否需要立刻进入活动页面？"));
        Host.dialog(main).findViewById(R.id.sure).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Host.backend().getBaseUrl() + "pages/new-year-blessing", page.getStringExtra("url"));

        tap(main, R.id.rl_layout_activity);
        ListView list = main.findViewById(R.id.activty_list);
        assertEquals(2, list.getAdapter().getCount());   // the one that ended is not there
        // populateItems lays out the list's rows so getChildAt(0) returns a view that can be
        // clicked.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.iv_view_activity).performClick();
        Host.settle();
        assertEquals(Host.backend().getBaseUrl() + "pages/new-year-blessing", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        // The click is read from the end of the Store's log, so it is the one this tap recorded.
        // It must name act1 and the signed-in accid.
        Store.ActivityClick click = store.activityClicks.get(store.activityClicks.size() - 1);
        assertEquals("act1", click.activityId);
        assertEquals("90003", click.accid);
    }

    @Test
    public void theMeTabOpensItsEntries() {
        // The me tab should show the nickname.
        Host.signedIn("大刘");
        MainActivity main = start();
        tap(main, R.id.rl_layout_my);
        assertTrue(Host.texts(main.getWindow().getDecorView()).contains("大刘"));
        // LinkedHashMap keeps the clicks in the listed order. Each getNextStartedActivity call
        // consumes the intent it returns, so each loop checks only the screen its own click
        // opened.
        Map<Integer, Class<?>> entries = new LinkedHashMap<>();
        entries.put(R.id.iv_mine_avatar, SettingActivity.class);
        entries.put(R.id.tv_mine_nickname, SetNickNameActivity.class);
        entries.put(R.id.tv_mine_sign, SetSignActivity.class);
        entries.put(R.id.tv_mine_money, MoneyActivity.class);
        entries.put(R.id.tv_mine_message, MessageActivty.class);
        entries.put(R.id.tv_mine_code, CodeActivity.class);
        entries.put(R.id.tv_mine_red, RedActivity.class);
        entries.put(R.id.tv_mine_order, PickGroupActivity.class);
        entries.put(R.id.tv_mine_take, TakeActivity.class);
        entries.put(R.id.tv_mine_create_team, CreateTeamActivity.class);
        entries.put(R.id.tv_mine_set, SetActivity.class);
        for (Map.Entry<Integer, Class<?>> e : entries.entrySet()) {
            main.findViewById(e.getKey()).performClick();
            assertEquals(e.getValue().getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void locationFixesFillTheSettingsThatRequestsCarry() {
        // The location fix comes from the LocationClient property keys. Both are cleared in
        // finally so later tests get no fixed position.
        System.setProperty(LocationClient.LAT_PROPERTY, "30.6563");
        System.setProperty(LocationClient.LNG_PROPERTY, "104.0805");
        try {
            Host.signedIn("春熙路的小王");
            MainActivity main = start();
            // The fix should fill LAT and LNG, and the address parts for that point should fill
            // PROVINCE, CITY, DISTRICT and ADDR.
            assertEquals(30.6563, (Double) AppConfig.get("LAT"), 1e-9);
            assertEquals(104.0805, (Double) AppConfig.get("LNG"), 1e-9);
            assertEquals("四川省", AppConfig.get("PROVINCE"));
            assertEquals("成都市", AppConfig.get("CITY"));
            assertEquals("锦江区", AppConfig.get("DISTRICT"));
            assertEquals("中国四川省成都市锦江区春熙路9号", AppConfig.get("ADDR"));
            TextureMapView map = main.findViewById(R.id.bmapView);
            // The map should be centred on the fixed latitude.
            assertEquals(30.6563, map.getMap().getMapStatus().target.latitude, 1e-9);

            // Opening an activity from the list records a click that carries the stored location,
            // with the longitude as the string "104.0805" and the district "锦江区".
            tap(main, R.id.rl_layout_activity);
            ListView list = main.findViewById(R.id.activty_list);
            shadowOf(list).populateItems();
            list.getChildAt(0).findViewById(R.id.iv_view_activity).performClick();
            Host.settle();
            Store.ActivityClick click = store.activityClicks.get(store.activityClicks.size() - 1);
            assertEquals("104.0805", click.lng);
            assertEquals("锦江区", click.district);
        } finally {
            System.clearProperty(LocationClient.LAT_PROPERTY);
            System.clearProperty(LocationClient.LNG_PROPERTY);
        }
    }
}
