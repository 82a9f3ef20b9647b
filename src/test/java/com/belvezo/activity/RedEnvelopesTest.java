/*
 * Runs the red-envelope features on Robolectric against the backend Store. It sends a location
 * envelope from the main screen's send tab and pays it from the balance, grabs one found on the
 * radar after a slider captcha, publishes a shop envelope at a point dragged on the Baidu map, and
 * grabs one and redeems it by scanning its QR code. It also covers the shop envelope lists and a
 * group envelope's result page. Envelopes are made through the screens or built with
 * createEnvelope and then made live with activate. Screens started for result are driven by hand
 * with Host.startForResult and Host.returnResult.
 */
package com.belvezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvezo.MainActivity;
import com.belvezo.R;
import com.belvezo.host.Host;
import com.belvezo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

/**
 * A location red envelope sent from the send tab and grabbed from the radar, a shop red envelope
 * published, grabbed and redeemed, the shop envelope lists, a group red envelope's result page.
 */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopesTest {
    /**
     * The start point shared by the radar, the created groups and the envelopes placed near it.
     */
    private static final double LAT = 30.6574;
    private static final double LNG = 104.0658;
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

    private static List<String> texts(View root) {
        return Host.texts(root);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static View root(Dialog d) {
        return d.getWindow().getDecorView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Unlike the group-buying helper, this one returns nothing; screens started from a tap are
     * fetched afterwards.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        Host.settle();
    }

    private static void tap(View root, String text) {
        // Taps the view showing the text, or its parent when that view has no click listener.
        View v = Host.withText(root, text);
        (v.hasOnClickListeners() ? v : (View) v.getParent()).performClick();
        Host.settle();
    }

    /** The row of a list that shows the text (as its adapter makes it, scrolled to or not). */
    private static View row(ListView list, String text) {
        // Returns null when nothing matches and tolerates a list with no adapter yet, so
        // assertNull can test absence; rows are built fresh through the adapter, so off-screen
        // ones count.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Host.withText(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    /** The picture the user picks is cropped in uCrop's screen (its crop button), which returns to "caller". */
    private static void crop(Activity caller) throws Exception {
        // uCrop's screen is started for result from caller; its crop menu item finishes it, and
        // its result is then handed back to caller by hand.
        Activity crop = Host.startForResult(caller);
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        Host.until(crop::isFinishing);
        Host.returnResult(caller, crop.getIntent(), crop);
    }

    private Activity radar() throws Exception {
        // RadarActivity reads its position from the lat and lng of the all_key bundle; here that
        // is the start point.
        Bundle at = new Bundle();
        at.putDouble("lat", LAT);
        at.putDouble("lng", LNG);
        return Host.start(RadarActivity.class, new Intent(Host.app(), RadarActivity.class).putExtra("all_key", at));
    }

    private Store.Envelope lastOf(Store.User sender) {
        Store.Envelope last = null;
        // Null when the sender has none; otherwise the last match in the map's iteration.
        for (Store.Envelope e : store.envelopes.values()) {
            if (e.sender.equals(sender.accid)) {
                last = e;
            }
        }
        return last;
    }

    @Test
    public void aLocationRedEnvelopeIsSentWithAPictureAndPaidByBalance() throws Exception {
        Store.User me = Host.signedIn("发红包的人");
        store.credit(me.accid, new BigDecimal("20.00"), "充值", null);
        Store.Group mine = store.createGroup(me.accid, "我的红包群", "", LAT, LNG);
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        click(root(main), R.id.rl_rod);
        View form = root(main);
        // 5 split into 2 shares with a description; the picture comes from the popup's photo item
        // and is then cropped.
        type(form, R.id.et_money, "5");
        type(form, R.id.et_nober, "2");
        type(form, R.id.et_shart, "开业大吉");
        click(form, R.id.iv_commer);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Host.answerPicture(main, Host.picture("shop-front", 0xffdd3322));
        crop(main);
        // Advanced settings reveal the group list, where the sender's own group is chosen; groupId
        // below checks it.
        tap(form, "高级设置");
        click(form, R.id.et_text);
        tap(form.findViewById(R.id.lv_list), "我的红包群");
        click(form, R.id.bt_layout);
        Activity pay = Host.startForResult(main);
        assertTrue(texts(root(pay)).contains("¥5"));
        // Paid from the balance: 20.00 − 5.00 leaves 15.00, and the envelope is in state 2.
        click(root(pay), R.id.ll_pay_lingqian);

        Store.Envelope sent = lastOf(me);
        assertEquals(2, sent.state);
        assertEquals(mine.id, sent.groupId);
        assertEquals("开业大吉", sent.shortDescribe);
        assertNotNull(store.file("redenvelope", sent.pic1));
        assertEquals(new BigDecimal("15.00"), store.balance(me.accid));

        // Another user signs in, and a radar at the start point lists the envelope under its
        // sender's name.
        Host.signedIn("路过的人");
        assertNotNull(row(Host.view(radar(), "id_rada_list"), "发红包的人"));
    }

    @Test
    public void theRadarFindsAnEnvelopeAndAfterTheCaptchaAShareIsMine() throws Exception {
        Store.User sender = store.createUser("雷达红包主");
        Store.Group group = store.createGroup(sender.accid, "雷达红包群", "", LAT, LNG);
        // Three shares of 3.00 in the sender's group, activated so that the radar can show it.
        Store.Envelope e = store.createEnvelope(sender.accid, 1, new BigDecimal("3.00"), null, 3, group.id);
        e.lat = LAT + 0.02;   // behind the nearer envelopes on the radar list
        e.lng = LNG;
        store.activate(e.id);
        Store.User me = Host.signedIn("抢红包的人");
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        Host.startedActivities();
        click(root(main), R.id.id_bn_getMyLocation);
        // The location button starts the radar, which is started here from the intent the button
        // produced.
        Activity radar = Host.start(RadarActivity.class, Host.startedActivities().get(0));
        ListView list = Host.view(radar, "id_rada_list");
        row(list, "雷达红包主").findViewById(R.id.bt_come).performClick();
        Host.settle();
        // The grab asks for a slider captcha in a dialog; once it passes, bt_button in that dialog
        // opens the details screen.
        Host.slideCaptcha(root(Host.dialog(radar)));
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        click(root(Host.dialog(radar)), R.id.bt_button);
        Activity details = Host.startForResult(radar);
        Host.pass(Duration.ofSeconds(2));
        String amount = ((TextView) Host.view(details, "tv_dist_monkey")).getText().toString();
        // The amount is shown as Java prints the double, so a share of 1.50 reads 1.5; the
        // balance, a BigDecimal, equals the share.
        assertEquals(e.grabOf(me.accid).amount.doubleValue() + "", amount);
        assertEquals(e.grabOf(me.accid).amount, store.balance(me.accid));

        // Leaving the details through tv_left and the dialog's cancel returns to the radar, whose
        // list, and a new radar too, no longer shows the grabbed envelope.
        click(root(details), R.id.tv_left);
        click(root(Host.dialog(details)), R.id.cancel);
        Host.returnResult(radar, details.getIntent(), details);
        assertNull(row(list, "雷达红包主"));
        assertNull(row(Host.view(radar(), "id_rada_list"), "雷达红包主"));

        // Reopening the same details shows the already-grabbed message, and the envelope still
        // holds one grab.
        Activity again = Host.start(DetailsActivity.class, details.getIntent());
        Host.pass(Duration.ofSeconds(2));
        assertEquals("您已经抢过这个红包了", ((TextView) Host.view(again, "tv_luck")).getText().toString());
        assertEquals(1, e.grabs.size());
    }

    @Test
    public void aShopRedEnvelopeIsPublishedAtAPointPickedOnTheMap() throws Exception {
        Store.User me = Host.signedIn("春熙路茶馆");
        store.credit(me.accid, new BigDecimal("50.00"), "充值", null);
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        click(root(main), R.id.rl_layout_my);
        Host.startedActivities();
        click(root(main), R.id.tv_mine_red);
        Activity mine = Host.start(RedActivity.class, Host.startedActivities().get(0));
        click(root(mine), R.id.tv_red);
        Activity shop = Host.start(ShopActivity.class, Host.startedActivities().get(0));
        click(root(shop), R.id.civ_image);
        tap(root(shop), "从相册中选择");
        Host.answerPicture(shop, Host.picture("tea-house", 0xff228844));
        crop(shop);
        View form = root(shop);
        type(form, R.id.et_shop_name, "春熙茶馆");
        type(form, R.id.et_intro, "老成都盖碗茶");
        type(form, R.id.et_address, "春熙路9号");
        type(form, R.id.et_name, "到店喝茶立减");
        type(form, R.id.et_money, "5");
        type(form, R.id.et_number, "2");
        type(form, R.id.et_limit, "到店出示券码");
        type(form, R.id.et_tel, "028-86001234");
        // Two shares of 5 show a payable ¥ 11.00, more than the 10 the shares hold; paying takes
        // 11.00 from 50.00, leaving the 39.00 checked below.
        assertTrue(texts(form).contains("\u00A5 11.00"));

        click(form, R.id.cl_to_map);
        Activity picker = Host.startForResult(shop);
        com.baidu.mapapi.map.MapView map = Host.view(picker, "bmapView");
        // The map is dragged so that its centre lands on the point; the envelope must keep it
        // within 0.0005 degrees, along with the matching city text.
        Host.dragMap(map, map.getMap(), 30.6563, 104.0805);
        click(root(picker), R.id.btn_ok);
        Host.returnResult(shop, picker.getIntent(), picker);
        click(form, R.id.cb_bulk);
        click(form, R.id.btn_send_shop_red);
        Activity pay = Host.startForResult(shop);
        assertTrue(pay instanceof PayShopActivity);
        click(root(pay), R.id.ll_pay_lingqian);
        // Handing the pay result back to the shop form finishes it.
        Host.returnResult(shop, pay.getIntent(), pay);
        assertTrue(shop.isFinishing());

        Store.Envelope e = lastOf(me);
        // Type 4 is what a published shop envelope gets, and shopEnvelope builds the same type.
        assertEquals(4, e.type);
        assertEquals(2, e.state);
        assertEquals(30.6563, e.lat, 0.0005);
        assertEquals(104.0805, e.lng, 0.0005);
        assertEquals("四川省 成都市 锦江区", e.city);
        assertEquals("春熙茶馆", e.extra.get("shopName").getAsString());
        assertNotNull(store.file("redenvelope", e.pic1));
        assertEquals(new BigDecimal("39.00"), store.balance(me.accid));
    }

    /** A paid shop red envelope of 2 shares of 5.00 near the start point, open from today for 15 days. */
    private Store.Envelope shopEnvelope(Store.User sender, String name) {
        // Built in the Store instead of through the screens: type 4, 10.00 in 2 shares with 11.00
        // as the second amount, the same figures as the paid total in the publish test.
        Store.Envelope e = store.createEnvelope(sender.accid, 4, new BigDecimal("10.00"), new BigDecimal("11.00"), 2, "");
        e.singleAmount = new BigDecimal("5.00");
        e.lat = 30.6563;
        e.lng = 104.0805;
        e.city = "四川省 成都市 锦江区";
        e.shortDescribe = name;
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        e.extra.addProperty("beginDate", day.format(new java.util.Date()));
        // 15 days in milliseconds: 15 × 24 × 3600 × 1000 = 1,296,000,000.
        e.extra.addProperty("endDate", day.format(new java.util.Date(System.currentTimeMillis() + 15L * 24 * 3600 * 1000)));
        // Every shop text field in extra is set to the envelope's name.
        for (String key : new String[]{"shopName", "shopDescription", "shopAddress", "shopTel", "shopOpenTime", "shopCloseTime", "drawOption"}) {
            e.extra.addProperty(key, name);
        }
        e.extra.addProperty("visibleRange", 5000);
        store.activate(e.id);
        return e;
    }

    @Test
    public void aShopRedEnvelopeIsGrabbedAndItsRedeemCodeScannedByTheShop() throws Exception {
        Store.User shopOwner = store.createUser("锦江面馆");
        Store.Envelope e = shopEnvelope(shopOwner, "进店送面");
        Store.User me = Host.signedIn("吃面的人");
        Bundle group = new Bundle();
        group.putString("groupid", "80001");
        // The list opens with group 80001 as the groupid of the red bundle.
        Activity list = Host.start(RedActivity.class, new Intent(Host.app(), RedActivity.class).putExtra("red", group));
        // The daily allowance, 3次, shows before any grab.
        assertTrue(texts(root(list)).contains("3次"));
        Host.startedActivities();
        row(Host.view(list, "lv_list_red"), "进店送面").performClick();
        Activity detail = Host.start(ShopRedActivity.class, Host.startedActivities().get(0));
        assertTrue(texts(root(detail)).contains("待领取"));
        click(root(detail), R.id.rl_shop);
        // One grab uses one of the three daily chances, leaving 2, and the envelope turns from 待领取
        // to 待使用.
        assertEquals("每日可抢3个到店红包,今天还剩2次机会", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(root(detail)).contains("待使用"));
        // A second tap on the grabbed envelope shows its redeem QR in a dialog, which is saved to
        // a PNG for the shop's scanner.
        click(root(detail), R.id.rl_shop);
        android.widget.ImageView code = Host.dialog(detail).findViewById(R.id.xc_image_code);
        java.io.File shot = java.io.File.createTempFile("code", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
            ((android.graphics.drawable.BitmapDrawable) code.getDrawable()).getBitmap().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }

        Host.signedInAs(shopOwner.accid);
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        // The scanner reads that file through this property, which is cleared in finally.
        System.setProperty("belvezo.camera.image", shot.getPath());
        try {
            Host.startedActivities();
            click(root(main), R.id.title_scan_qr);
            Activity scanner = Host.start(SecondActivity.class, Host.startedActivities().get(0));
            assertTrue(texts(root(Host.dialog(scanner))).contains("发放成功"));
        } finally {
            System.clearProperty("belvezo.camera.image");
        }
        // Once redeemed, the grab has status 2 and the user's balance holds the 5.00 share.
        assertEquals(2, e.grabOf(me.accid).status);
        assertEquals(new BigDecimal("5.00"), store.balance(me.accid));
    }

    @Test
    public void myGrabbedAndSentShopRedEnvelopesAreListed() throws Exception {
        Store.User shopOwner = store.createUser("文殊院素面");
        Store.Envelope e = shopEnvelope(shopOwner, "素面半价");
        Store.User me = Host.signedIn("爱吃素面");
        store.grab(e.id, me.accid);
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        click(root(main), R.id.rl_layout_my);
        Host.startedActivities();
        click(root(main), R.id.tv_mine_red);
        Activity grabbed = Host.start(RedActivity.class, Host.startedActivities().get(0));
        View mine = row(Host.view(grabbed, "lv_list_red"), "素面半价");
        assertNotNull(Host.withText(mine, "待使用"));

        Host.signedInAs(shopOwner.accid);
        // The same list screen opened as the shop owner: the default tab lacks the envelope, and
        // tv_fa switches to the envelopes sent.
        Activity sent = Host.start(RedActivity.class, grabbed.getIntent());
        assertNull(row(Host.view(sent, "lv_list_red"), "素面半价"));
        click(root(sent), R.id.tv_fa);
        assertNotNull(row(Host.view(sent, "lv_list_red"), "素面半价"));
    }

    @Test
    public void aGroupRedEnvelopesResultShowsMyShareAndOpensItsSponsor() throws Exception {
        Store.User sender = store.createUser("群红包老板");
        Store.Group g = store.createGroup(sender.accid, "结果页测试群", "", LAT, LNG);
        Store.User me = Host.signedIn("群里的人");
        store.addMember(g.id, me.accid);
        // A type 100 envelope of 2.00 in 2 shares in a group the user joined; its sponsor entry
        // goes into the listExContent of extra before activation.
        Store.Envelope e = store.createEnvelope(sender.accid, 100, new BigDecimal("2.00"), null, 2, g.id);
        com.google.gson.JsonObject sponsor = new com.google.gson.JsonObject();
        sponsor.addProperty("id", "ex1");
        sponsor.addProperty("redEnvelopeId", e.id);
        sponsor.addProperty("groupId", g.id);
        sponsor.addProperty("pic", Host.backend().getBaseUrl() + "upload/get?fodler=adv&fileName=captcha.png");
        sponsor.addProperty("linkUrl", Host.backend().getBaseUrl() + "pages/sponsor");
        sponsor.addProperty("description", "本红包由春熙茶馆赞助");
        com.google.gson.JsonArray ex = new com.google.gson.JsonArray();
        ex.add(sponsor);
        e.extra.add("listExContent", ex);
        store.activate(e.id);
        Store.Grab share = store.grab(e.id, me.accid);

        // The result screen reads these keys from the red bundle; lastOne and grabErr are false
        // for an ordinary share.
        Bundle red = new Bundle();
        red.putString("id", e.id);
        red.putString("groupId", g.id);
        red.putInt("type", 100);
        red.putBoolean("lastOne", false);
        red.putBoolean("grabErr", false);
        red.putString("fromAccount", sender.accid);
        Activity result = Host.start(NormalRedPacketDetailActivity.class,
                new Intent(Host.app(), NormalRedPacketDetailActivity.class).putExtra("red", red));
        // Compared with BigDecimal.toString, so the scale is kept (1.00, not 1.0), unlike the
        // double text in the radar test.
        assertEquals(share.amount.toString(), ((TextView) Host.view(result, "tv_redmoney")).getText().toString());
        assertTrue(texts(root(result)).contains("本红包由春熙茶馆赞助"));

        android.support.v4.view.ViewPager pager = Host.view(result, "vp_red_packet");
        Host.startedActivities();
        // Tapping the sponsor page adds an AdvRecord for the user with advId groupId_envelopeId
        // and starts an intent whose data is linkUrl.
        pager.getChildAt(0).performClick();
        Host.settle();
        Store.AdvRecord record = store.advRecords.get(store.advRecords.size() - 1);
        assertEquals(g.id + "_" + e.id, record.advId);
        assertEquals(me.accid, record.accid);
        assertEquals(sponsor.get("linkUrl").getAsString(), Host.startedActivities().get(0).getDataString());
    }

    @Test
    public void theSendFormRefusesATooSmallAmountAndAnEmptyCount() {
        Store.User me = Host.signedIn("小气的人");
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        click(root(main), R.id.rl_rod);
        View form = root(main);
        // 0.5 is below the 1.00 minimum and is refused in a dialog; an empty count is refused next
        // with a toast, and lastOf stays null because neither creates an envelope.
        type(form, R.id.et_money, "0.5");
        type(form, R.id.et_nober, "1");
        click(form, R.id.bt_layout);
        assertTrue(texts(root(org.robolectric.shadows.ShadowDialog.getLatestDialog())).contains("红包总金额不能低于1.00元"));
        type(form, R.id.et_money, "5");
        type(form, R.id.et_nober, "");
        click(form, R.id.bt_layout);
        assertEquals("输入框内容不能为空!!!", ShadowToast.getTextOfLatestToast());
        assertNull(lastOf(me));
    }

    @Test
    public void aLonePointAsAShopRedEnvelopesAmountTotalsNothing() {
        Host.signedIn("春熙路茶馆");
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        click(root(main), R.id.rl_layout_my);
        Host.startedActivities();
        click(root(main), R.id.tv_mine_red);
        Activity mine = Host.start(RedActivity.class, Host.startedActivities().get(0));
        click(root(mine), R.id.tv_red);
        View form = root(Host.start(ShopActivity.class, Host.startedActivities().get(0)));
        type(form, R.id.et_number, "2");
        // A lone point as the amount, with 2 shares, totals ¥ 0.00.
        type(form, R.id.et_money, ".");
        assertTrue(texts(form).contains("\u00A5 0.00"));
    }
}
