/*
 * A Robolectric test that opens the signed-in user's QR card from the me tab. It checks that the
 * card shows the user's name and signature, and that the QR encodes a download link carrying the
 * user's accid. It then shares the card to a WeChat chat and checks the last request the fake
 * WeChat app received.
 */
package com.belvezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.belvezo.MainActivity;
import com.belvezo.R;
import com.belvezo.host.Host;
import com.belvezo.host.WeChatApp;
import com.belvezo.server.Store;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** My QR card, shown and shared to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class CodeTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    @After
    public void tearDown() {
        Host.finish();
    }

    @Test
    public void theCardCarriesMyAccountAndIsSharedToWechat() throws Exception {
        // The signature is set on the Store user before the main screen starts, so the card can
        // show it.
        Store.User me = Host.signedIn("二维码先生");
        me.sign = "扫一扫，加我";
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        main.findViewById(R.id.rl_layout_my).performClick();
        Host.settle();
        main.findViewById(R.id.tv_mine_code).performClick();
        Activity card = Host.follow(main);

        assertTrue(Host.texts(card.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("二维码先生", "扫一扫，加我")));
        // The QR bitmap is decoded back to text. It should be download.html under the base URL
        // with type=1 and this user's accid.
        String link = Host.qrText((ImageView) card.findViewById(R.id.iv_view_code));
        assertEquals(Host.backend().getBaseUrl() + "download.html?type=1&accid=" + me.accid, link);

        // Tapping the code opens a share popup, where iv_image1 sends the card to a WeChat chat,
        // which is the session scene.
        card.findViewById(R.id.iv_view_code).performClick();
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_image1).performClick();
        Host.settle();
        List<BaseReq> received = WeChatApp.received();
        // The last received request is taken, so any earlier requests do not affect the check.
        SendMessageToWX.Req shared = (SendMessageToWX.Req) received.get(received.size() - 1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, shared.scene);
        assertEquals("扫码加我好友", shared.message.title);
        assertEquals(link, ((WXWebpageObject) shared.message.mediaObject).webpageUrl);
    }
}
