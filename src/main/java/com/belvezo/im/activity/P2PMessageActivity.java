/*
 * Runs the one-to-one chat screen on top of the NIM UI kit's message activity. The message list
 * lives in a MessageFragment, and this class keeps the toolbar title and subtitle up to date.
 * onCreate binds the title view, draws the title and subtitle, and then registers observers for
 * user info, contacts, custom notifications and online state. onDestroy unregisters the same set.
 * Custom notifications from this peer appear as toasts, but only while the screen is between
 * onResume and onStop.
 */
package com.belvezo.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gyf.barlibrary.ImmersionBar;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver;
import com.netease.nim.uikit.api.model.main.OnlineStateChangeObserver;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.session.activity.BaseMessageActivity;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.belvezo.R;
import com.belvezo.utils.SoftKeyboardAdjuster;

import java.util.List;
import java.util.Set;

public class P2PMessageActivity extends BaseMessageActivity {
    private TextView titleView;
    private UserInfoObserver userInfoObserver;

    /**
     * Online-state changes for any account arrive here; only a change that includes the current
     * peer (sessionId) refreshes the subtitle.
     */
    OnlineStateChangeObserver onlineStateObserver = new OnlineStateChangeObserver() {
        @Override
        public void onlineStateChange(Set<String> accounts) {
            // 更新 p2p 子标题
            if (accounts.contains(sessionId)) {
                refreshSubTitle();
            }
        }
    };

    /**
     * 启动单聊界面
     */
    public static void start(Context context, String account, SessionCustomization customization, IMMessage anchor) {
        // The extras later become the fragment's arguments in fragment(). "anchor" is added only
        // when one is given.
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.putExtra("customization", customization);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, P2PMessageActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance at the top instead of stacking a
        // second chat. NEW_TASK lets a non-Activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Set true in onResume and false in onStop; it gates the notification toasts.
     */
    private boolean isResumed = false;

    /**
     * One flag registers or unregisters the user-info, custom-notification and contact observers
     * together, which keeps onCreate and onDestroy symmetric. Online state is handled separately
     * in registerOnlineStateObserver.
     */
    private void registerObservers(boolean register) {
        if (register) {
            registerUserInfoObserver();
        } else {
            unregisterUserInfoObserver();
        }
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, register);
        NimUIKit.getContactChangedObservable().registerObserver(contactChangedObserver, register);
    }

    Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            // Drops notifications from other sessions or from non-P2P session types.
            if (!sessionId.equals(message.getSessionId()) || message.getSessionType() != SessionTypeEnum.P2P) {
                return;
            }
            handleCustomNotification(message);
        }
    };

    ContactChangedObserver contactChangedObserver = new ContactChangedObserver() {
        @Override
        public void onAddedOrUpdatedFriends(List<String> accounts) {
            // Any friend or blacklist change refreshes the title, whichever accounts it names.
            refreshTitle();
        }

        @Override
        public void onDeletedFriends(List<String> accounts) {
            refreshTitle();
        }

        @Override
        public void onAddUserToBlackList(List<String> accounts) {
            refreshTitle();
        }

        @Override
        public void onRemoveUserFromBlackList(List<String> accounts) {
            refreshTitle();
        }
    };

    /**
     * 标题栏
     */
    private void refreshTitle() {
        // Clears the activity title so that only titleView shows the peer's name.
        setTitle("");
        titleView.setText(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P));
    }

    private void registerOnlineStateObserver(boolean register) {
        // The listener is registered only when the kit has online state enabled; refreshSubTitle
        // makes the same check.
        if (!NimUIKitImpl.enableOnlineState()) {
            return;
        }
        NimUIKitImpl.getOnlineStateChangeObservable().registerOnlineStateChangeListeners(onlineStateObserver, register);
    }

    /**
     * 处理收到的命令消息
     */
    protected void handleCustomNotification(CustomNotification message) {
        // Notifications that arrive while the screen is not resumed are dropped, not queued.
        if (!isResumed) {
            return;
        }
        String content = message.getContent();
        try {
            JSONObject json = JSON.parseObject(content);
            // fastjson's getIntValue gives 0 for a missing "id". So only id 1 shows the typing
            // hint, and any other value shows the raw content. Content that fails to parse is
            // swallowed by the catch.
            int id = json.getIntValue("id");
            Toast toast;
            if (id == 1) {
                toast = Toast.makeText(this, "对方正在输入...", Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(this, "command: " + content, Toast.LENGTH_SHORT);
            }

            toast.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * 更新子标题
     */
    private void refreshSubTitle() {
        if (!NimUIKitImpl.enableOnlineState()) {
            return;
        }
        setSubTitle(NimUIKitImpl.getOnlineStateContentProvider().getDetailDisplay(sessionId));
    }

    private void registerUserInfoObserver() {
        // The observer is created once and then reused, so unregistering removes the same instance
        // that was registered.
        if (userInfoObserver == null) {
            userInfoObserver = new UserInfoObserver() {
                @Override
                public void onUserInfoChanged(List<String> accounts) {
                    if (accounts.contains(sessionId)) {
                        refreshTitle();
                    }
                }
            };
        }
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, true);
    }

    private void unregisterUserInfoObserver() {
        // If the observer was never created, there is nothing to remove.
        if (userInfoObserver != null) {
            NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns the status-bar icons dark.
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .init()
        ;

        // initViews must run before refreshTitle, which writes into titleView. The title and
        // subtitle are drawn once before the observers take over later updates.
        SoftKeyboardAdjuster.attach(this);

        // 初始化UI
        initViews();

        // 初始化标题
        refreshTitle();

        // 刷新子标题
        refreshSubTitle();

        // 注册监听
        registerObservers(true);

        registerOnlineStateObserver(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every observer added in onCreate so callbacks stop once the activity is gone.
        registerObservers(false);
        registerOnlineStateObserver(false);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.nim_message_activity;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void initToolBar() {
        ToolBarOptions options = new NimToolBarOptions();
        // The toolbar title stays empty because the peer's name is shown in titleView.
        options.titleString = "";
        options.isNeedNavigate = true;
        options.navigateId = R.mipmap.message_back;
        setToolBar(R.id.toolbar, options);
    }

    protected void initViews() {
        titleView = (TextView) findView(R.id.p2p_chat_title);
    }

    @Override
    protected MessageFragment fragment() {
        // Reuses the intent extras as the fragment arguments and adds the P2P type. getExtras is
        // non-null when the activity is launched through start, which always puts "account".
        Bundle arguments = getIntent().getExtras();
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }
}
