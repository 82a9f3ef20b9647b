/*
 * Stand-in for the NetEase IM UI kit's MessageFragment: the chat of one session, made in code (tag
 * nim_message_list for the list, then the InputPanel). Arguments: "account" (the session id), "type"
 * (SessionTypeEnum), "customization" (SessionCustomization), "anchor" (an IMMessage to scroll to). It shows the
 * session's history from the IM service and then the messages that reach its observer (registered when it is
 * made, so after the app's own start-up observers, which may have taken messages out of the list), sends what the
 * input bar or an action or a bubble sends (the container's proxy), marks the session as on screen while resumed,
 * and empties itself on MessageListPanelHelper.notifyClearMessages.
 */
package com.netease.nim.uikit.business.session.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.client.ImClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment implements ModuleProxy {
    /** How many messages of history the chat shows. */
    private static final int HISTORY_LIMIT = 100;

    private int containerId;
    protected String sessionId;
    protected SessionTypeEnum sessionType;
    protected SessionCustomization customization;
    private IMMessage anchor;
    protected Container container;
    private final List<IMMessage> items = new ArrayList<>();
    private RecyclerView messageListView;
    private MsgAdapter adapter;
    private InputPanel inputPanel;

    private final Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            onIncomingMessages(messages);
        }
    };

    private final MessageListPanelHelper.LocalMessageObserver clearObserver = account -> {
        if (account != null && account.equals(sessionId)) {
            items.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        sessionId = args.getString("account");
        sessionType = (SessionTypeEnum) args.getSerializable("type");
        customization = (SessionCustomization) args.getSerializable("customization");
        anchor = (IMMessage) args.getSerializable("anchor");
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
        MessageListPanelHelper.getInstance().registerObserver(clearObserver, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        messageListView = new RecyclerView(getActivity());
        messageListView.setTag("nim_message_list");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setStackFromEnd(true);
        messageListView.setLayoutManager(layoutManager);
        root.addView(messageListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        container = new Container(getActivity(), sessionId, sessionType, this);
        adapter = new MsgAdapter(messageListView, items, container);
        messageListView.setAdapter(adapter);
        inputPanel = new InputPanel(container, customization == null ? null : customization.actions);
        root.addView(inputPanel.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        loadMessages();
        return root;
    }

    private void loadMessages() {
        items.clear();
        // Loads history once, at most 100 messages, with no loading of older messages as the list
        // is pulled. An anchor outside those 100 leaves the list at its last message. The kit
        // loads history page by page and, for an anchor, queries the messages around it.
        items.addAll(ImClient.getDefault().queryHistoryBlock(sessionId, sessionType, HISTORY_LIMIT));
        adapter.notifyDataSetChanged();
        int position = items.size() - 1;
        if (anchor != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getUuid().equals(anchor.getUuid())) {
                    position = i;
                }
            }
        }
        if (position >= 0) {
            messageListView.scrollToPosition(position);
        }
    }

    private void onIncomingMessages(List<IMMessage> messages) {
        boolean added = false;
        for (IMMessage m : messages) {
            if (m.getSessionType() == sessionType && m.getSessionId().equals(sessionId) && !contains(m)) {
                items.add(m);
                added = true;
            }
        }
        if (added && adapter != null) {
            adapter.notifyDataSetChanged();
            messageListView.scrollToPosition(items.size() - 1);
        }
    }

    private boolean contains(IMMessage message) {
        for (IMMessage m : items) {
            if (m.getUuid().equals(message.getUuid())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
    }

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
        MessageListPanelHelper.getInstance().registerObserver(clearObserver, false);
    }

    /** Whether the message may go (a team chat refuses when the account has left the team). */
    protected boolean isAllowSendMessage(IMMessage message) {
        return true;
    }

    @Override
    public boolean sendMessage(IMMessage message) {
        if (!isAllowSendMessage(message)) {
            return false;
        }
        CustomPushContentProvider push = NimUIKit.getCustomPushContentProvider();
        if (push != null) {
            message.setPushContent(push.getPushContent(message));
            message.setPushPayload(push.getPushPayload(message));
        }
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        if (message.getSessionType() == sessionType && message.getSessionId().equals(sessionId) && !contains(message)) {
            items.add(message);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                messageListView.scrollToPosition(items.size() - 1);
            }
        }
        return true;
    }

    /** Shows the messages again (names and bubbles may have changed). */
    public void refreshMessageList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (inputPanel != null) {
            inputPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Closes the "+" panel; false when there was nothing to close. */
    public boolean onBackPressed() {
        return inputPanel != null && inputPanel.collapse();
    }
}
