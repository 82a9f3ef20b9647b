/*
 * Exercises the wallet screens against the Store returned by Host.prepare. setUp signs a user in,
 * records the app version in AppConfig and credits 12.50, so each test starts from that balance.
 * Tests open MoneyActivity, CashActivity, PayActivity and RechargeActivity directly or from the
 * main screen. They check both the texts shown and the Store's balance, orders, trades and award
 * pool afterwards. Views are found by id string through Host.view, and the click helper settles
 * and returns the screen a click started. The top-up path is followed from RechargeActivity into
 * PayActivity and back, once normally and once after the recharge screen is recreated mid-payment.
 */
package com.belvezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belvezo.AppConfig;
import com.belvezo.MainActivity;
import com.belvezo.R;
import com.belvezo.host.Host;
import com.belvezo.host.WeChatApp;
import com.belvezo.server.Store;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The wallet's balance and history, withdrawing, paying an order, topping up a group's award pool. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Both fields are set again in setUp for each test; me is the signed-in user whose balance
     * starts at 12.50.
     */
    private Store store;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        store = Host.prepare().getStore();
        me = Host.signedIn("钱包用户");
        // as the main screen's earlier start left it
        AppConfig.put("appversion", Host.app().getPackageManager().getPackageInfo(Host.app().getPackageName(), 0).versionName, true);
        // what a grab of a red envelope credits
        store.credit(me.accid, new BigDecimal("12.50"), "抢红包", "r1");
    }

    @After
    public void tearDown() {
        Host.finish();
    }

    /**
     * Returns the texts of the whole window. Tests use positions in this list, so their checks
     * depend on the order the views are laid out.
     */
    private static List<String> texts(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) Host.view(a, id)).setText(text);
    }

    /**
     * Clicks, settles, then returns whatever Host.follow reports the activity started. Callers
     * that only need the click's effects ignore the returned value.
     */
    private static Activity click(Activity a, String id) {
        Host.view(a, id).performClick();
        Host.settle();
        return Host.follow(a);
    }

    @Test
    public void theWalletShowsTheBalanceAndItsHistory() throws Exception {
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        click(main, "rl_layout_my");
        Activity wallet = click(main, "tv_mine_money");
        assertTrue(wallet instanceof MoneyActivity);
        List<String> shown = texts(wallet);
        // The balance is taken as the text right after the 我的钱包 label, so this relies on that
        // label preceding the amount in the view order.
        assertEquals("12.50", shown.get(shown.indexOf("我的钱包") + 1));
        assertTrue(shown.containsAll(Arrays.asList("抢红包", "+12.50")));
    }

    @Test
    public void aWithdrawalBeyondTheBalanceIsRefusedAndAPartOneGoesThrough() {
        // A mobile number is set so the withdrawal passes the bound-phone check, which the next
        // test leaves unmet.
        me.mobile = "13900000001";
        Activity wallet = Host.start(MoneyActivity.class, new Intent(Host.app(), MoneyActivity.class));
        Activity cash = click(wallet, "bt_monkey");
        assertTrue(texts(cash).contains("12.50"));
        // 13 is more than the 12.50 balance, so the toast 余额不足 is expected and the store's balance
        // must stay unchanged.
        type(cash, "tv_rl_monke", "13");
        click(cash, "ll_pay_pay");
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(new BigDecimal("12.50"), store.balance(me.accid));

        Host.pass(Duration.ofSeconds(1));
        type(cash, "tv_rl_monke", "5");
        click(cash, "ll_pay_pay");
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        assertTrue(cash.isFinishing());
        // The wallet is reopened to read fresh figures: 12.50 minus 5 leaves 7.50. The -5.00 row
        // is preceded by its 提现 label and sits above the +12.50 credit, so the history is expected
        // newest first.
        wallet = Host.start(MoneyActivity.class, new Intent(Host.app(), MoneyActivity.class));
        List<String> shown = texts(wallet);
        assertTrue(shown.contains("7.50"));
        int row = shown.indexOf("-5.00");
        assertEquals("提现", shown.get(row - 1));
        assertTrue(row < shown.indexOf("+12.50"));
    }

    /**
     * me.mobile is not set here. The empty and zero amounts are each refused by toast, and the
     * valid amount 5 then raises the bind-phone dialog. Confirming it opens LoginActivity without
     * touching the 12.50 balance.
     */
    @Test
    public void withdrawingNeedsAnAmountAndABoundPhone() {
        Activity cash = Host.start(CashActivity.class, new Intent(Host.app(), CashActivity.class));
        click(cash, "ll_pay_pay");
        assertEquals("提现金额不能为空", ShadowToast.getTextOfLatestToast());
        type(cash, "tv_rl_monke", "0");
        click(cash, "ll_pay_pay");
        assertEquals("提现金额不能为零", ShadowToast.getTextOfLatestToast());
        type(cash, "tv_rl_monke", "5");
        click(cash, "ll_pay_pay");
        Dialog bind = Host.dialog(cash);
        assertTrue(Host.texts(bind.getWindow().getDecorView()).contains("您还未绑定手机号"));
        bind.findViewById(R.id.tv_sure).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(cash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(new BigDecimal("12.50"), store.balance(me.accid));
    }

    /**
     * Builds the order bundle the way PayActivity reads it, under the extra "order". toPlainString
     * keeps the amount as "3.00" rather than any exponent form.
     */
    private static Intent payIntent(Store.Order order) {
        Bundle bundle = new Bundle();
        bundle.putString("id", order.paysFor);
        bundle.putString("orderId", order.id);
        bundle.putInt("type", order.type);
        bundle.putString("money", order.amount.toPlainString());
        bundle.putBoolean("knock", false);
        return new Intent(Host.app(), PayActivity.class).putExtra("order", bundle);
    }

    @Test
    public void anOrderIsPaidByBalance() {
        // an order as the red envelope send screens make it
        Store.Order order = store.createOrder(me.accid, new BigDecimal("3.00"), 100, "e1", "80001");
        Activity pay = Host.start(PayActivity.class, payIntent(order));
        // 3.00 fits within 12.50, so the balance option is labelled as payable with the current
        // balance.
        assertTrue(texts(pay).contains("零钱支付 (余额¥12.50)"));
        click(pay, "ll_pay_lingqian");
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(3, shadowOf(pay).getResultIntent().getBundleExtra("redEnvelope").getInt("payMode"));
        // Paying 3.00 from 12.50 leaves 9.50. The order becomes confirmed, and the first trade the
        // store lists is outgoing.
        assertEquals(new BigDecimal("9.50"), store.balance(me.accid));
        assertTrue(order.confirmed);
        assertEquals("O", store.trades(me.accid).get(0).inOut);
    }

    @Test
    public void anOrderBeyondTheBalanceIsRefused() {
        Store.Order order = store.createOrder(me.accid, new BigDecimal("20.00"), 100, "e2", "80001");
        Activity pay = Host.start(PayActivity.class, payIntent(order));
        // 20.00 exceeds 12.50, so the option is labelled insufficient. The box is still checked to
        // force the attempt, which must raise a dialog, keep the screen open and leave payState at
        // 0.
        assertTrue(texts(pay).contains("零钱不足 (余额¥12.50)"));
        ((CheckBox) Host.view(pay, "cb_pay_yuer")).setChecked(true);
        click(pay, "ll_pay_pay");
        assertTrue(Host.texts(Host.dialog(pay).getWindow().getDecorView()).contains("余额不足"));
        assertFalse(pay.isFinishing());
        assertEquals(0, order.payState);
    }

    @Test
    public void aWeChatPaymentEndsUnpaid() {
        Store.Order order = store.createOrder(me.accid, new BigDecimal("3.00"), 100, "e3", "80001");
        Activity pay = Host.start(PayActivity.class, payIntent(order));
        click(pay, "ll_pay_pay");
        // The WeChat request is read from what WeChatApp received, and its appId must match the
        // configured value.
        PayReq asked = (PayReq) WeChatApp.received().get(0);
        assertEquals("YOUR_WECHAT_APP_ID", asked.appId);
        assertFalse(pay.isFinishing());
        assertTrue(Host.view(pay, "ll_pay_pay").isShown());
        assertNull(Host.dialog(pay));
        // A WeChat request alone moves payState to 1 but leaves the order unconfirmed and the
        // balance at 12.50. The screen stays open with no dialog and no stored code.
        assertFalse(Host.app().getSharedPreferences("code", 0).contains("code"));
        assertEquals(1, order.payState);
        assertFalse(order.confirmed);
        assertEquals(new BigDecimal("12.50"), store.balance(me.accid));
    }

    @Test
    public void aGroupsAwardPoolIsToppedUpAndTheReceiptShown() {
        // CITY is stored before the top-up so that the created order records it, checked in the
        // last assertion.
        AppConfig.put("CITY", "成都市", false);
        Store.Group group = store.createGroup(me.accid, "钱包测试群", "", 30.6574, 104.0658);
        RechargeActivity recharge = (RechargeActivity) Host.start(RechargeActivity.class,
                new Intent(Host.app(), RechargeActivity.class).putExtra("groupId", group.id));
        type(recharge, "et_recharge", "5");
        click(recharge, "btn_recharge");
        // RechargeActivity starts PayActivity for a result. The test runs that same intent as its
        // own activity and hands the pay screen's result back through Host.returnResult.
        Intent payIntent = shadowOf(recharge).getNextStartedActivityForResult().intent;
        Activity pay = Host.start(PayActivity.class, payIntent);
        ((CheckBox) Host.view(pay, "cb_pay_yuer")).setChecked(true);
        click(pay, "ll_pay_pay");
        Host.returnResult(recharge, payIntent, pay);
        assertTrue(texts(recharge).containsAll(Arrays.asList("5", "余额支付")));
        // A 5 top-up fills the pool with 5 and takes the balance from 12.50 to 7.50.
        assertEquals(new BigDecimal("5"), store.awardPool(group.id));
        assertEquals(new BigDecimal("7.50"), store.balance(me.accid));
        assertEquals("成都市", store.order(payIntent.getBundleExtra("order").getString("orderId")).city);
    }

    @Test
    public void theReceiptIsShownWhenTheTopUpScreenTurnedDuringPayment() {
        AppConfig.put("CITY", "成都市", false);
        Store.Group group = store.createGroup(me.accid, "钱包测试群", "", 30.6574, 104.0658);
        ActivityController<RechargeActivity> controller = Robolectric.buildActivity(RechargeActivity.class,
                new Intent(Host.app(), RechargeActivity.class).putExtra("groupId", group.id)).setup();
        Host.settle();
        type(controller.get(), "et_recharge", "5");
        Host.view(controller.get(), "btn_recharge").performClick();
        assertTrue(Host.until(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null));
        Intent payIntent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Activity pay = Host.start(PayActivity.class, payIntent);
        ((CheckBox) Host.view(pay, "cb_pay_yuer")).setChecked(true);
        click(pay, "ll_pay_pay");
        assertTrue(Host.until(pay::isFinishing));
        // Recreating between the payment and the result means the result goes to a new
        // RechargeActivity instance, obtained from controller.get(), which must still show the
        // receipt.
        controller.recreate();   // the phone was turned while paying
        Host.returnResult(controller.get(), payIntent, pay);
        assertTrue(texts(controller.get()).containsAll(Arrays.asList("5", "余额支付")));
    }
}
