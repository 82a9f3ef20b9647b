package com.belvezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.yalantis.ucrop.UCrop;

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
 * Jobs R1 to R6: a location red envelope sent from the send tab and grabbed from the radar, a shop red envelope
 * published, grabbed and redeemed, the shop envelope lists, a group red envelope's result page.
 */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopesTest {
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

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        Host.settle();
    }

    private static void tap(View root, String text) {
        View v = Host.withText(root, text);
        (v.hasOnClickListeners() ? v : (View) v.getParent()).performClick();
        Host.settle();
    }

    /** The row of a list that shows the text (as its adapter makes it, scrolled to or not). */
    private static View row(ListView list, String text) {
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
        Activity crop = Host.startForResult(caller);
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        Host.until(crop::isFinishing);
        Host.returnResult(caller, crop.getIntent(), crop);
    }

    private Activity radar() throws Exception {
        Bundle at = new Bundle();
        at.putDouble("lat", LAT);
        at.putDouble("lng", LNG);
        return Host.start(RadarActivity.class, new Intent(Host.app(), RadarActivity.class).putExtra("all_key", at));
    }

    private Store.Envelope lastOf(Store.User sender) {
        Store.Envelope last = null;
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
        type(form, R.id.et_money, "5");
        type(form, R.id.et_nober, "2");
        type(form, R.id.et_shart, "开业大吉");
        click(form, R.id.iv_commer);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Host.answerPicture(main, Host.picture("shop-front", 0xffdd3322));
        crop(main);
        tap(form, "高级设置");
        click(form, R.id.et_text);
        tap(form.findViewById(R.id.lv_list), "我的红包群");
        click(form, R.id.bt_layout);
        Activity pay = Host.startForResult(main);
        assertTrue(texts(root(pay)).contains("¥5"));
        click(root(pay), R.id.ll_pay_lingqian);

        Store.Envelope sent = lastOf(me);
        assertEquals(2, sent.state);
        assertEquals(mine.id, sent.groupId);
        assertEquals("开业大吉", sent.shortDescribe);
        assertNotNull(store.file("redenvelope", sent.pic1));
        assertEquals(new BigDecimal("15.00"), store.balance(me.accid));

        Host.signedIn("路过的人");
        assertNotNull(row(Host.view(radar(), "id_rada_list"), "发红包的人"));
    }
}
