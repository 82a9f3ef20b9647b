/*
 * Shows a member picker for a team. It is started for a result with a select mode, a group id and
 * the account ids that are already chosen. It fetches the group's users from the server, loads
 * them into a TeamMemberSelectAdapter and reselects the given ids. OK returns the selected members
 * as a parcelable list under "members" inside a "result" bundle; cancel returns RESULT_CANCELED.
 * initView needs memberType from initData, and loadData needs the list view from initView. A
 * search box filters the adapter as its text changes, and AIT mode hides OK, cancel and
 * select-all.
 */
package com.belvezo.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.adapter.TeamMemberSelectAdapter;
import com.belvezo.bean.im.IMUserDto;
import com.belvezo.bean.im.TeamInfo;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.RequestCallback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectTeamMembersActivity extends BaseActivity {
    /**
     * Extra keys shared by start and initData; both sides must use the same names.
     */
    private static final String EXTRA_DATA_TYPE = "type";
    private static final String EXTRA_DATA_TEAM = "groupId";
    private static final String EXTRA_DATA_SELECTED = "ids";

    private String groupId;
    private TeamMemberSelectAdapter.MemberSelectMode memberType;
    private TeamMemberSelectAdapter adapter;
    private ListView membersListView;

    private List<IMUserDto> members;
    private Button okButton;
    private Button cancelButton;
    private CheckBox selectAllCheckBox;

    private EditText searchInput;
    private ConstraintLayout memberPanel;
    private ConstraintLayout searchPanel;
    private TextView closeSearchPanelView;

    private ArrayList<String> selectedIds;

    private LinearLayout focusLayout;

    /**
     * context must be an Activity because of the cast below. The mode travels as its int value and
     * is decoded with fromValue in initData.
     */
    public static void start(Context context, TeamMemberSelectAdapter.MemberSelectMode type, String groupId, ArrayList<String> selectedIds, int requestCode) {
        Intent intent = new Intent(context, SelectTeamMembersActivity.class);
        intent.putExtra(EXTRA_DATA_TYPE, type.getValue());
        intent.putExtra(EXTRA_DATA_TEAM, groupId);
        intent.putStringArrayListExtra(EXTRA_DATA_SELECTED, selectedIds);

        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    private void loadMembers() {
        Map<String, Object> map = new HashMap<>();
        map.put("groupId", groupId);

        // The response is parsed inside the UI runnable, so the adapter is only changed on the
        // main thread.
        ApiClient.getInstance().post("/im/group/getUsers", map, true, new RequestCallback2() {
            @Override
            public void Success(String response) {
                SelectTeamMembersActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TeamInfo teamInfo = JsonUtils.fromJson(response, TeamInfo.class);
                        if (teamInfo.getHeader().getStatus() == 0) {
                            // members keeps the server's list, and the adapter is given a separate
                            // list that holds the same entries.
                            members = teamInfo.getData().getUsers();

                            List<IMUserDto> users = new ArrayList<>();
                            for (int i = 0, count = members.size(); i < count; ++i) {
                                users.add(members.get(i));
                            }

                            adapter.addMembers(users);
                            // selectByAccounts runs after addMembers so the preselected ids can
                            // match rows that are now loaded.
                            adapter.selectByAccounts(selectedIds);
                            adapter.notifyDataSetChanged();
                        } else {
                            DialogUtils.showDialog(SelectTeamMembersActivity.this, "提示", teamInfo.getHeader().getMsg());
                        }
                    }
                });
            }

            @Override
            public void Fail(String reason) {
                SelectTeamMembersActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The raw failure reason is shown to the user.
                        DialogUtils.showDialog(SelectTeamMembersActivity.this, "提示", reason);
                    }
                });
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_team_members;
    }

    @Override
    protected void initData() {
        // A missing type extra gives -1, which is passed straight to fromValue.
        memberType = TeamMemberSelectAdapter.MemberSelectMode.fromValue(getIntent().getIntExtra(EXTRA_DATA_TYPE, -1));
        groupId = getIntent().getStringExtra(EXTRA_DATA_TEAM);
        selectedIds = getIntent().getStringArrayListExtra(EXTRA_DATA_SELECTED);
    }

    @Override
    protected void initView() {
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // The cast requires getSelectedMembers to return an ArrayList, and
                // putParcelableArrayList requires IMUserDto to be Parcelable.
                ArrayList<IMUserDto> list = (ArrayList<IMUserDto>) SelectTeamMembersActivity.this.adapter.getSelectedMembers();
                data.putParcelableArrayList("members", list);

                Intent i = new Intent();
                i.putExtra("result", data);

                SelectTeamMembersActivity.this.setResult(Activity.RESULT_OK, i);
                finish();
            }
        });
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectTeamMembersActivity.this.setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        selectAllCheckBox = (CheckBox) findViewById(R.id.cb_select_all);
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking or unchecking select-all selects or clears every member in the adapter.
                SelectTeamMembersActivity.this.adapter.selectAll(isChecked);
            }
        });

        membersListView = (ListView) findViewById(R.id.team_members_breviary);
        memberPanel = (ConstraintLayout) findViewById(R.id.team_member_panel);

        searchInput = (EditText) findViewById(R.id.team_search_input);
        closeSearchPanelView = (TextView) findViewById(R.id.close_search_panel);
        searchPanel = (ConstraintLayout) findViewById(R.id.team_member_search_panel);

        focusLayout = (LinearLayout) findViewById(R.id.focus);

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the close control; only the close handler hides it again.
                if (hasFocus) {
                    closeSearchPanelView.setVisibility(View.VISIBLE);
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit filters the list again. The close handler clears the text, which
                // passes "" here.
                SelectTeamMembersActivity.this.adapter.filterMembers(s.toString());
            }
        });

        closeSearchPanelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the member panel and clears the query. It also moves focus to
                // focusLayout so the search box loses focus, then hides the keyboard.
                memberPanel.setVisibility(View.VISIBLE);
                searchInput.setText("");
                searchPanel.setVisibility(View.GONE);
                closeSearchPanelView.setVisibility(View.GONE);

                focusLayout.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        });

        // Only AIT changes the layout; every other mode keeps all three controls. memberType must
        // be non-null, because a switch on a null enum throws.
        switch (memberType) {
            case AIT:
                okButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                selectAllCheckBox.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void loadData() {
        // The adapter starts empty and is attached before the request, so the list is already in
        // place when members arrive.
        adapter = new TeamMemberSelectAdapter(context, memberType);
        adapter.addMembers(new ArrayList<IMUserDto>());
        SharedPreferences sharedPreferences = getSharedPreferences("im_accid", MODE_PRIVATE);
        String accid = sharedPreferences.getString("im_accid", "");
        membersListView.setAdapter(adapter);

        loadMembers();
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
