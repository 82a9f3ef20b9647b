/*
 * Drives the group-buying screens end to end under Robolectric against the backend's Store. Every
 * test signs a user in, walks the real activities by tapping views found by id or by text, and
 * checks both the screen texts and the Store records the taps changed. The helpers build on each
 * other: click taps, settles and returns the activity that follows; row and orderRow find list
 * rows by their text; groupChat, meTab, pickUpCode and scan open the entry screens. Orders made
 * directly with confirmGbOrder take the place of earlier checkouts, and paidOrder moves one into
 * the paid state.
 */
package com.belvezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvezo.MainActivity;
import com.belvezo.R;
import com.belvezo.host.Host;
import com.belvezo.host.WeChatApp;
import com.belvezo.server.Store;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A cart filled from the group-buy bubble of a seed group and shared, the checkout at a pick-up point
 * (WeChat Pay ends unpaid), my orders modified and cancelled, a paid order's pick-up code, the hand-over at the
 * pick-up point (and an exception report), delivery addresses with the region picker.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyingTest {
    /**
     * Taken once per test instance from the backend; tests set up cases by writing its records
     * directly (members, orders, states) and read it back to check what the taps saved.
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

    private static List<String> texts(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    /**
     * Returns Host.follow(a) after the tap has settled, so the caller gets the screen the tap led
     * to; the empty-cart test asserts it is the same activity when the tap opens nothing.
     */
    private static Activity click(Activity a, String id) {
        Host.view(a, id).performClick();
        Host.settle();
        return Host.follow(a);
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) Host.view(a, id)).setText(text);
    }

    /** The row of a list that shows the text, as its adapter makes it. */
    private static View row(ListView list, String text) {
        // Each row is built fresh through the adapter with no convertView, so rows scrolled out of
        // sight are found too; the tests tap views inside these rows, which relies on the adapter
        // wiring their listeners in getView.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Host.withText(row, text) != null) {
                return row;
            }
        }
        // Fails naming the missing text instead of returning null to the caller.
        throw new AssertionError(text + " not in the list");
    }

    /** The order's row in my orders (a RecyclerView laid out on screen). */
    private static View orderRow(Activity orders, String text) {
        // Unlike row, only the children the RecyclerView has laid out are searched, so an order
        // off screen counts as missing; the failure lists the texts that are there.
        RecyclerView list = orders.findViewById(R.id.rv_orders);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + Host.texts(list));
    }

    /** The main screen's me tab. */
    private static Activity meTab() {
        // Starts a fresh MainActivity on each call; callers tap their next item on the returned
        // main screen.
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        click(main, "rl_layout_my");
        return main;
    }

    /** The user, a new member of a seed group, opens its chat from the groups list. */
    private Activity groupChat(Store.User me, String groupId) {
        // The membership is written before MainActivity starts, so the screens it loads already
        // see the user in the group.
        store.addMember(groupId, me.accid);
        return Host.groupChat(Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class)), groupId);
    }

    /** A product row's "+", tapped "times" times. */
    private static void add(Activity cart, String product, int times) {
        for (int i = 0; i < times; i++) {
            // The row is looked up again on every pass; with times 2 the product's plus is tapped
            // twice, which the cart totals below count as two units.
            row(Host.view(cart, "lv_under_list"), product).findViewById(R.id.im_bulk_add).performClick();
        }
    }

    private Store.GbOrder lastOrderOf(Store.User me) {
        // Null when the user has no order; with several, the last one the map's iteration yields
        // wins.
        Store.GbOrder last = null;
        for (Store.GbOrder o : store.gbOrders.values()) {
            if (o.owner.equals(me.accid)) {
                last = o;
            }
        }
        return last;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the shared card's picture is a real PNG
    public void aCartIsFilledFromTheGroupBuyBubbleSharedAndConfirmed() {
        Store.User me = Host.signedIn("吃货小李");
        Activity chat = groupChat(me, "80002");
        // The chat's message list is found by its tag; the bubble is the parent of the view
        // showing the group-buy title.
        View messages = chat.getWindow().getDecorView().findViewWithTag("nim_message_list");
        ((View) Host.withText(messages, "宽窄巷子小吃团购").getParent()).performClick();
        Activity cart = Host.follow(chat);
        assertTrue(cart instanceof GroupUnderActivity);
        // The products load after the cart screen opens, so the test waits for one of them to
        // show.
        assertTrue(Host.until(() -> texts(cart).contains("麻辣兔头 两个装")));
        assertTrue(texts(cart).containsAll(Arrays.asList("奎星楼钵钵鸡 冷锅串串 一份", "¥25份", "糯米三大炮 一盒6个", "¥15盒", "¥30份")));

        // Sharing sends a mini program card request to WeChatApp; its path must end with the
        // group-buy id and the sharer's accid as query parameters.
        click(cart, "tv_share");
        assertTrue(Host.until(() -> !WeChatApp.received().isEmpty()));
        WXMiniProgramObject card = (WXMiniProgramObject) ((SendMessageToWX.Req) WeChatApp.received().get(0)).message.mediaObject;
        assertTrue(card.path, card.path.endsWith("?gbid=gb80002&suid=" + me.accid));

        // Two of the ¥25 item and one of the ¥15 item: 2×25 + 15 = 65, while 共2件商品 counts the two
        // kinds of product, not the three units.
        add(cart, "奎星楼钵钵鸡 冷锅串串 一份", 2);
        add(cart, "糯米三大炮 一盒6个", 1);
        assertTrue(texts(cart).containsAll(Arrays.asList("共2件商品", "¥ 65")));
        // With items in the cart the confirm tap opens MakeOrderActivity, and the Store already
        // holds the order at that point.
        Activity checkout = click(cart, "btn_suggest");
        assertTrue(checkout instanceof MakeOrderActivity);
        assertTrue(texts(checkout).containsAll(Arrays.asList("【宽窄巷子美食团】", "奎星楼钵钵鸡 冷锅串串 一份", "糯米三大炮 一盒6个",
                "到店自提", "共2件商品", "¥ 65", "绑定手机号")));   // a new user binds a phone before paying
        Store.GbOrder order = lastOrderOf(me);
        // The Store keeps the total in cents (¥65 → 6500), the new order in state 1, and each
        // item's number as tapped, 2 and 1.
        assertEquals(Arrays.asList(6500, 1, 2, 1), Arrays.asList(order.totalPrice, order.orderState,
                order.items.get(0).number, order.items.get(1).number));
    }

    @Test
    public void theCheckoutAtAPickUpPointEndsUnpaidWhenWeChatPayIsCancelled() {
        Store.User me = Host.signedIn("结账的人");
        // With a mobile already set, checkout shows the number instead of asking to bind one, as
        // it did in the first test.
        me.mobile = "13912345678";   // bound before
        Activity chat = groupChat(me, "80001");
        Host.startedActivities();
        Host.view(chat, "album").findViewById(R.id.imageView3).performClick();   // the album's group-buying picture
        Activity cart = Host.follow(chat);
        assertTrue(Host.until(() -> texts(cart).contains("峨眉竹叶青 明前特级 250克")));
        add(cart, "峨眉竹叶青 明前特级 250克", 2);
        add(cart, "蒙顶山甘露 一级 100克", 1);
        Activity checkout = click(cart, "btn_suggest");
        assertTrue(texts(checkout).toString(), texts(checkout).containsAll(Arrays.asList("13912345678", "青羊宫东门茶铺", "宽窄巷子茶社")));
        ListView points = Host.view(checkout, "lv_viewv");
        // Picks the second pick-up point; the order's deliverId d80001-2 below shows this row took
        // effect.
        row(points, "宽窄巷子茶社").findViewById(R.id.friends).performClick();
        Activity pay = click(checkout, "btn_suggest");
        assertTrue(pay instanceof PayWeixinActivity);
        assertTrue(texts(pay).containsAll(Arrays.asList("¥324.5", "支付¥324.5")));

        click(pay, "ll_pay_pay");
        // The first request WeChatApp received is the PayReq made by the pay tap.
        PayReq asked = (PayReq) WeChatApp.received().get(0);
        assertEquals("YOUR_WECHAT_APP_ID", asked.appId);
        // the user cancelled in WeChat: the pay button is back, the result is used up, the order waits unpaid
        assertFalse(pay.isFinishing());
        assertTrue(Host.view(pay, "ll_pay_pay").isShown());
        assertNull(Host.dialog(pay));
        assertFalse(Host.app().getSharedPreferences("code", 0).contains("code"));
        Store.GbOrder order = lastOrderOf(me);
        assertEquals("d80001-2", order.deliverId);
        // Both are 1: the order is still unpaid and its pay state unchanged after the cancelled
        // payment.
        assertEquals(Arrays.asList(1, 1), Arrays.asList(order.orderState, order.payState));
    }

    @Test
    public void anEmptyCartIsNotSentAndLeavesTheScreenFree() {
        Store.User me = Host.signedIn("空手的人");
        Activity chat = groupChat(me, "80001");
        Host.startedActivities();
        Host.view(chat, "album").findViewById(R.id.imageView3).performClick();
        Activity cart = Host.follow(chat);
        assertTrue(Host.until(() -> texts(cart).contains("峨眉竹叶青 明前特级 250克")));
        // With nothing added, the confirm tap starts no screen and shows no dialog.
        assertSame(cart, click(cart, "btn_suggest"));
        assertNull(Host.dialog(cart));
    }

    @Test
    public void myUnpaidOrderIsModifiedAndCancelled() throws Exception {
        Store.User me = Host.signedIn("改单的人");
        // Made directly in the Store with two of product p80001-3; the row below shows it at ¥45
        // each, ¥90 in all.
        Store.GbOrder order = store.confirmGbOrder(me.accid, "gb80001", "", Collections.singletonMap("p80001-3", 2));
        Activity main = meTab();
        Activity orders = click(main, "tv_mine_order");
        // The order shows under 待支付 with its group, product, unit price, count x2 and total.
        View row = orderRow(orders, "待支付");
        assertTrue(Host.texts(row).containsAll(Arrays.asList("青羊宫茶友群", "茉莉花茶", "¥45", "x2", "共1件商品", "¥90")));

        row.findViewById(R.id.btn_modify).performClick();
        Activity cart = Host.follow(orders);
        assertTrue(Host.until(() -> texts(cart).contains("成都碧潭飘雪 200克")));
        // One more product at ¥45: 90 + 45 = 135, and the same order object's total becomes 13500
        // cents, so modifying rewrites the existing order instead of adding another.
        add(cart, "成都碧潭飘雪 200克", 1);
        assertTrue(texts(cart).contains("¥ 135"));
        assertTrue(click(cart, "btn_suggest") instanceof MakeOrderActivity);
        assertEquals(13500, order.totalPrice);

        // My orders are reopened from the main screen so the row shows the modified order.
        orders = click(main, "tv_mine_order");
        row = orderRow(orders, "待支付");
        assertTrue(Host.texts(row).containsAll(Arrays.asList("x3", "¥135")));
        row.findViewById(R.id.btn_cancel).performClick();
        Host.settle();
        // Cancelling asks in a dialog; only its sure button sends the cancel, after which the
        // order is in state 2.
        Host.dialog(orders).findViewById(R.id.sure).performClick();
        Host.settle();
        assertEquals(2, order.orderState);
        // The cancelled row is found by its total, as it no longer reads 待支付, and it now reads
        // 已取消.
        assertTrue(Host.texts(orderRow(orders, "¥135")).contains("已取消"));
    }

    @Test
    public void aCancelOrRefundTheBackendRefusesIsShownAndChangesNothing() throws Exception {
        Store.User me = Host.signedIn("被拒的人");
        Store.GbOrder unpaid = store.confirmGbOrder(me.accid, "gb80001", "", Collections.singletonMap("p80001-3", 1));
        Activity orders = click(meTab(), "tv_mine_order");
        // Changed in the Store after the list was drawn, so the row still offers cancel while the
        // backend now refuses it.
        unpaid.orderState = 7;   // the backend closed it meanwhile
        orderRow(orders, "待支付").findViewById(R.id.btn_cancel).performClick();
        Host.settle();
        Host.dialog(orders).findViewById(R.id.sure).performClick();
        Host.settle();
        // The refusal appears as a toast and the row stays 待支付.
        assertEquals("订单不能取消", ShadowToast.getTextOfLatestToast());
        assertNotNull(orderRow(orders, "待支付"));

        Store.GbOrder paid = paidOrder(me);
        orders = click(meTab(), "tv_mine_order");
        // For a paid order the same cancel button opens the refund screen, NoMoneyActivity, not a
        // confirmation dialog.
        orderRow(orders, "去提货").findViewById(R.id.btn_cancel).performClick();
        Host.settle();
        Activity refund = Host.follow(orders);
        assertTrue(refund instanceof NoMoneyActivity);
        paid.orderState = 6;   // handed over meanwhile
        click(refund, "cb_bulk");
        click(refund, "bt_save2");
        // At state 6 the backend refuses: the screen stays and the toast repeats the refusal.
        assertFalse(refund.isFinishing());
        assertEquals("订单不能取消", ShadowToast.getTextOfLatestToast());
        // Back at state 5 the same submit succeeds, closes the screen and moves the order to state
        // 3.
        paid.orderState = 5;
        click(refund, "bt_save2");
        assertTrue(refund.isFinishing());
        assertEquals(3, paid.orderState);
    }

    /** An order of the seed group-buying that the user paid at the first pick-up point (set paid here: WeChat never pays). */
    private Store.GbOrder paidOrder(Store.User me) throws Exception {
        // One unit of p80001-1; the next lines give it the first pick-up point, pay state 2, order
        // state 5 and a pick-up code.
        Store.GbOrder order = store.confirmGbOrder(me.accid, "gb80001", "", Collections.singletonMap("p80001-1", 1));
        order.deliverId = "d80001-1";
        order.payState = 2;   // what WeChat Pay's report would do: to be picked up, with its code
        order.orderState = 5;
        // A UUID without its dashes is 32 hex characters; the first 16 make a code that is random
        // for each run.
        order.code = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        return order;
    }

    /** My orders, then "去提货" on the paid order. */
    private static Activity pickUpCode() {
        Activity orders = click(meTab(), "tv_mine_order");
        // btn_do is the row's action for a paid order; the screen it opens must be
        // GroupBulkActivity.
        orderRow(orders, "去提货").findViewById(R.id.btn_do).performClick();
        Host.settle();
        Activity code = Host.follow(orders);
        assertTrue(code instanceof GroupBulkActivity);
        return code;
    }

    @Test
    public void aPaidOrderShowsItsPickUpCode() throws Exception {
        Store.User me = Host.signedIn("取货的人");
        me.mobile = "13912345678";
        Store.GbOrder order = paidOrder(me);
        Activity code = pickUpCode();
        // The mobile 13912345678 shows masked as 1391***5678, its first four and last four digits;
        // the address is the first pick-up point's, matching deliverId d80001-1.
        assertTrue(texts(code).toString(), texts(code).containsAll(Arrays.asList("取货的人", "1391***5678", "单号:" + order.id, "128",
                "青羊宫东门茶铺 四川省成都市青羊区一环路西二段9号", "您成功参与了团购(明前春茶团购)")));
        assertNotNull(((ImageView) Host.view(code, "im_code")).getDrawable());
        // bt_button closes the code screen.
        click(code, "bt_button");
        assertTrue(code.isFinishing());
    }

    @Test
    public void thePickUpPointScansTheCodeHandsTheGoodsOverAndReportsAnException() throws Exception {
        Store.User buyer = Host.signedIn("来提货的人");
        buyer.mobile = "13912345678";
        Store.GbOrder order = paidOrder(buyer);
        // The pick-up code's QR bitmap is written to a temporary PNG, which the scanner is pointed
        // at through the system property below.
        Bitmap qr = ((BitmapDrawable) ((ImageView) Host.view(pickUpCode(), "im_code")).getDrawable()).getBitmap();
        File shot = File.createTempFile("pickup", ".png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Host.signedInAs("90001");   // the pick-up point's operator
        // Cleared in finally, so a failing assertion does not leave the property set for later
        // tests.
        System.setProperty("belvezo.camera.image", shot.getPath());
        try {
            Activity pick = scan();
            // The hand-over screen lists the ordered product with its quantity 1.
            assertTrue(texts(pick).containsAll(Arrays.asList("峨眉竹叶青 明前特级 250克", "1")));
            // bt_loginout confirms the hand-over; the result dialog shows the buyer's masked phone
            // and the order id.
            click(pick, "bt_loginout");
            Dialog done = Host.dialog(pick);
            assertTrue(Host.texts(done.getWindow().getDecorView()).containsAll(Arrays.asList("提货成功", "来提货的人",
                    "1391***5678", "订单号:" + order.id, "提示信息:提货成功")));
            done.findViewById(R.id.bt_button_determine).performClick();
            assertTrue(pick.isFinishing());
            // Confirming the dialog closes the screen and moves the order from 5 to 6.
            assertEquals(6, order.orderState);

            // scanned again: refused, and the point reports it
            Activity again = scan();
            // A second hand-over of the same code fails with 该订单已提货.
            click(again, "bt_loginout");
            Dialog refused = Host.dialog(again);
            assertTrue(Host.texts(refused.getWindow().getDecorView()).containsAll(Arrays.asList("提货失败", "提示信息:该订单已提货")));
            // From the failure dialog the abnormal button opens DeliverActivity; the report
            // checked below is the Store's last DeliverException.
            refused.findViewById(R.id.bt_buttonn_abnormal).performClick();
            Host.settle();
            assertTrue(Host.follow(again) instanceof DeliverActivity);
        } finally {
            System.clearProperty("belvezo.camera.image");
        }
        // The report carries the order id, the operator's accid 90001 and the refusal text.
        Store.DeliverException report = store.deliverExceptions.get(store.deliverExceptions.size() - 1);
        assertEquals(Arrays.asList(order.id, "90001", "该订单已提货"), Arrays.asList(report.orderId, report.by, report.errMsg));

        Host.signedInAs(buyer.accid);
        // Back as the buyer, the order row shows 已发货 after the hand-over.
        assertTrue(Host.texts(orderRow(click(meTab(), "tv_mine_order"), "竹叶青")).contains("已发货"));
    }

    @Test
    public void theHandOverScreenOfSomeoneWithoutTheRightStaysWhenConfirmIsTapped() throws Exception {
        Store.User buyer = Host.signedIn("不是提货点的人");
        Store.GbOrder order = paidOrder(buyer);
        // Opens the hand-over screen directly with a url built from the order's id and code,
        // without a scan.
        Activity pick = Host.start(PickActivity.class, new Intent(Host.app(), PickActivity.class)
                .putExtra("url", "/gb/pickup/order?orderId=" + order.id + "&code=" + order.code));
        click(pick, "bt_loginout");
        assertFalse(pick.isFinishing());
        assertNull(Host.dialog(pick));
        // The order stays at 5, paid and not picked up.
        assertEquals(5, order.orderState);
    }

    /** The main screen's scanner reads the code in front of the camera; a pick-up code opens the hand-over screen. */
    private static Activity scan() {
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        // Read once before the tap and again after it, where its first entry is the intent that
        // SecondActivity is then started with.
        Host.startedActivities();
        Host.view(main, "title_scan_qr").performClick();
        Host.settle();
        Activity scanner = Host.start(SecondActivity.class, Host.startedActivities().get(0));
        assertTrue(Host.until(scanner::isFinishing));   // once the server knows the code
        Activity pick = Host.follow(scanner);
        assertTrue(pick instanceof PickActivity);
        return pick;
    }

    private static void pick(ListView list, String text) {
        // Only rows laid out as children are searched, every matching row is clicked, and its
        // index serves as both position and id.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.withText(list.getChildAt(i), text) != null) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        Host.settle();
    }

    @Test
    public void anAddressIsAddedWithTheRegionPickerEditedAndDeleted() {
        Store.User me = Host.signedIn("收货的人");
        Activity main = meTab();
        Activity form = click(click(main, "tv_mine_take"), "btn_take");
        assertTrue(form instanceof SiteActivity);
        // The street text typed into et_code ends the saved address after the region: 四川省成都市青羊区 +
        // 宽巷子26号.
        type(form, "et_phone", "13912345678");
        type(form, "et_code", "宽巷子26号");
        type(form, "et_orred", "610000");
        click(form, "btn_selector");
        View picker = Host.dialog(form).getWindow().getDecorView();
        // The picker's three lists are chosen in order (province, city, district); tvOk writes
        // them joined with no spaces into tv_show.
        pick(picker.findViewById(R.id.lvAddressFirst), "四川省");
        pick(picker.findViewById(R.id.lvAddressSecond), "成都市");
        pick(picker.findViewById(R.id.lvAddressThird), "青羊区");
        picker.findViewById(R.id.tvOk).performClick();
        assertEquals("四川省成都市青羊区", ((TextView) Host.view(form, "tv_show")).getText().toString());

        // no consignee: the app's own message, nothing saved
        click(form, "bt_loginout");
        // Without a consignee the save shows 参数不能为空 in a dialog and the Store keeps no address.
        assertTrue(Host.texts(Host.dialog(form).getWindow().getDecorView()).contains("参数不能为空"));
        assertTrue(store.addressesOf(me.accid).isEmpty());
        Host.dialog(form).dismiss();
        // The consignee name goes into the view with id iv_userPhoto, and the saved row lists it
        // as the name.
        type(form, "iv_userPhoto", "张小花");
        // With every field filled the save leads to the address list, TakeActivity.
        Activity list = click(form, "bt_loginout");
        assertTrue(list instanceof TakeActivity);
        assertTrue(texts(list).containsAll(Arrays.asList("张小花", "13912345678", "四川省成都市青羊区宽巷子26号")));

        row(Host.view(list, "lv_list"), "张小花").findViewById(R.id.tv_address_edit).performClick();
        Activity edit = Host.follow(list);
        assertTrue(edit instanceof AdapterActivity);
        type(edit, "iv_userPhoto", "张大花");
        type(edit, "et_code", "窄巷子8号");
        // a change the backend refuses: its message, and the form stays to be put right
        type(edit, "et_phone", "1391234");
        click(edit, "bt_loginout");
        assertFalse(edit.isFinishing());
        assertTrue(Host.texts(Host.dialog(edit).getWindow().getDecorView()).contains("请填写正确的手机号码"));
        Host.dialog(edit).dismiss();
        type(edit, "et_phone", "13912345678");
        click(edit, "bt_loginout");
        assertTrue(edit.isFinishing());
        // The list is reopened from the main screen to show the edited name and street.
        list = click(main, "tv_mine_take");
        assertTrue(texts(list).containsAll(Arrays.asList("张大花", "四川省成都市青羊区窄巷子8号")));

        // Delete works straight from the row with no dialog tapped, and empties both the list and
        // the Store.
        row(Host.view(list, "lv_list"), "张大花").findViewById(R.id.tv_address_delect).performClick();
        Host.settle();
        assertFalse(texts(list).contains("张大花"));
        assertTrue(store.addressesOf(me.accid).isEmpty());
    }
}
