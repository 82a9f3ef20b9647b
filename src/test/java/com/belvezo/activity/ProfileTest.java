/*
 * Checks two profile screens. The first is the settings screen reached from the me tab: it is
 * edited field by field, saved, then reopened to see the saved values. The second is
 * GroupTeamActivity, which uploads a first avatar and saves a region through its picker dialog.
 * Pictures are answered through Host.answerPicture, and each upload is waited for by watching the
 * user's photoUrl in the Store.
 */
package com.belvezo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import java.io.InputStream;
import java.net.URL;

/** Edit my profile (avatar, nickname, signature, sex, region). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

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
     * Returns the screen the second avatar tap leads to.
     */
    private static Activity profile(Activity main) {
        main.findViewById(R.id.iv_mine_avatar).performClick();   // fetches the profile when a save dropped it
        Host.settle();
        main.findViewById(R.id.iv_mine_avatar).performClick();
        return Host.follow(main);
    }

    private static void tap(View root, String text) {
        // Taps the view that shows the text, or its parent when the text view has no click
        // listener of its own, as with a label inside a clickable row.
        View v = Host.withText(root, text);
        (v.hasOnClickListeners() ? v : (View) v.getParent()).performClick();
        Host.settle();
    }

    private static void pick(ListView list, String text) {
        // Only rows laid out as children are searched; every matching row is clicked, with its
        // index as both position and id.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.withText(list.getChildAt(i), text) != null) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        Host.settle();
    }

    @Test
    public void theChangesShowWhenTheProfileIsOpenedAgain() throws Exception {
        Store.User me = Host.signedIn("小明");
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        main.findViewById(R.id.rl_layout_my).performClick();
        Host.settle();
        Activity setting = profile(main);
        View screen = setting.getWindow().getDecorView();

        setting.findViewById(R.id.rl_userPhoto).performClick();
        tap(screen, "从相册中选择");
        Host.answerPicture(setting, Host.picture("avatar", 0xff3366cc));
        // The upload is done once photoUrl carries a fileName parameter.
        assertTrue(Host.until(() -> me.photoUrl.contains("fileName=")));

        setting.findViewById(R.id.rl_sex).performClick();
        tap(screen, "女");

        setting.findViewById(R.id.rl_set_city).performClick();
        // Province and city are chosen in two screens started for result; the results are then
        // handed back innermost first, cities to provinces, then provinces to settings.
        Activity provinces = Host.startForResult(setting);
        tap(provinces.getWindow().getDecorView(), "四川省");
        Activity cities = Host.startForResult(provinces);
        tap(cities.getWindow().getDecorView(), "成都市");
        Host.returnResult(provinces, cities.getIntent(), cities);
        Host.returnResult(setting, provinces.getIntent(), provinces);

        ((EditText) setting.findViewById(R.id.tv_sett_name)).setText("阿明");
        ((EditText) setting.findViewById(R.id.tv_sign)).setText("天天向上");
        setting.findViewById(R.id.bt_loginout).performClick();
        Host.settle();
        // Saving closes the settings screen.
        assertTrue(setting.isFinishing());

        Activity again = profile(main);
        assertEquals("阿明", ((TextView) again.findViewById(R.id.tv_sett_name)).getText().toString());
        assertEquals("天天向上", ((TextView) again.findViewById(R.id.tv_sign)).getText().toString());
        assertEquals("女", ((TextView) again.findViewById(R.id.tv_sex)).getText().toString());
        // Shown as province and city with a space between them, unlike the picker dialog's joined
        // text in the other test.
        assertEquals("四川省 成都市", ((TextView) again.findViewById(R.id.tv_set_city)).getText().toString());
        // 9 is the length of fileName=, so file is the value after it; the bytes served at
        // photoUrl must equal what the Store keeps under that name in user.
        String file = me.photoUrl.substring(me.photoUrl.indexOf("fileName=") + 9);
        try (InputStream in = new URL(me.photoUrl).openStream()) {
            assertArrayEquals(Host.backend().getStore().file("user", file), in.readAllBytes());
        }
    }

    @Test
    public void theGroupPopupsProfileScreenUploadsAFirstAvatarAndSavesTheRegion() throws Exception {
        Store.User me = Host.signedIn("小华");
        Activity screen = Host.start(GroupTeamActivity.class, new Intent(Host.app(), GroupTeamActivity.class));
        screen.findViewById(R.id.rl_userPhoto).performClick();
        // The avatar choice opens a popup window, not a dialog, and its camera item is tapped.
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        Host.answerPicture(screen, Host.picture("selfie", 0xffcc6633));
        assertTrue(Host.until(() -> me.photoUrl.contains("fileName=")));

        screen.findViewById(R.id.rl_set_city).performClick();
        Host.settle();
        View dialog = Host.dialog(screen).getWindow().getDecorView();
        pick(dialog.findViewById(R.id.lvAddressFirst), "四川省");
        pick(dialog.findViewById(R.id.lvAddressSecond), "成都市");
        pick(dialog.findViewById(R.id.lvAddressThird), "青羊区");
        dialog.findViewById(R.id.tvOk).performClick();
        Host.settle();
        // The three picks are saved to the user as one string with no separators.
        assertEquals("四川省成都市青羊区", me.region);
    }
}
