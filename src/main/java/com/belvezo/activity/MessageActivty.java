/*
 * Shows a message center with two tabs: a notice list backed by a local SQLite table, and a list
 * of private-chat friends taken from the NIM SDK. loadData fetches up to 100 notices from the
 * server, stores the ones not yet saved, then reloads every stored row into the shared messages
 * list that MessageAdapter reads; it also rebuilds the friend list and the unread-chat red dot.
 * Knock (type 23) and group-join (type 30) notice rows carry buttons that post answers to the
 * server and then write a status string back to the row, and getView uses that string to decide
 * which buttons to show. A handler marks all notices read two seconds after the notice tab is
 * shown, and MessageReceiver reruns these loads when RecentSessionManager broadcasts a change.
 * Each database helper reopens the shared connection if an earlier helper closed it.
 */
package com.belvezo.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.yhq.utils.ToastUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.netease.nim.uikit.business.recent.TeamMemberAitHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.adapter.HolderListAdapter;
import com.belvezo.bean.DialogInfo;
import com.belvezo.bean.HeaderBean;
import com.belvezo.bean.im.P2pinfo;
import com.belvezo.bean.notice.JoinGroupMsg;
import com.belvezo.bean.notice.KnockData;
import com.belvezo.bean.notice.KnockMsg;
import com.belvezo.bean.notice.MessageData;
import com.belvezo.im.RecentSessionManager;
import com.belvezo.im.session.ChatLauncher;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DragPointView;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.viewHolder.P2pContactViewHolder;
import com.belvezo.widget.TitleWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:消息中心
 */
public class MessageActivty extends BaseActivity implements View.OnClickListener {

    /**
     * Shared connection opened in initData; most helpers below close it when they finish, so each
     * one checks isOpen and reopens it through dbHelper first.
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private TitleWidget titleWidget;
    private RelativeLayout contentLayout;
    private RelativeLayout emptyLayout;
    private ImageView listFlag;
    private ImageView imagesFlag;//是否有未读信息
    private RelativeLayout noticeLayout;
    private RelativeLayout dialogLayout;
    private TextView establishText;
    private TextView addText;
    private RelativeLayout goodLayout;
    private ListView messageList;//消息列表
    private ListView dialogList, activityList;//对话列表
    private ImageView dialogFlag;
    private ImageView noticeFlag;
    /**
     * Replaced as a whole by loadNotices rather than edited in place; MessageAdapter reads this
     * field on every call, so after a reassignment a notifyDataSetChanged or a new adapter is
     * enough to show the new rows.
     */
    private List<MessageData.DataBean.MsgListBean> messages = new ArrayList<>();
    private List<DialogInfo> dialogs = new ArrayList<>();
    private FriendAdapter friendAdapter;
    private LocalBroadcastManager localBroadcastManager;
    private MessageReceiver receiver;//接收通知消息
    private Boolean notifyPending = false;
    private Boolean syncing = false;
    private boolean initialized = false;
    /**
     * Main-thread handler used only for the delayed refreshMessages call; the notice-tab click and
     * the receiver clear it before posting again, and the dialog tab and onPause clear it, so the
     * pending mark-read can be cancelled.
     */
    private Handler handler = new Handler();

    /**
     * Maps a notice type code to its list title: for example 31 gives "移出群通知", 51 and 52 share one
     * title, and any code not listed, such as 99, falls through to the generic "通知".
     */
    private String getMessageTitle(int msg_type) {
        switch (msg_type) {
            //抢红包
            case 10:
                return "普通红包消息";
            case 11:
                return "群红包消息";
            case 12:
                return "答题红包消息";
            case 22:
                return "红包被抢通知";
            case 23:
                return "敲门通知";

                //加群退群
            case 30:
                return "申请入群通知";
            case 31:
                return "移出群通知";
            case 32:
                return "退群通知";
            case 33:
                return "入群通知";
            case 34:
                return "拒绝入群";

                //好友通知
            case 51:
                return "好友消费通知";
            case 52:
                return "好友消费通知";
            case 53:
                return "团购订单取消";
            default:
                return "通知";

        }
    }

    /**
     * Answers a group join request. params holds the apply, group and user ids, plus state 2 for
     * "agree" and 3 for anything else; the callers pass the literals "agree" and "reject", which
     * Java interns, so the identity comparison below matches for agree.
     */
    private void answerGroupJoin(final JoinGroupMsg msg, final String state, final MessageData.DataBean.MsgListBean item, final View v) {
        final Map<String, Object> params = new HashMap<>();
        final String groupId = msg.getGroupId();
        params.put("applyId", msg.getApplyId());
        params.put("groupId", msg.getGroupId());
        params.put("userId", msg.getUserId());
        params.put("state", state == "agree" ? 2 : 3);
        // The result is applied inside runOnUiThread, which runs the block on the main thread,
        // because it enables buttons, shows toasts and starts chats.
        ApiClient.getInstance().post("/im/group/answerJoin", params, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
            }

            @Override
            public void Success(final String data) {
                Logger.info(data);
                final KnockData result = new Gson().fromJson(data, KnockData.class);
                final HeaderBean header = result.getHeader();
                final int status = header.getStatus();

                MessageActivty.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Only status 0 counts as success; any other status leaves the tapped
                        // button enabled.
                        switch (status) {
                            case 0:
                                // Disabling the tapped button stops a second answer to the same
                                // request while the row stays on screen.
                                v.setEnabled(false);
                                if (v.getId() == R.id.btn_agree) {
                                    //同意入群
                                    Toast.makeText(MessageActivty.this.getApplication(), header.getMsg(), Toast.LENGTH_SHORT).show();
                                    // On agree the user goes straight into the team chat for
                                    // groupId and the notice list is fetched again; ignore only
                                    // fetches again.
                                    ChatLauncher.startTeamChat(MessageActivty.this.getApplication(), groupId);
                                    MessageActivty.this.loadData();
                                } else if (v.getId() == R.id.btn_ignore) {
                                    Toast.makeText(MessageActivty.this.getApplication(), header.getMsg(), Toast.LENGTH_SHORT).show();
                                    MessageActivty.this.loadData();
                                }
                                // state is the Integer 2 or 3 put above, so the row's stored
                                // status becomes "2" or "3", which getView treats as answered and
                                // renders with disabled or inactive buttons.
                                Object state = params.get("state");
                                MessageActivty.this.updateNoticeStatus(item.getId(), String.valueOf(state));
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }


    /**
     * Answers a knock record: id is the knock record id, and state is 2 for the literal "agree"
     * and 3 otherwise, the same encoding the group answer uses.
     */
    private void answerKnock(final KnockMsg msg, final String state, final MessageData.DataBean.MsgListBean item, final View v) {
        final Map<String, Object> params = new HashMap<>();
        params.put("id", msg.getKnockRecordId());
        params.put("state", state == "agree" ? 2 : 3);
        final String accId = msg.getAccid();
        ApiClient.getInstance().post("/knock/answer", params, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
            }

            @Override
            public void Success(final String data) {
                Logger.info(data);
                final KnockData result = new Gson().fromJson(data, KnockData.class);
                final HeaderBean header = result.getHeader();
                final int status = header.getStatus();

                MessageActivty.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (status) {
                            case 0:
                                // Runs only after a status 0 reply; the tapped button is disabled
                                // before any follow-up action.
                                v.setEnabled(false);
                                KnockData.DataBean data1 = result.getData();
                                // knock tells whether the server made the two users friends. When
                                // true, a greeting text is sent to accId as a P2P message and that
                                // chat opens; otherwise the server's own message is shown as a
                                // toast.
                                Boolean knock = data1.getKnock();
                                if (knock) {
                                    //同意敲门
                                    Log.e("同意敲门", data1.getAmount().toString());
                                    IMMessage message = MessageBuilder.createTextMessage(accId, SessionTypeEnum.P2P, "我们现在是好友啦,可以开始聊天啦。");
                                    NIMClient.getService(MsgService.class).sendMessage(message, false);
                                    //好友单聊
                                    ChatLauncher.startP2PChat(MessageActivty.this.getApplication(), accId);
                                } else {
                                    Toast.makeText(MessageActivty.this.getApplication(), data1.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                                Object id = params.get("id");
                                Object state = params.get("state");
                                // The answer is recorded locally as "2" or "3" in both branches,
                                // so after the next reload the row no longer offers the agree and
                                // ignore buttons.
                                MessageActivty.this.updateNoticeStatus(item.getId(), String.valueOf(state));
                                break;
                            default:
                                if (status == 1) {
                                    MessageActivty.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the server to turn off join validation for groupId, sending a fixed time value of 30.
     * On success the stored status "30" is what getView checks to show the group row as already
     * handled.
     */
    private void closeGroupValidate(final String groupId, final MessageData.DataBean.MsgListBean item, final View v) {
        final Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("time", 30);
        ApiClient.getInstance().post("/im/group/closeValidate", params, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
            }

            @Override
            public void Success(final String data) {
                Logger.info(data);
                final KnockData result = new Gson().fromJson(data, KnockData.class);
                final HeaderBean header = result.getHeader();
                final int status = header.getStatus();

                MessageActivty.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        switch (status) {
                            case 0:
                                v.setEnabled(false);
                                // The status write is tied to the agree_30 button, the only caller
                                // of this method in getView.
                                if (v.getId() == R.id.agree_30) {
                                    //免认证30
                                    Toast.makeText(MessageActivty.this.getApplication(), header.getMsg(), Toast.LENGTH_SHORT).show();
                                    Object state = params.get("state");
                                    MessageActivty.this.updateNoticeStatus(item.getId(),"30");
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }


    /**
     * Writes a new status string to the notice row with the given id, then closes the connection;
     * if no row has that id nothing changes, and it still returns true.
     */
    private boolean updateNoticeStatus(String id, String status) {
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        database.update("hongliao_notices", cv, "id=?", new String[]{String.valueOf(id)});
        database.close();
        return true;
    }

    //把信息保存到本地数据库,以及把内容添加到表格
    private boolean saveNotices(List<MessageData.DataBean.MsgListBean> msgList) {
        // Inserts each server notice whose id is not already in the table. Ids already stored are
        // skipped, so fetching the same 100 notices again keeps their answered status and read
        // flag.
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }

        for (int i = 0; i < msgList.size(); i++) {
            MessageData.DataBean.MsgListBean msgItem = msgList.get(i);
            if (isNoticeSaved(msgItem.getId())) {
                continue;
            }
            ContentValues cv = new ContentValues();
            cv.put("id", msgItem.getId());
            cv.put("message_type", msgItem.getMessageType());
            cv.put("content", msgItem.getContent());
            cv.put("params", msgItem.getParams());
            // New rows start unanswered ("0") and unread (1); time is the server's creation
            // timestamp in seconds, which getView multiplies by 1000 for display.
            cv.put("status", "0");
            cv.put("unread", 1);
            cv.put("time", msgItem.getCreateTimestamp());
            // Runs the same create-if-absent statement as DatabaseHelper.onCreate before every
            // insert; when the table exists it has no effect.
            database.execSQL("create table if not exists hongliao_notices (id varchar primary key,message_type integer, content varchar, params varchar, status varchar, unread integer,time integer)");
            database.insert("hongliao_notices", null, cv);
        }
        // isNoticeSaved leaves the connection open during the loop, and it is closed only here
        // after the last insert.
        database.close();
        return true;
    }

    /**
     * Order matters: rows are marked read first, so the reload below brings every item back with
     * unread 0 and getView swaps each red point for a gray one. The manager's unread-notice state
     * is then cleared, and the list flag is hidden on the main thread.
     */
    private void refreshMessages() {
        markAllRead();//1.把表内容全部设为已读信息
        messages = loadNotices();//2.加载通知栏内容,返回一个list对象
        RecentSessionManager.clearUnreadNotice();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MessageAdapter) MessageActivty.this.messageList.getAdapter()).notifyDataSetChanged();
                listFlag.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only redraws; the rows must already have been set by loadFriends.
     */
    private void refreshFriends() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                friendAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the dialog-tab dot when any recent P2P contact has unread messages. The loop breaks on
     * the first one found, so a later contact cannot hide it again: unread counts 0 then 3 give
     * hidden then visible. With no contacts the dot keeps its previous state.
     */
    private void updateRedDot() {
        List<RecentContact> contacts = RecentSessionManager.getRecentContacts(SessionTypeEnum.P2P);
        NIMClient.getService(TeamService.class).queryTeamListBlock();
        for (RecentContact recentContact : contacts) {
            if (recentContact.getUnreadCount() > 0) {
                imagesFlag.setVisibility(View.VISIBLE);
                break;
            } else {
                imagesFlag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one row per friend account that UserService returns info for, and fills the chat
     * details from the first recent P2P contact whose id equals the account; friends without a
     * recent chat keep whatever P2pinfo holds by default.
     */
    private void loadFriends() {
        List<RecentContact> contacts = RecentSessionManager.getRecentContacts(SessionTypeEnum.P2P);
        FriendService friendService = NIMClient.getService(FriendService.class);
        List<String> friendIds = friendService.getFriendAccounts();
        List<P2pinfo> friends = new ArrayList();
        UserService userService = NIMClient.getService(UserService.class);
        List<NimUserInfo> usersInfo = userService.getUserInfoList(friendIds);
        // When getUserInfoList returns null, the list set on the adapter below is empty.
        if (usersInfo != null) {
            for (NimUserInfo info : usersInfo) {
                P2pinfo p2pinfo = new P2pinfo();
                p2pinfo.setName(info.getName());
                p2pinfo.setId(info.getAccount());
                p2pinfo.setExtServer(info.getAvatar());
                for (RecentContact recentContact : contacts) {
                    if (recentContact.getContactId().equals(info.getAccount())) {
                        p2pinfo.setUnreadCount(recentContact.getUnreadCount());
                        p2pinfo.setTime(recentContact.getTime());
                        p2pinfo.setFromNickname(recentContact.getFromNick());
                        p2pinfo.setContent(recentContact.getContent());
                        p2pinfo.setHasAit(TeamMemberAitHelper.hasAitExtension(recentContact));
                        p2pinfo.setRecentContact(recentContact);
                        break;
                    }
                }
                friends.add(p2pinfo);
            }
        }
        // Sorts newest first by last message time. Long.compare takes the arguments swapped, so of
        // times 500 and 900 the 900 row comes first.
        Collections.sort(friends, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                final P2pinfo p2p1 = (P2pinfo) o1;
                final P2pinfo p2p2 = (P2pinfo) o2;
                return compareByTime(p2p1, p2p2);
            }

            public int compareByTime(P2pinfo p1, P2pinfo p2) {
                return Long.compare(p2.getTime(), p1.getTime());
            }
        });
        friendAdapter.setItems(friends);
    }

    /**
     * Clears the unread flag on every row where it is nonzero, so loadNotices then reports 0 for
     * those rows.
     */
    private boolean markAllRead() {
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        ContentValues cv = new ContentValues();
        cv.put("unread", 0);
        database.update("hongliao_notices", cv, "unread<>0", new String[]{});
        database.close();
        return true;
    }

    /**
     * Reads all stored notices, newest first by time, into new beans; an empty table gives an
     * empty list. The cursor and the connection are closed before the list is returned.
     */
    private List<MessageData.DataBean.MsgListBean> loadNotices() {
        //加载一个连接
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        List<MessageData.DataBean.MsgListBean> notices = new ArrayList<>();
        Cursor cursor = database.query(true, "hongliao_notices", null, null, null, null, null, "time desc", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                // time is read with getInt, matching the seconds value that saveNotices stored.
                int messageTime = cursor.getInt(cursor.getColumnIndex("time"));
                int message_type = cursor.getInt(cursor.getColumnIndex("message_type"));
                String params = cursor.getString(cursor.getColumnIndex("params"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                int unread = cursor.getInt(cursor.getColumnIndex("unread"));
                //放入一个bean
                MessageData.DataBean.MsgListBean msgItem = new MessageData.DataBean.MsgListBean();
                msgItem.setId(id);
                msgItem.setContent(content);
                msgItem.setCreateTimestamp(messageTime);
                msgItem.setStatus(status);
                msgItem.setUnread(unread);
                msgItem.setMessageType(message_type);
                msgItem.setParams(params);
                notices.add(msgItem);
                //加载下一个item
                cursor.moveToNext();
            }
        }
        cursor.close();
        //关闭连接
        database.close();
        return notices;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_layout;
    }

    /**
     * Returns true when a row with this id exists. Unlike the other helpers it leaves the
     * connection open, which saveNotices needs while it loops and inserts.
     */
    public Boolean isNoticeSaved(String id) {
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        String[] params = {String.valueOf("" + id)};
        Cursor cursor = database.query("hongliao_notices", null, "id = ?", params, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * Creates the helper and opens the connection that the other database methods reuse or reopen.
     */
    @Override
    protected void initData() {
        dbHelper = new DatabaseHelper(getApplication());
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Registers MessageReceiver for RecentSessionManager's change action (onDestroy unregisters
     * it), binds the views, and starts on the notice tab.
     */
    @Override
    protected void initView() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplication());
        IntentFilter filter = new IntentFilter(RecentSessionManager.RECENT_CONTACT_CHANGED_ACTION);
        receiver = new MessageActivty.MessageReceiver();
        localBroadcastManager.registerReceiver(receiver, filter);

        friendAdapter = new MessageActivty.FriendAdapter(getApplication(), P2pContactViewHolder.class);
        titleWidget = findViewById(R.id.tilte);
        contentLayout = findViewById(R.id.rl_layout);
        emptyLayout = findViewById(R.id.rl_out);
        listFlag = (ImageView) findViewById(R.id.im_lish);
        // The notice-tab flag starts visible only while RecentSessionManager has unread notices
        // enabled; refreshMessages hides it.
        listFlag.setVisibility(RecentSessionManager.isUnreadNoticeEnabled() ? View.VISIBLE : View.GONE);
        imagesFlag = (ImageView) findViewById(R.id.im_images);
        noticeLayout = (RelativeLayout) findViewById(R.id.rl_layout_tongzhi);
        dialogLayout = (RelativeLayout) findViewById(R.id.rl_layout_duihua);
        establishText = (TextView) findViewById(R.id.tv_establish);
        addText = findViewById(R.id.tv_add);
        goodLayout = findViewById(R.id.rl_duihua_good);
        messageList = findViewById(R.id.lv_list_mess);
        // Until loadData replaces messages, this adapter shows the initial empty list.
        messageList.setAdapter(new MessageActivty.MessageAdapter());
        dialogList = (ListView) findViewById(R.id.dialog_list);
        dialogFlag = (ImageView) findViewById(R.id.dialog_flag);
        noticeFlag = (ImageView) findViewById(R.id.notice_flag);
        activityList = (ListView) findViewById(R.id.activty_list);
        messageList.setVisibility(View.VISIBLE);
        dialogList.setVisibility(View.GONE);
        dialogFlag.setVisibility(View.GONE);
        noticeFlag.setVisibility(View.VISIBLE);
        activityList.setVisibility(View.GONE);
        establishText.setTextColor(getResources().getColor(R.color.black));
        addText.setTextColor(getResources().getColor(R.color.what));

        // Two seconds after opening, all notices are marked read; switching to the dialog tab or
        // pausing before then cancels this, so unread rows keep their red point.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMessages();
            }
        }, 2000);
        // Notice tab: shows the notice list, restarts the two-second mark-read timer only when
        // unread notices are enabled, and fetches notices again.
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageList.setVisibility(View.VISIBLE);
                dialogList.setVisibility(View.GONE);
                dialogFlag.setVisibility(View.GONE);
                noticeFlag.setVisibility(View.VISIBLE);
                activityList.setVisibility(View.GONE);
                goodLayout.setVisibility(View.GONE);
                establishText.setTextColor(getResources().getColor(R.color.black));
                establishText.setTextSize(18f);
                addText.setTextSize(18f);
                addText.setTextColor(getResources().getColor(R.color.what));
                if (RecentSessionManager.isUnreadNoticeEnabled()) {
                    //两秒后清空未读提示
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshMessages();
                        }
                    }, 2000);
                }
                contentLayout.setVisibility(View.GONE);
                loadData();
            }
        });
        // Dialog tab: shows the friend list and cancels any pending mark-read, so notices stay
        // unread.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageList.setVisibility(View.GONE);
                dialogList.setVisibility(View.VISIBLE);
                dialogFlag.setVisibility(View.VISIBLE);
                noticeFlag.setVisibility(View.GONE);
                activityList.setVisibility(View.GONE);
                handler.removeCallbacksAndMessages(null);
                contentLayout.setVisibility(View.GONE);
                establishText.setTextColor(getResources().getColor(R.color.what));
                addText.setTextColor(getResources().getColor(R.color.black));
                addText.setTextSize(18f);
                establishText.setTextSize(18f);
                // The friend adapter is attached only when this tab is opened, and it shows
                // whatever loadFriends last set.
                dialogList.setAdapter(friendAdapter);
            }
        });
    }

    /**
     * Fetches notices from the server, then rebuilds the friend list, red dot and friend view
     * right away, without waiting for the response.
     */
    @Override
    protected void loadData() {
        titleWidget.setTitle("消息中心");
        titleWidget.setBackVisible(true);
        Map<String, Object> params = new HashMap<>();
        // Asks for at most 100 notices per call; notices already stored are kept, so the table can
        // grow past 100 rows.
        params.put("pageSize", 100);
        ApiClient.getInstance().post("/usermsg/getmsg/", params, true, new RequestCallback2() {
            @Override
            public void Fail(final String error) {
                // A failed request falls back to the notices already stored, and a new adapter is
                // set so the ListView binds its rows again.
                messages = loadNotices();
                MessageActivty.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageActivty.this.messageList.setAdapter(new MessageActivty.MessageAdapter());
                        Logger.error(error);
                    }
                });
            }

            @Override
            public void Success(final String data) {
                MessageActivty.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(data);
                        Log.e("最新消息", data);
                        MessageData result = new Gson().fromJson(data, MessageData.class);
                        MessageData.HeaderBean header = result.getHeader();
                        int status = header.getStatus();

                        // Status 0 saves new notices and reloads from the table; status 1 reloads
                        // the stored notices without saving; any other status leaves the list as
                        // it was.
                        switch (status) {
                            case 0:
                                MessageData.DataBean dataBean = result.getData();
                                List<MessageData.DataBean.MsgListBean> msgList = dataBean.getMsgList();
                                MessageActivty.this.messageList.setAdapter(new MessageActivty.MessageAdapter());
                                // An empty server list shows the empty layout, but the reload
                                // below still lists any notices stored earlier, and getView hides
                                // the layout again when rows exist.
                                if (msgList.size() > 0) {
                                    Boolean resultA = saveNotices(msgList);
                                    emptyLayout.setVisibility(View.GONE);
                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                                //刷新加载消息
                                messages = loadNotices();
                                ((MessageAdapter) MessageActivty.this.messageList.getAdapter()).notifyDataSetChanged();
                                break;
                            default:
                                if (status == 1) {
                                    messages = loadNotices();
                                    MessageActivty.this.messageList.setAdapter(new MessageActivty.MessageAdapter());
                                }

                                break;
                        }
                    }
                });
            }
        });


        // These run straight away on the calling thread, before the server response arrives.
        loadFriends();
        updateRedDot();
        refreshFriends();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Unregisters the receiver that initView registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(receiver);
    }


    /**
     * Cancels any pending mark-read, so notices shown just before pausing stay unread.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens hongliao.db at schema version 2 and defines the notices table.
     */
    class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            this(context, "hongliao.db", null, 2);
        }

        private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                               int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists hongliao_notices (id varchar primary key,message_type integer, content varchar, params varchar, status varchar, unread integer,time integer)");
        }

        /**
         * Only version 1 databases are changed: they gain the unread column with default 1, so
         * notices stored before the upgrade show as unread. Other old versions are left as they
         * are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            switch (oldVersion) {
                case 1:
                    db.execSQL("ALTER TABLE hongliao_notices ADD COLUMN unread integer default 1");
                    break;
                default:
                    break;
            }
        }
    }

    /*
   内部类
    */
    class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the activity's messages field on every call, so it reflects the last list
            // assigned there.
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the tag holding the ViewHolder. The visibility of all six
         * buttons and the enabled state of the three active ones are reset below, so a previous
         * notice's button state does not carry over.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MessageActivty.ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(getApplication(), R.layout.item_mess, null);
                viewHolder = new MessageActivty.ViewHolder();
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.im_image);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.notice_name);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.notice_content);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.notice_time);
                viewHolder.messageLayout = (ConstraintLayout) convertView.findViewById(R.id.ly_message);
                viewHolder.layout7 = (ConstraintLayout) convertView.findViewById(R.id.constraintLayout7);
                viewHolder.layout6 = (ConstraintLayout) convertView.findViewById(R.id.constraintLayout6);
                viewHolder.agreeButton = (Button) convertView.findViewById(R.id.btn_agree);
                viewHolder.agreesButton = (Button) convertView.findViewById(R.id.btn_agrees);
                viewHolder.ignoreButton = (Button) convertView.findViewById(R.id.btn_ignore);
                viewHolder.ignoresButton = (Button) convertView.findViewById(R.id.btn_ignores);
                viewHolder.agree30Button = (Button) convertView.findViewById(R.id.agree_30);
                viewHolder.agrees30Button = (Button) convertView.findViewById(R.id.agrees_30);
                viewHolder.redPoint = convertView.findViewById(R.id.red_point);
                viewHolder.grayPoint = convertView.findViewById(R.id.gray_point);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MessageActivty.ViewHolder) convertView.getTag();
            }
            final MessageData.DataBean.MsgListBean item = messages.get(position);
            //格式化时间
            long time = item.getCreateTimestamp() * 1000L;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
            Date date = new Date(time);
            String format = sdf.format(date);

            //赋值
            viewHolder.contentText.setText("" + item.getContent());

            viewHolder.timeText.setText(format);
            final int messageType = item.getMessageType();
            viewHolder.nameText.setText(getMessageTitle(messageType));

            // unread 0 shows the gray point; any other value shows the red one.
            if (item.getUnread() == 0) {
                viewHolder.redPoint.setVisibility(View.GONE);
                viewHolder.grayPoint.setVisibility(View.VISIBLE);
            } else {
                viewHolder.redPoint.setVisibility(View.VISIBLE);
                viewHolder.grayPoint.setVisibility(View.GONE);
            }

            //如果账户里没有消息，没有有消息列表图片
            if (messages.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            // The friend-tab empty hint stays hidden while notice rows are bound.
            goodLayout.setVisibility(View.GONE);

            // A null status is treated as "0" (unanswered) so the string checks below never see
            // null; only the in-memory item changes.
            if (item.getStatus() == null) {
                item.setStatus("0");
            }
            // Default state: the inactive twins (agrees, ignores, agrees_30) are visible and the
            // active buttons hidden and enabled. Only types 23 and 30 swap them.
            viewHolder.agreeButton.setVisibility(View.GONE);
            viewHolder.agreesButton.setVisibility(View.VISIBLE);
            viewHolder.ignoreButton.setVisibility(View.GONE);
            viewHolder.ignoresButton.setVisibility(View.VISIBLE);
            viewHolder.agree30Button.setVisibility(View.GONE);
            viewHolder.agrees30Button.setVisibility(View.VISIBLE);
            viewHolder.agreeButton.setEnabled(true);
            viewHolder.ignoreButton.setEnabled(true);
            viewHolder.agree30Button.setEnabled(true);
            // Type 23 knock notices: status "0" or "1" means unanswered, so params is parsed as a
            // KnockMsg and agree and ignore are wired to answerKnock. Any other status returns
            // early with the default buttons and no row click listener.
            if (messageType == 23) {
                //加好友通知
                if (!item.getStatus().equals("0") && !item.getStatus().equals("1")) {
                    //隐藏掉2个button 同意和忽略
                    viewHolder.layout6.setOnClickListener(null);
                    return convertView;
                }
                // 显示2个Button
                final KnockMsg knockMsg = new Gson().fromJson(item.getParams(), KnockMsg.class);
                viewHolder.layout7.setVisibility(View.VISIBLE);
                viewHolder.agreeButton.setVisibility(View.VISIBLE);
                viewHolder.agreesButton.setVisibility(View.GONE);
                viewHolder.ignoreButton.setVisibility(View.VISIBLE);
                viewHolder.ignoresButton.setVisibility(View.GONE);
                viewHolder.agree30Button.setVisibility(View.VISIBLE);
                viewHolder.agrees30Button.setVisibility(View.GONE);
                if (!item.getStatus().equals("0") && !item.getStatus().equals("1")) {
                    //禁用按钮
                    viewHolder.agreeButton.setEnabled(false);
                    viewHolder.ignoreButton.setEnabled(false);
                    viewHolder.agree30Button.setEnabled(false);
                    return convertView;
                }
                viewHolder.ignoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageActivty.this.answerKnock(knockMsg, "reject", item, v);
                    }
                });
                viewHolder.agreeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageActivty.this.answerKnock(knockMsg, "agree", item, v);
                    }
                });
            } else if (messageType == 30) {
                //加群通知
                viewHolder.layout7.setVisibility(View.VISIBLE);
                // Type 30 join requests: agree and ignore post through answerGroupJoin and
                // agree_30 through closeGroupValidate, all using the JoinGroupMsg parsed from
                // params. Listeners are set whatever the status; the checks below only change
                // which buttons show.
                viewHolder.agreeButton.setVisibility(View.VISIBLE);
                viewHolder.agreesButton.setVisibility(View.GONE);
                viewHolder.ignoreButton.setVisibility(View.VISIBLE);
                viewHolder.ignoresButton.setVisibility(View.GONE);
                viewHolder.agree30Button.setVisibility(View.VISIBLE);
                viewHolder.agrees30Button.setVisibility(View.GONE);
                final JoinGroupMsg joinMsg = new Gson().fromJson(item.getParams(), JoinGroupMsg.class);
                viewHolder.ignoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageActivty.this.answerGroupJoin(joinMsg, "reject", item, v);
                    }
                });
                viewHolder.agreeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageActivty.this.answerGroupJoin(joinMsg, "agree", item, v);
                    }
                });

                //免认证
                viewHolder.agree30Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageActivty.this.closeGroupValidate(joinMsg.getGroupId(), item, v);
                    }
                });

                //已免认证时禁用按钮
                if (item.getStatus().equals("30")) {
                    // Status "30" (validation closed) shows only the inactive buttons. Any status
                    // other than "0" and "1", such as "2" or "3" from an answer, disables agree
                    // and ignore and likewise shows only the inactive buttons.
                    viewHolder.agree30Button.setEnabled(false);

                    viewHolder.agreeButton.setVisibility(View.GONE);
                    viewHolder.agreesButton.setVisibility(View.VISIBLE);
                    viewHolder.ignoreButton.setVisibility(View.GONE);
                    viewHolder.ignoresButton.setVisibility(View.VISIBLE);

                    viewHolder.agree30Button.setVisibility(View.GONE);
                    viewHolder.agrees30Button.setVisibility(View.VISIBLE);
                } else if (!item.getStatus().equals("0") && !item.getStatus().equals("1")) {
                    //禁用
                    viewHolder.agreeButton.setEnabled(false);
                    viewHolder.ignoreButton.setEnabled(false);

                    viewHolder.agreeButton.setVisibility(View.GONE);
                    viewHolder.agreesButton.setVisibility(View.VISIBLE);
                    viewHolder.ignoreButton.setVisibility(View.GONE);
                    viewHolder.ignoresButton.setVisibility(View.VISIBLE);

                    viewHolder.agree30Button.setVisibility(View.GONE);
                    viewHolder.agrees30Button.setVisibility(View.VISIBLE);
                }
            }
            // Row tap by type: 10 and 22 open HomeActivity with the notice's accId when it is not
            // blank, 33 opens the team chat for the group id in params, 32 shows a toast, and
            // other types do nothing.
            viewHolder.layout6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (messageType) {
                        case 10:
                            if (item.getAccId() != null && !"".equals(item.getAccId().trim())) {
                                Intent intent = new Intent(getApplication(), HomeActivity.class);
                                intent.putExtra("accId", item.getAccId() + "");
                                startActivity(intent);
                            } else {
                                Log.e("用户id是", "用户id是为空");
                            }
                            break;
                        case 33:
                            //进入群聊
                            String params = item.getParams();
                            // params is parsed again on each tap; a missing or blank group id is
                            // logged and no chat opens.
                            String groupId = new Gson().fromJson(params, JoinGroupMsg.class).getGroupId();
                            Log.e("群groupId是", "" + groupId);
                            if (groupId != null && !"".equals(groupId.trim())) {
                                ChatLauncher.startTeamChat(getApplication(), groupId + "");
                            } else {
                                Log.e("用户groupId是", "用户groupId是为空");
                            }
                            break;
                        case 32:
                            MessageActivty.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(getApplication(), "您已退出该群聊啦!");
                                }
                            });
                            break;
                        case 22:
                            if (item.getAccId() != null && !"".equals(item.getAccId().trim())) {
                                Intent intent = new Intent(getApplication(), HomeActivity.class);
                                intent.putExtra("accId", item.getAccId() + "");
                                startActivity(intent);
                            } else {
                                Log.e("用户id是", "用户id是为空");
                            }
                            break;
                    }

                }
            });
            return convertView;
        }
    }

    /**
     * Holds the child views of one item_mess row; it is stored in the row's tag.
     */
    static class ViewHolder {
        public ImageView avatar;
        public TextView nameText;
        public TextView contentText;
        public TextView timeText;
        public ConstraintLayout messageLayout;
        private ConstraintLayout layout7;
        private ConstraintLayout layout6;
        public Button agreeButton;
        public Button agreesButton;
        public Button ignoreButton;
        public Button ignoresButton;
        public Button agree30Button;
        public Button agrees30Button;
        private View redPoint;
        private View grayPoint;
    }

    /**
     * Binds P2pinfo rows to item_friend views for the dialog tab; loadFriends supplies the rows
     * through setItems.
     */
    class FriendAdapter extends HolderListAdapter<P2pinfo, P2pContactViewHolder> {
        public FriendAdapter(Context context, Class<P2pContactViewHolder> holderClass) {
            super(context, holderClass);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_friend;
        }

        @Override
        protected void initHolder(View view, P2pContactViewHolder holder) {
            holder.friends = (RelativeLayout) view.findViewById(R.id.friends);
            holder.friend_img = (ImageView) view.findViewById(R.id.friend_image);
            holder.friend_name = (TextView) view.findViewById(R.id.friend_name);
            holder.dialog_time = (TextView) view.findViewById(R.id.dialog_time);
            holder.dialog_recent = (TextView) view.findViewById(R.id.dialog_recent);

            holder.seal_num = (DragPointView) view.findViewById(R.id.seal_num);
            holder.divider = view.findViewById(R.id.divider);
        }

        @Override
        protected void bindItem(P2pContactViewHolder holder, int position, final P2pinfo info) {
            // The notice empty layout is always hidden here; the friend empty hint shows only when
            // items is empty.
            if (items.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                goodLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                goodLayout.setVisibility(View.VISIBLE);
            }
            //赋值
            String content = info.getContent();
            if (content == null) {
                holder.dialog_recent.setText("系统：没有新消息啦!");
            } else {
                holder.dialog_recent.setText(info.getContent());
            }
            holder.friend_name.setText(info.getName());

            // A friend with no last message has no time shown; otherwise only hours, minutes and
            // seconds of the millisecond time are shown, without the date.
            if (content == null) {
                holder.dialog_time.setVisibility(View.GONE);
            } else {
                holder.dialog_time.setVisibility(View.VISIBLE);
                SimpleDateFormat sdf = new SimpleDateFormat(" HH:mm:ss");
                Long aLong = new Long(info.getTime());
                String time = sdf.format(new Date(aLong));
                holder.dialog_time.setText(time);
            }

            Glide.with(MessageActivty.this.getApplication()).load(info.getExtServer()).into(holder.friend_img);
            // The unread count below sets the final badge state whatever hasRed returned: above 0
            // it shows the count, capped as "99+" above 99, so 7 shows "7" and 120 shows "99+"; at
            // 0 the badge is hidden.
            holder.seal_num.setVisibility(info.hasRed() ? View.VISIBLE : View.GONE);
            if (info.getUnreadCount() > 0) {
                holder.seal_num.setVisibility(View.VISIBLE);
                holder.seal_num.setText(info.getUnreadCount() > 99 ? "99+" : String.valueOf(info.getUnreadCount()));
            } else {
                holder.seal_num.setVisibility(View.GONE);
            }
            holder.friends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatLauncher.startP2PChat(context, info.getId());
                }
            });
            // Hides the divider under the last row only.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles RecentSessionManager's change broadcast; the int type extra, 0 when absent, goes to
     * the manager's flag checks to decide what to reload.
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("type", 0);
            // P2P changes rebuild the friend list, redraw it and recompute the dialog-tab dot.
            if (RecentSessionManager.hasP2pFlag(flag)) {
                loadFriends();
                refreshFriends();
                updateRedDot();
            }
            // Notice changes fetch the notices again. When the notice list is the visible tab and
            // unread notices are enabled, the two-second mark-read timer is restarted.
            if (RecentSessionManager.hasUnreadNoticeFlag(flag)) {
                loadData();
                //当前页面没被覆盖时，表示正在通知页面
                if (messageList.getVisibility() == View.VISIBLE) {
                    if (RecentSessionManager.isUnreadNoticeEnabled()) {
                        //两秒后清空未读提示
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshMessages();
                            }
                        }, 2000);
                    }
                }
                // Redraws the current adapter at once and syncs the notice-tab flag with the
                // manager's unread state; the fetch above updates the list later in its own
                // callback.
                MessageActivty.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MessageActivty.MessageAdapter) messageList.getAdapter()).notifyDataSetChanged();
                        listFlag.setVisibility(RecentSessionManager.isUnreadNoticeEnabled() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }
    }

}
