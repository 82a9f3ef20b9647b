/*
 * Robolectric tests for RoidActivity, the feedback form. The first test reaches it through the me
 * tab, the settings and the about screen. It attaches two photos through the album picker and
 * submits text, then checks the complaint stored by the backend. The second test starts the form
 * directly with a group id and complaint type. It checks that empty text is refused and that a
 * complaint names its group.
 */
package com.belvezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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

/** Feedback or a complaint with photos. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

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
     * Returns the newest complaint in the Store, or null when none have been made.
     */
    private static Store.Complaint lastComplaint() {
        Store store = Host.backend().getStore();
        return store.complaints.isEmpty() ? null : store.complaints.get(store.complaints.size() - 1);
    }

    @Test
    public void feedbackWithTwoPhotosReachesTheServer() throws Exception {
        Store.User me = Host.signedIn("小绿");
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        main.findViewById(R.id.rl_layout_my).performClick();
        Host.settle();
        main.findViewById(R.id.tv_mine_set).performClick();
        Activity settings = Host.follow(main);
        settings.findViewById(R.id.rl_set_main).performClick();
        Activity about = Host.follow(settings);
        about.findViewById(R.id.rl_roid).performClick();
        Activity form = Host.follow(about);

        // For each slot, the album option is chosen and the picker is answered with a generated
        // picture. Each picture is named after its slot id so the two are different.
        int[] slots = {R.id.img_1, R.id.img_2};
        for (int slot : slots) {
            form.findViewById(slot).performClick();
            Host.withText(form.getWindow().getDecorView(), "从相册选择").performClick();
            Host.answerPicture(form, Host.picture("shot" + slot, 0xff22aa44));
        }
        Host.settle();   // the photos upload while the user types
        ((EditText) form.findViewById(R.id.suggestText)).setText("希望附近的群再多一些");
        form.findViewById(R.id.suggest_btn).performClick();
        Host.settle();

        Store.Complaint sent = lastComplaint();
        assertEquals(me.accid, sent.userId);
        assertEquals("希望附近的群再多一些", sent.content);
        assertEquals(2, sent.pics.size());
        // Each picture URL holds its stored name after "fileName=". The offset of 9 skips that
        // prefix, so "…?fileName=a.jpg" gives "a.jpg". The name must exist among the user files.
        for (String pic : sent.pics) {
            assertNotNull(Host.backend().getStore().file("user", pic.substring(pic.indexOf("fileName=") + 9)));
        }
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void emptyFeedbackIsRefusedAndAComplaintNamesItsGroup() {
        Store.User me = Host.signedIn("小紫");
        // The newest complaint is captured before anything is sent, so the refused submit can be
        // checked against it.
        Store.Group group = Host.backend().getStore().createGroup(me.accid, "被投诉的群", "", 30.66, 104.06);
        Store.Complaint before = lastComplaint();
        Activity form = Host.start(RoidActivity.class, new Intent(Host.app(), RoidActivity.class)
                .putExtra("groupId", group.id).putExtra("type", "complaint"));   // as the group's info screen starts it
        form.findViewById(R.id.suggest_btn).performClick();
        Host.settle();
        assertEquals("请输入您的建议", ShadowToast.getTextOfLatestToast());
        // An identity check: the newest complaint must still be the same object, so nothing was
        // added.
        assertTrue(lastComplaint() == before);

        ((EditText) form.findViewById(R.id.suggestText)).setText("群里有人发广告");
        form.findViewById(R.id.suggest_btn).performClick();
        Host.settle();
        // The complaint takes its groupId from the extra the form was started with.
        assertEquals(group.id, lastComplaint().groupId);
    }
}
