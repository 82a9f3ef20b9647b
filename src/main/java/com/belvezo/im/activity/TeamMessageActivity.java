/*
 * Team chat screen built on the UI kit's BaseMessageActivity. start launches it with the team
 * account, customization, an optional anchor message and an optional class to return to. onCreate
 * registers team, member, contact and incoming-message observers, and onDestroy unregisters the
 * same instances. Every onResume reloads the team, from the local provider or else the server, and
 * the group's flags from /im/group/getGroupInfo. updateTeam passes the team to the fragment,
 * title, stored member count, invalid-team tip and album view. The fragment built in fragment() is
 * kept in messageFragment, which updateTeam and all observers use.
 */
package com.belvezo.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver;
import com.netease.nim.uikit.api.model.team.TeamMemberDataChangedObserver;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.session.activity.BaseMessageActivity;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.fragment.TeamMessageFragment;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.belvezo.R;
import com.belvezo.activity.RedActivity;
import com.belvezo.activity.WeixinActivity;
import com.belvezo.bean.im.GroupMangeDto;
import com.belvezo.im.customView.PopAlbumView;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.SoftKeyboardAdjuster;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamMessageActivity extends BaseMessageActivity {
    private Team team;

    private View inviteTipView;
    private TextView invalidTeamText;
    private Button weixinButton;
    private ImageView redImage;
    private TextView titleView;
    private RelativeLayout goodLayout;
    private TeamMessageFragment messageFragment;

    private PopAlbumView albumView;

    private Observer<List<IMMessage>> messageObserver;

    private Class<? extends Activity> backToClass;

    /**
     * The anchor extra is added only when an anchor is given. SINGLE_TOP with CLEAR_TOP reuses an
     * existing instance of this screen and removes the activities above it instead of stacking a
     * new copy. From a context that is not an Activity (the application) it starts in a new task.
     */
    public static void start(Context context, String contactId, SessionCustomization customization, Class<? extends Activity> backToClass, IMMessage anchor) {
        Intent intent = new Intent();
        intent.putExtra("account", contactId);
        intent.putExtra("customization", customization);
        intent.putExtra("backToClass", backToClass);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, TeamMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }



    /**
     * ***************************************** Life Cycle *****************************************
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        SoftKeyboardAdjuster.attach(this);

        // Null when the caller gave no class; back then does only the default behaviour.
        backToClass = (Class<? extends Activity>) getIntent().getSerializableExtra("backToClass");

        initViews();
        registerObservers(true);

        // 新消息监听
        messageObserver = new Observer<List<IMMessage>>() {
            @Override
            public void onEvent(List<IMMessage> imMessages) {
            }
        };
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same observer instances that onCreate registered, so that callbacks stop
        // reaching this activity after it is destroyed.
        registerObservers(false);

        // 新消息监听
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen refreshes the title, member count
        // and the red-packet and market entries.
        loadTeam();
        loadGroupInfo(sessionId);
    }


    @Override
    protected int getContentViewId() {
        return R.layout.nim_team_message_activity;
    }

    @Override
    protected void initToolBar() {
        ToolBarOptions options = new NimToolBarOptions();
        // The toolbar title stays empty because titleView shows the team name and member count.
        options.titleString = "";
        options.isNeedNavigate = true;
        options.navigateId = R.mipmap.message_back;
        setToolBar(R.id.toolbar, options);

    }

    @Override
    protected MessageFragment fragment() {
        // The launching intent's extras become the fragment arguments, with "type" set to Team.
        Bundle arguments = getIntent().getExtras();
        arguments.putSerializable("type", SessionTypeEnum.Team);
        // Stored in a field because updateTeam and the observers call into it, so they depend on
        // this method having run first.
        messageFragment = new TeamMessageFragment();
        messageFragment.setArguments(arguments);
        messageFragment.setContainerId(R.id.message_fragment_container);
        return messageFragment;
    }

    protected void initViews() {
        redImage = findViewById(R.id.to_red);
        weixinButton= findView(R.id.bt_weixin);
        goodLayout =findView(R.id.rl_wx_good);
        inviteTipView = findView(R.id.invalid_team_tip);
        invalidTeamText = findView(R.id.invalid_team_text);
        titleView = findView(R.id.team_chat_title);
        albumView = findView(R.id.album);
        

        weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons pass the session id under "groupid" inside a bundle stored as the
                // "red" extra, and differ only in the target screen.
                Bundle redgroup = new Bundle();
                redgroup.putString("groupid",sessionId);
                Intent intent = new Intent(getApplication(), WeixinActivity.class);

                intent.putExtra("red",redgroup);
                startActivity(intent);
            }
        });

        redImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle redgroup = new Bundle();
                redgroup.putString("groupid",sessionId);
                Intent intent = new Intent(getApplication(), RedActivity.class);

                intent.putExtra("red",redgroup);
                startActivity(intent);
            }
        });


    }

    private void updateTeam(Team newTeam) {
        // A null team is ignored, so the screen keeps showing the previous team.
        if (newTeam == null) {
            return;
        }

        team = newTeam;
        messageFragment.setTeam(team);


        String nameStr;
        if (team == null){
            nameStr = sessionId;
        }
        else if(team.getName().length() > 8) {
            nameStr = team.getName().substring(0, 8)+"..." ;
        }
        else{
            nameStr =team.getName()  ;
        }


        titleView.setText( nameStr + "("+team.getMemberCount() +"人)");

        // The member count is stored as a string in the "Count" preferences under the key "Count";
        // commit writes it synchronously.
        getSharedPreferences("Count",Context.MODE_PRIVATE).edit().putString("Count",team.getMemberCount()+"").commit();

        setTitle("");

        // The tip text depends on the team type, and the tip is shown only when isMyTeam is false.
        invalidTeamText.setText(team.getType() == TeamTypeEnum.Normal ? R.string.normal_team_invalid_tip : R.string.team_invalid_tip);
        inviteTipView.setVisibility(team.isMyTeam() ? View.GONE : View.VISIBLE);

        albumView.loadGroupInfo(sessionId,team.getCreator());


    }

    /**
     * Header status 0 is required before the ext flags are read. This method only ever makes the
     * market layout and red image visible, so an entry shown once stays shown on later resumes
     * even if the flag is cleared. Fail does nothing.
     */
    public void loadGroupInfo(String sessionId) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", sessionId);
        ApiClient.getInstance().post("/im/group/getGroupInfo", params, true, new RequestCallback2() {
            @Override
            public void Success(final String response) {
                TeamMessageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(response);
                        GroupMangeDto groupMangeDto = JsonUtils.fromJson(response, GroupMangeDto.class);
                        GroupMangeDto.Data data = groupMangeDto.getData();
                        if (groupMangeDto.getHeader().getStatus() == 0){
                            GroupMangeDto.Data.ExtBean ext = data.getExt();
                            if (ext.isWxTeamMarket()){
                                goodLayout.setVisibility(View.VISIBLE);
                            }
                            if (ext.isShopRed()){
                                redImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }

            @Override
            public void Fail(String error) {

            }
        });

    }


    /**
     * ****************************************  数据加载、同步监听 ****************************************
     */

    private void registerObservers(boolean register) {
        // 注册群信息、群成员变化
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamObserver, register);
        NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(teamMemberObserver, register);
        NimUIKit.getContactChangedObservable().registerObserver(contactObserver, register);
    }

    /**
     * 注册群资料、群成员监听回调
     */
    TeamMemberDataChangedObserver teamMemberObserver = new TeamMemberDataChangedObserver() {

        // Member changes only refresh the fragment's message list; removals are ignored.
        @Override
        public void onUpdateTeamMember(List<TeamMember> members) {
            messageFragment.refreshMessageList();
        }

        @Override
        public void onRemoveTeamMember(List<TeamMember> member) {
        }
    };

    /**
     * 注册好友关系、群组资料等回调
     */
    ContactChangedObserver contactObserver = new ContactChangedObserver() {

        // Every friend or blacklist change refreshes the fragment's message list.
        @Override
        public void onAddedOrUpdatedFriends(List<String> accounts) {
            messageFragment.refreshMessageList();
        }

        @Override
        public void onDeletedFriends(List<String> accounts) {
            messageFragment.refreshMessageList();
        }

        @Override
        public void onAddUserToBlackList(List<String> account) {
            messageFragment.refreshMessageList();
        }

        @Override
        public void onRemoveUserFromBlackList(List<String> account) {
            messageFragment.refreshMessageList();
        }
    };

    TeamDataChangedObserver teamObserver = new TeamDataChangedObserver() {
        @Override
        public void onUpdateTeams(List<Team> teams) {
            // team is null until loadTeam succeeds, so updates that arrive earlier are ignored.
            if (team == null) {
                return;
            }

            // Only the first team in the batch whose id matches the current team is applied.
            for (Team t : teams) {
                if (t.getId().equals(team.getId())) {
                    updateTeam(t);
                    break;
                }
            }
        }

        @Override
        public void onRemoveTeam(Team team) {
            if (team == null) {
                return;
            }

            // A removal is applied only when it concerns the team this screen is showing;
            // updateTeam then refreshes the tip from the removed team's state.
            if (TeamMessageActivity.this.team != null && team.getId().equals(TeamMessageActivity.this.team.getId())) {
                updateTeam(team);
            }
        }
    };

    private void loadTeam() {
        // The provider's local copy is tried first, and the server is queried only on a miss. A
        // failed fetch or a null result shows a toast and closes the screen.
        Team t = NimUIKit.getTeamProvider().getTeamById(sessionId);
        if (t != null) {
            updateTeam(t);
        } else {
            NimUIKit.getTeamProvider().fetchTeamById(sessionId, new SimpleCallback<Team>() {
                @Override
                public void onResult(boolean success, Team result, int code) {
                    if (success && result != null) {
                        updateTeam(result);
                    } else {
                        showLoadFailed();
                    }
                }
            });
        }
    }

    private void showLoadFailed() {
        Toast.makeText(this, "获取群组信息失败!", Toast.LENGTH_SHORT).show();
        finish();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2100 with a "leave" type closes the chat; any other result is ignored.
        if (requestCode == 2100 && data != null) {
            String type = data.getStringExtra("type");
            if ("leave".equals(type)) {
                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the default back handling, if a return class was given it is brought forward,
        // reusing an existing instance and clearing the activities above it, and this screen
        // finishes.
        if (backToClass != null) {
            Intent intent = new Intent();
            intent.setClass(this, backToClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }

}
