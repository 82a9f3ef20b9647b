/*
 * Robolectric tests for signing in with WeChat or an SMS code and for binding a mobile number, run
 * against the fake backend. Each flow moves from screen to screen with Host.follow. It then checks
 * what the backend's Store recorded and which account the NIM UI kit holds. The user is looked up
 * through the Authorization token saved in AppConfig. SMS codes are read from the Store, the way a
 * user would read them from a text message.
 */
package com.belvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belvezo.activity.LogActivity;
import com.belvezo.activity.LoginActivity;
import com.belvezo.activity.LogiPhoneActivity;
import com.belvezo.activity.SetActivity;
import com.belvezo.activity.SplashActivity;
import com.belvezo.host.Host;
import com.belvezo.host.WeChatApp;
import com.belvezo.server.Store;
import com.netease.nim.uikit.api.NimUIKit;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** WeChat sign-in, phone and SMS code sign-in, and binding a mobile number. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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
     * Launches the app, taps start on the first screen and returns the screen that follows. The
     * tests expect the sign-in dialog to be showing on it.
     */
    private Activity signedOutMainScreen() throws Exception {
        Activity guide = Host.launch();
        guide.findViewById(R.id.btn_start).performClick();
        return Host.follow(guide);
    }

    /**
     * Finds the Store user whose token is the saved Authorization value. It throws if no token has
     * been saved.
     */
    private Store.User signedInUser() {
        return Host.backend().getStore().userByToken(AppConfig.get("Authorization").toString());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns the code of the first SMS record in map order whose mobile matches, or null if no
     * code was sent to that number.
     */
    private String smsCodeSentTo(String mobile) {
        for (Store.SmsCode sms : Host.backend().getStore().smsCodes.values()) {
            if (sms.mobile.equals(mobile)) {
                return sms.code;
            }
        }
        return null;
    }

    @Test
    public void weChatSignInFromTheStartAndTheNextStartIsSignedIn() throws Exception {
        Activity main = signedOutMainScreen();
        // Tapping WeChat should send an auth request with the snsapi_userinfo scope to the fake
        // WeChat app.
        Host.dialog(main).findViewById(R.id.im_weixin).performClick();
        Host.settle();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WeChatApp.received().get(0)).scope);

        // The WeChat reply should close the signed-out screen and open a MainActivity with no
        // dialog. The new user takes the WeChat account's nickname.
        Activity signedIn = Host.follow(main);
        assertTrue(main.isFinishing() && signedIn instanceof MainActivity);
        assertNull(Host.dialog(signedIn));
        Store.User user = signedInUser();
        assertEquals(WeChatApp.account().nickname, user.nickname);
        assertEquals(user.accid, NimUIKit.getAccount());
        signedIn.findViewById(R.id.rl_layout_my).performClick();
        Host.settle();
        assertTrue(Host.texts(signedIn.getWindow().getDecorView()).contains(user.nickname));

        // Launching again goes through the splash. After six seconds it opens a new MainActivity
        // that is already signed in as the same account.
        Activity splash = Host.launch();
        assertTrue(splash instanceof SplashActivity);
        Host.pass(Duration.ofSeconds(6));
        Activity next = Host.follow(splash);
        assertTrue(next instanceof MainActivity && next != signedIn);
        assertNull(Host.dialog(next));
        assertEquals(user.accid, NimUIKit.getAccount());
    }

    @Test
    public void aSecondWeChatSignInFindsTheSameUser() throws Exception {
        signedOutMainScreen();
        LogActivity log = (LogActivity) Host.start(LogActivity.class, new Intent(Host.app(), LogActivity.class));
        log.findViewById(R.id.im_weixin).performClick();
        Host.settle();
        assertTrue(Host.follow(log) instanceof MainActivity);
        // The accid and user count are recorded so the second sign-in can be shown to reuse the
        // user rather than create one.
        String first = AppConfig.get("IM_ACCID").toString();
        int users = Host.backend().getStore().users.size();

        log = (LogActivity) Host.start(LogActivity.class, new Intent(Host.app(), LogActivity.class));
        log.findViewById(R.id.im_weixin).performClick();
        Host.settle();
        assertTrue(Host.follow(log) instanceof MainActivity);
        assertEquals(first, AppConfig.get("IM_ACCID"));
        assertEquals(users, Host.backend().getStore().users.size());
    }

    @Test
    public void phoneSignInWithTheCodeTheServerSent() throws Exception {
        // A token the server does not know, with empty IM credentials, makes MainActivity send the
        // user on to the login screen.
        AppConfig.put("Authorization", "a-sign-in-the-server-no-longer-knows", true);
        AppConfig.put("IM_ACCID", "", true);
        AppConfig.put("IM_TOKEN", "", true);
        Activity log = Host.follow(Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class)));
        assertTrue(log instanceof LogActivity);
        log.findViewById(R.id.text_boot_page).performClick();
        Activity phone = Host.follow(log);
        assertTrue(phone instanceof LogiPhoneActivity);

        // Asking for a code with an empty number only shows a toast.
        phone.findViewById(R.id.bt_register_code).performClick();
        assertEquals("手机号码不能为空!!!", ShadowToast.getTextOfLatestToast());

        type(phone, R.id.et_phone, "13912340001");
        phone.findViewById(R.id.bt_register_code).performClick();
        Host.settle();
        String code = smsCodeSentTo("13912340001");
        // The code typed is always different from the real one. If the real code is "000000" it
        // types "111111", otherwise "000000".
        type(phone, R.id.et_monbler, code.equals("000000") ? "111111" : "000000");
        phone.findViewById(R.id.bt_lonin).performClick();
        Host.settle();
        // A wrong code shows an error dialog, and the phone screen stays open.
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("验证码错误"));
        assertFalse(phone.isFinishing());

        type(phone, R.id.et_monbler, code);
        phone.findViewById(R.id.bt_lonin).performClick();
        Host.settle();
        assertTrue(Host.follow(phone) instanceof MainActivity);
        Store.User user = signedInUser();
        assertEquals("13912340001", user.mobile);
        assertEquals(user.accid, NimUIKit.getAccount());
    }

    @Test
    public void bindingAMobileNumberFromTheSettings() throws Exception {
        // The user starts with no mobile number, so settings show the bind prompt.
        Store.User user = Host.signedIn("阿布");
        MainActivity main = (MainActivity) Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        main.findViewById(R.id.rl_layout_my).performClick();
        Host.settle();
        main.findViewById(R.id.tv_mine_set).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        SetActivity set = (SetActivity) Host.start(SetActivity.class, settings);
        assertEquals("请绑定手机号", ((TextView) set.findViewById(R.id.tv_number)).getText().toString());

        set.findViewById(R.id.rl_number).performClick();
        // The number row opens LoginActivity, which sends a code to the new number and binds the
        // number once the code is entered.
        LoginActivity bind = (LoginActivity) Host.follow(set);
        type(bind, R.id.et_phone, "13912340002");
        bind.findViewById(R.id.bt_register_code).performClick();
        Host.settle();
        type(bind, R.id.et_monbler, smsCodeSentTo("13912340002"));
        bind.findViewById(R.id.bt_lonin).performClick();
        Host.settle();
        assertTrue(bind.isFinishing());
        assertEquals("13912340002", user.mobile);

        // SetActivity is started again with the same intent to show that the bound number now
        // appears.
        set = (SetActivity) Host.start(SetActivity.class, settings);
        assertEquals("13912340002", ((TextView) set.findViewById(R.id.tv_number)).getText().toString());
    }
}
