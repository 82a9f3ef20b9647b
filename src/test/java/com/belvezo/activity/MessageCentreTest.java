package com.belvezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

/** Job M9: the message centre; answer a join request and a knock that other users' actions put there. */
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

    /** The notice row whose title is the given one. */
    private static View row(Activity centre, String title) {
        ListView list = centre.findViewById(R.id.lv_list_mess);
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
        Store.Group group = store.createGroup(owner.accid, "要审核的群", "", 30.66, 104.06);
        group.isValidationJoin = true;
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        store.requestJoin(group.id, applicant.accid);   // what /im/group/join does for the applicant
        Host.settle();
        store.knock(knocker.accid, owner.accid, new BigDecimal("5.00"));   // what a paid knock does
        Host.settle();
        main.findViewById(R.id.rl_layout_my).performClick();
        Host.settle();
        main.findViewById(R.id.tv_mine_message).performClick();
        Activity centre = Host.follow(main);

        row(centre, "申请入群通知").findViewById(R.id.btn_agree).performClick();
        Host.settle();
        assertEquals("已同意入群申请", ShadowToast.getTextOfLatestToast());
        assertTrue(group.members.containsKey(applicant.accid));
        assertEquals(33, store.notices(applicant.accid).get(0).messageType);
        assertEquals(group.id, shadowOf(Host.app()).getNextStartedActivity().getStringExtra("account"));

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
        Store.Group group = store.createGroup(owner.accid, "小李的群", "", 30.66, 104.06);
        group.isValidationJoin = true;
        store.requestJoin(group.id, first.accid);
        assertTrue(!group.members.containsKey(first.accid));
        Activity centre = Host.start(MessageActivty.class, new Intent(Host.app(), MessageActivty.class));
        row(centre, "申请入群通知").findViewById(R.id.agree_30).performClick();
        Host.settle();
        assertNull(store.requestJoin(group.id, second.accid));
        assertTrue(group.members.containsKey(second.accid));
    }

    @Test
    public void theJoinedNoticeOpensTheGroupsChat() throws Exception {
        Store store = Host.backend().getStore();
        Store.User me = Host.signedIn("新成员");
        Store.User owner = store.createUser("别人的群主");
        Store.Group group = store.createGroup(owner.accid, "别人的群", "", 30.66, 104.06);
        group.isValidationJoin = true;
        Store.JoinRequest asked = store.requestJoin(group.id, me.accid);
        HttpURLConnection answer = (HttpURLConnection) new URL(Host.backend().getBaseUrl() + "im/group/answerJoin").openConnection();
        answer.setRequestMethod("POST");
        answer.setDoOutput(true);
        answer.setRequestProperty("Authorization", owner.token);   // the owner's app agrees
        answer.getOutputStream().write(("{\"applyId\":\"" + asked.applyId + "\",\"state\":2}").getBytes("UTF-8"));
        assertEquals(200, answer.getResponseCode());

        Activity centre = Host.start(MessageActivty.class, new Intent(Host.app(), MessageActivty.class));
        row(centre, "入群通知").findViewById(R.id.constraintLayout6).performClick();
        Intent chat = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(TeamMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group.id, chat.getStringExtra("account"));
    }
}
