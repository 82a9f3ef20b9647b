/*
 * Walks a signed-in user from the main screen's mine tab into settings and through each settings
 * action in one test, with Host.prepare and Host.finish around it. Before any screen starts, the
 * user owns a group in which a second user is flagged as blacklisted. The switch assertions read
 * the same Store.User object that Host.signedIn returned, so they expect the settings screen to
 * change that record and not only its own views.
 */
package com.belvezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belvezo.AppConfig;
import com.belvezo.MainActivity;
import com.belvezo.R;
import com.belvezo.host.Host;
import com.belvezo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings (knock and do-not-disturb switches, blacklist, about, contact) and log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    @After
    public void tearDown() {
        Host.finish();
    }

    @Test
    public void switchesBlacklistAboutAndLogOut() throws Exception {
        Store store = Host.backend().getStore();
        Store.User me = Host.signedIn("小红");
        Store.User pest = store.createUser("捣乱的人");
        Store.Group group = store.createGroup(me.accid, "小红的群", "", 30.66, 104.06);
        store.addMember(group.id, pest.accid).inBlacklist = true;   // the owner's blacklisting in the group's members
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        main.findViewById(R.id.rl_layout_my).performClick();
        Host.settle();
        main.findViewById(R.id.tv_mine_set).performClick();
        Activity settings = Host.follow(main);

        // The assertions expect the knock button to leave isOpenKnock false and the disturb button
        // to leave isOpenNotDisturb true once Host.settle has run, so the change has to reach the
        // store's user.
        settings.findViewById(R.id.bt_set_knock_open).performClick();
        settings.findViewById(R.id.bt_set_disturb_close).performClick();
        Host.settle();
        assertFalse(me.isOpenKnock);
        assertTrue(me.isOpenNotDisturb);

        settings.findViewById(R.id.rl_set_black).performClick();
        // The member flagged inBlacklist during setup is expected to appear by name in the
        // black_list view.
        assertTrue(Host.texts(Host.follow(settings).findViewById(R.id.black_list)).contains("捣乱的人"));
        settings.findViewById(R.id.rl_set_main).performClick();
        assertTrue(Host.texts(Host.follow(settings).getWindow().getDecorView()).contains("028-86000000"));
        settings.findViewById(R.id.rl_lainxi).performClick();
        assertTrue(Host.follow(settings) instanceof RoidActivity);

        // Logging out is confirmed through the dialog's button with the text 确定. The test then
        // expects MainActivity to start, the Authorization key to be gone from AppConfig, and a
        // dialog on the new main screen with the WeChat login button visible.
        settings.findViewById(R.id.bt_loginout).performClick();
        Host.settle();
        Host.withText(Host.dialog(settings).getWindow().getDecorView(), "确定").performClick();
        Activity after = Host.follow(settings);
        assertTrue(after instanceof MainActivity);
        assertFalse(AppConfig.contains("Authorization"));
        View login = Host.dialog(after).getWindow().getDecorView();
        assertEquals(View.VISIBLE, login.findViewById(R.id.im_weixin).getVisibility());
    }
}
