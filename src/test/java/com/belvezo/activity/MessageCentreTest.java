/*
 * Checks the message centre using notices that other users' actions put into the backend's Store.
 * Those users act by POSTing directly to the backend with their own token through callAs, or
 * through Store calls such as knock, while the signed-in user taps the notice rows. Each test then
 * checks the Store (members, friends, notices, chat history) and which screen was started next.
 */
package com.belvezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belvezo.MainActivity;
import com.belvezo.R;
import com.belvezo.host.Host;
import com.belvezo.im.activity.P2PMessageActivity;
import com.belvezo.im.activity.TeamMessageActivity;
import com.belvezo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

/** The message centre; answer a join request and a knock that other users' actions put there. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    @After
    public void tearDown() {
        Host.finish();
    }

    /** What another user's app sends to the backend. */
    private static void callAs(Store.User user, String path, String json) throws IOException {
        // Opens a new connection to the backend's base URL plus the path and sends the JSON body
        // as UTF-8 bytes; any status other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(Host.backend().getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The other user's token, not the signed-in user's, so the backend treats the call as
        // theirs.
        c.setRequestProperty("Authorization", user.token);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    private static Store.Group groupAskingApproval(Store.User owner) {
        // Created directly in the Store; isValidationJoin makes a join request wait for the owner
        // instead of adding the member, as the waiving test asserts first.
        Store.Group group = Host.backend().getStore().createGroup(owner.accid, owner.nickname + "的群", "", 30.66, 104.06);
        group.isValidationJoin = true;
        return group;
    }

    /** The notice row whose title is the given one. */
    private static View row(Activity centre, String title) {
        ListView list = centre.findViewById(R.id.lv_list_mess);
        // Only rows laid out on screen are searched, and the failure lists the texts that are
        // there.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.withText(list.getChildAt(i), title) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not in " + Host.texts(list));
    }

    @Test
    public void answeringAJoinRequestAndAKnock() throws Exception {
        Store store = Host.backend().getStore();
        Store.User owner = Host.signedIn("群主老王");
        Store.User applicant = store.createUser("想进群的人");
        Store.User knocker = store.createUser("敲门的人");
        Store.Group group = groupAskingApproval(owner);
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        // The join request and a knock worth 5.00 both happen before the centre opens, so its list
        // holds both notices.
        callAs(applicant, "im/group/join", "{\"groupId\":\"" + group.id + "\"}");
        store.knock(knocker.accid, owner.accid, new BigDecimal("5.00"));   // what a paid knock does
        Host.settle();
        main.findViewById(R.id.rl_layout_my).performClick();
        Host.settle();
        main.findViewById(R.id.tv_mine_message).performClick();
        Activity centre = Host.follow(main);

        // Agreeing adds the applicant to the group, leaves the applicant a notice, and starts the
        // group's chat with the group id in the account extra.
        row(centre, "申请入群通知").findViewById(R.id.btn_agree).performClick();
        Host.settle();
        assertEquals("已同意入群申请", ShadowToast.getTextOfLatestToast());
        assertTrue(group.members.containsKey(applicant.accid));
        assertEquals(33, store.notices(applicant.accid).get(0).messageType);
        assertEquals(group.id, shadowOf(Host.app()).getNextStartedActivity().getStringExtra("account"));

        // Agreeing to the knock makes the knocker the owner's friend and opens the one-to-one
        // chat; the greeting reaches the pair's history later, so the test waits for it.
        row(centre, "敲门通知").findViewById(R.id.btn_agree).performClick();
        Host.settle();
        assertTrue(owner.friends.contains(knocker.accid));
        assertEquals(P2PMessageActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Host.until(() -> !store.history(knocker.accid, Store.P2P, owner.accid, 10).isEmpty()));
        assertEquals("我们现在是好友啦,可以开始聊天啦。", store.history(knocker.accid, Store.P2P, owner.accid, 10).get(0).content);
    }

    @Test
    public void waivingVerificationLetsTheNextApplicantInAtOnce() throws Exception {
        Store store = Host.backend().getStore();
        Store.User owner = Host.signedIn("群主小李");
        Store.User first = store.createUser("第一个申请人");
        Store.User second = store.createUser("第二个申请人");
        Store.Group group = groupAskingApproval(owner);
        callAs(first, "im/group/join", "{\"groupId\":\"" + group.id + "\"}");
        // While approval is required, the first applicant is not yet a member.
        assertFalse(group.members.containsKey(first.accid));
        Activity centre = Host.start(MessageActivty.class, new Intent(Host.app(), MessageActivty.class));
        // agree_30 on the request row waives verification, so the second join below adds the
        // member at once.
        row(centre, "申请入群通知").findViewById(R.id.agree_30).performClick();
        Host.settle();
        callAs(second, "im/group/join", "{\"groupId\":\"" + group.id + "\"}");
        assertTrue(group.members.containsKey(second.accid));
    }

    @Test
    public void theJoinedNoticeOpensTheGroupsChat() throws Exception {
        Store.User me = Host.signedIn("新成员");
        Store.User owner = Host.backend().getStore().createUser("别人的群主");
        Store.Group group = groupAskingApproval(owner);
        callAs(me, "im/group/join", "{\"groupId\":\"" + group.id + "\"}");
        // The waiting application's id is read from the Store; the owner answers it with state 2,
        // which gives the applicant the 入群通知 notice.
        String applyId = Host.backend().getStore().waitingApply(group.id, me.accid).id;
        callAs(owner, "im/group/answerJoin", "{\"applyId\":\"" + applyId + "\",\"state\":2}");

        Activity centre = Host.start(MessageActivty.class, new Intent(Host.app(), MessageActivty.class));
        // Tapping the notice body opens TeamMessageActivity with the group id in the account
        // extra.
        row(centre, "入群通知").findViewById(R.id.constraintLayout6).performClick();
        Intent chat = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(TeamMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group.id, chat.getStringExtra("account"));
    }
}
