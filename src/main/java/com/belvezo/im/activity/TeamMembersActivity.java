/*
 * Shows the member list of one group and lets the user filter it by typing in a search box.
 * initData binds the views and wires the search box so that every text change calls
 * adapter.applyFilter. initListener reads "ownerId" and "groupId" from the launching intent,
 * builds the adapter from them, attaches it to the list and calls loadMembers. loadMembers posts
 * the group id to /im/group/getUsers and gives the parsed users to the adapter on the UI thread.
 * The text watcher uses adapter, so initListener must have run before any text reaches the search
 * box.
 */
package com.belvezo.im.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.im.IMUserDto;
import com.belvezo.bean.im.TeamInfo;
import com.belvezo.im.album.TeamMemberAdapter;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.RequestCallback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamMembersActivity extends BaseActivity {

    private Toolbar toolbar;

    private RelativeLayout backLayout;
    private ListView membersListView;

    private TeamMemberAdapter adapter;
    private ConstraintLayout memberPanel;
    private EditText searchInput;
    private TextView closeSearchView;

    private LinearLayout focusLayout;

    /**
     * Users from the last successful response; each successful load replaces this list.
     */
    private List<IMUserDto> members;

    /**
     * Both ids are intent extras and are null if the caller did not supply them; groupId is then
     * sent as-is in the request parameters.
     */
    private String ownerId;
    private String groupId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_team_members;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        backLayout = findViewById(R.id.rl_left);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        membersListView = findViewById(R.id.team_members_breviary);
        memberPanel = findViewById(R.id.team_member_panel);
        searchInput = findViewById(R.id.team_search_input);
        closeSearchView = findViewById(R.id.close_search_panel);
        focusLayout = findViewById(R.id.focus);

        // The close button is shown here, when the box gains focus; closing the search hides it.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    closeSearchView.setVisibility(View.VISIBLE);
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, including the setText("") in the close handler, so clearing
                // the box also re-runs the filter, with an empty string.
                adapter.applyFilter(editable.toString());
            }
        });
        closeSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the search restores the panel, clears the query and moves focus to
                // focusLayout so the search box no longer holds it, then hides the keyboard using
                // the search box's window token.
                memberPanel.setVisibility(View.VISIBLE);
                searchInput.setText("");
                closeSearchView.setVisibility(View.GONE);
                focusLayout.requestFocus();
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        });
    }


    @Override
    protected void loadData() {
        ownerId = getIntent().getStringExtra("ownerId");
        groupId = getIntent().getStringExtra("groupId");
        // The adapter needs both ids, so it can only be built after they are read from the intent.
        adapter = new TeamMemberAdapter(this, ownerId, groupId);
        getSharedPreferences("im_accid", Context.MODE_PRIVATE).getString("im_accid", "").equals(ownerId);

        // The adapter is attached before loading starts so that the response has a list to fill.
        membersListView.setAdapter(adapter);
        loadMembers();
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow closes the screen and then falls through to the default
            // handling.
            case android.R.id.home://点击返回图标事件
                this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The response arrives in a callback, so parsing and the adapter update are posted to the UI
     * thread. Header status 0 means success; any other status shows the header message in a
     * dialog. Fail does nothing, so a failed request leaves the list as it was.
     */
    private void loadMembers() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupId);

        ApiClient.getInstance().post("/im/group/getUsers", params, true, new RequestCallback2() {
            @Override
            public void Success(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TeamInfo teamInfo = JsonUtils.fromJson(response, TeamInfo.class);
                        Log.e("获取群信息", response);
                        if (teamInfo.getHeader().getStatus() == 0) {
                            members = teamInfo.getData().getUsers();
                            // The adapter receives its own list, separate from the members field.
                            List<IMUserDto> imUserDtos = new ArrayList<>();
                            for (int i = 0; i < members.size(); i++) {
                                imUserDtos.add(members.get(i));
                            }
                            adapter.addMembers(imUserDtos);
                        } else {
                            DialogUtils.showMessage(TeamMembersActivity.this, "提示", teamInfo.getHeader().getMsg());
                        }
                    }
                });
            }

            @Override
            public void Fail(String error) {

            }
        });
    }
}
