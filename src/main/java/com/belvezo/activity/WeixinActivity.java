/*
 * Lists the market teams of one group and opens a chosen team. initView reads the group id from
 * the "red" bundle extra and wires the back and search controls. loadData and each search tap post
 * the search text and group id to the team list endpoint. A successful reply replaces the members
 * list rendered by GroupAdapter, and a null or empty list shows the empty layout instead of the
 * member panel. Tapping a row opens GroupWeixinActivity with that team's id and this group's id.
 */
package com.belvezo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.WeixinItem;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeixinActivity extends BaseActivity {

    /**
     * groupLayout is shown when a query returns no teams; memberPanel holds the list otherwise.
     */
    private RelativeLayout leftLayout, groupLayout;
    private ConstraintLayout memberPanel;
    private EditText searchInput;
    private TextView searchPanel;
    private ListView weixinList;
    private GroupAdapter adapter;
    private String groupId;
    /**
     * Replaced by every successful reply; GroupAdapter reads this field directly, so rows always
     * mirror the latest reply.
     */
    private List<WeixinItem.DataBean> members;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weixin;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // The launcher must pass a Bundle extra named "red" holding "groupid"; getBundleExtra
        // returns null without it, and this line then throws.
        groupId = getIntent().getBundleExtra("red").getString("groupid");
        leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
        groupLayout = (RelativeLayout) findViewById(R.id.rl_group);
        memberPanel = (ConstraintLayout) findViewById(R.id.team_member_panel);
        searchInput = (EditText) findViewById(R.id.team_search_input);
        searchPanel = (TextView) findViewById(R.id.tv_search_panel);
        weixinList = (ListView) findViewById(R.id.lv_weixin);
        // Built here but attached to the ListView only after a reply brings at least one team.
        adapter = new GroupAdapter();
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A search tap reruns the server query with the current input text; there is no local
        // filtering.
        searchPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGroupMembers();
            }
        });
    }

    @Override
    protected void loadData() {
        // The first load runs the same query with whatever the search box holds at that moment.
        loadGroupMembers();
    }

    /**
     * Posts name and groupId to "/market/wxTeam/list", and both callbacks hand their work to the
     * UI thread because they touch views and show toasts. On success the JSON becomes a
     * WeixinItem. Header status 0 chooses between the empty layout and the list, and any other
     * status shows the header's message.
     */
    public void loadGroupMembers() {
        Map<String, String> params = new HashMap<>();
        params.put("name", searchInput.getText().toString());
        params.put("groupId", groupId);
        ApiClient.getInstance().post("/market/wxTeam/list", params, true, new RequestCallback2() {
            @Override
            public void Fail(final String msg) {
                WeixinActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void Success(final String json) {
                WeixinActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(json);
                        Gson gson = new Gson();
                        WeixinItem item = gson.fromJson(json, WeixinItem.class);
                        // Assigned before the status check, so a reply with a failing status still
                        // replaces the list the adapter reads.
                        members = item.getData();
                        WeixinItem.HeaderBean bean = item.getHeader();
                        if (bean.getStatus() == 0) {
                            WeixinActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(members == null || members.size() == 0) {
                                        groupLayout.setVisibility(View.VISIBLE);
                                        memberPanel.setVisibility(View.GONE);
                                    } else {
                                        // Setting the adapter again makes the ListView re-read
                                        // getCount and redraw from the new members.
                                        weixinList.setAdapter(adapter);
                                        groupLayout.setVisibility(View.GONE);
                                        memberPanel.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(context, bean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Holds a row's four TextViews in its tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView descView;
        public TextView priceView;
    }

    /**
     * Backed directly by the activity's members list; each item id is just its position.
     */
    class GroupAdapter extends BaseAdapter {

        public GroupAdapter() {
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int i) {
            return members.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        @SuppressLint("ResourceAsColor")
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A null view means there is no row to recycle, so one is inflated and its holder
            // stored as the tag; otherwise the stored holder is reused.
            if (view == null) {
                view = View.inflate(WeixinActivity.this, R.layout.item_weixin_group, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.friend_name);
                holder.timeView = (TextView) view.findViewById(R.id.tv_time);
                holder.descView = (TextView) view.findViewById(R.id.dialog_recent);
                holder.priceView = (TextView) view.findViewById(R.id.tv_money);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final WeixinItem.DataBean data = members.get(i);
            // For a team named A with member count 12 and price 30, the name reads "A(12人)" and
            // the price "¥30". The time line puts a fixed label before the modified time.
            holder.nameView.setText(data.getName() + "(" + data.getMemberCnt() + "人)");
            holder.descView.setText(data.getDescription());
            holder.priceView.setText("¥" + data.getPrice());
            holder.timeView.setText("更新时间:" + data.getModifiedTime());
            // The listener is set again on every bind so a recycled row opens the team now at its
            // position; data is final so the anonymous listener can capture it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("groupid", data.getId());
                    bundle.putString("teamId", groupId);   // the group whose market it is, for the receipt's way back
                    Intent intent = new Intent(WeixinActivity.this.getApplication(), GroupWeixinActivity.class);
                    intent.putExtra("red", bundle);
                    WeixinActivity.this.startActivity(intent);
                }
            });
            return view;
        }
    }
}
