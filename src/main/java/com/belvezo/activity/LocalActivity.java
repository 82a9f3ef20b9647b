/*
 * Shows a ranking of nearby entries fetched from the server. The first three returned items fill
 * three fixed slots at the top of the screen, and every later item goes to a ListView below.
 * initData reads the device location from shared preferences, then loadData posts it to the list
 * endpoint and fills the slots and the adapter on the UI thread. Each slot and each list row can
 * carry a group id, and tapping its button runs applyGroup. That opens the team chat when the IM
 * SDK reports the user is already a member; otherwise it asks the server and may go on to
 * joinGroup.
 */
package com.belvezo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.GroupData;
import com.belvezo.bean.LocalData;
import com.belvezo.bean.ReturnData;
import com.belvezo.im.session.ChatLauncher;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.LoadingDialog;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalActivity extends BaseActivity {
    /**
     * Holds the whole last response list in server order. Indexes 0 to 2 are shown in the top
     * slots, so list row n corresponds to index n + 3.
     */
    private List<LocalData.DataBean> dataList;
    private LoadingDialog loadingDialog;
    private ListView listView;
    private ImageView ivImage, ivImage1, ivImage2;
    private TextView tvName, tvAmount, tvDistance, tvName1, tvAmount1, tvDistance1, tvName2, tvAmount2, tvDistance2;
    private Button btnFirst, btnSecond, btnThird;
    private RelativeLayout liftLayout;
    /**
     * Group ids for the top slot buttons, filled in loadData. The names are crossed with the list
     * order: firstGroupId holds item 1 and is used by btnFirst, which sits with the unsuffixed
     * views showing item 1. secondGroupId holds item 0 and is used by btnSecond, which sits beside
     * the views with suffix 1.
     */
    private String firstGroupId, secondGroupId, thirdGroupId;
    /**
     * Read as strings from preferences; empty when no location has been stored, and sent to the
     * server as is.
     */
    private String latitude;
    private String longitude;
    private RefreshLayout refreshLayout;


    /**
     * Items from index 3 on, feeding LocalAdapter. This code only appends to it and nothing here
     * clears it, so a later successful load adds to whatever an earlier one left.
     */
    private List<LocalData.DataBean> moreList = new ArrayList<>();

    /**
     * Opens or requests a group, and returns at once for a null or empty id. The IM SDK's team
     * record decides the path: if it exists and marks the user as a member, the chat opens without
     * any request. Otherwise the server is asked, and only a status of 0 with a false data value
     * leads on to joinGroup.
     */
    public void applyGroup(final String groupId) {
        if (groupId == null) return;
        if (groupId.equals("")) {
            return;
        }

        // A null team, or one the user is not a member of, falls through to the server request.
        Team team = NIMClient.getService(TeamService.class).queryTeamBlock(groupId);
        if (team != null && team.isMyTeam()) {
            ChatLauncher.startTeamChat(LocalActivity.this, groupId);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("groupId", groupId);
            ApiClient.getInstance().post("/im/group/applyGroup", map, true, new RequestCallback2() {

                @Override
                public void Success(String json) {
                    Gson gson = new Gson();
                    ReturnData data = gson.fromJson(json, ReturnData.class);
                    if (data.getHeader().getStatus() == 0) {
                        // data is cast straight to boolean, so the response's data field must
                        // decode to a JSON boolean. True ends the flow here with no chat and no
                        // join.
                        boolean d = (boolean) data.getData();
                        if (!d) {
                            joinGroup(groupId);
                        }
                    }
                }

                @Override
                public void Fail(final String err) {

                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local;
    }

    @Override
    protected void initData() {
        loadingDialog = new LoadingDialog(LocalActivity.this, R.style.CustomDialog);
        // Latitude and longitude live in two separate preference files, each under a key equal to
        // its file name; a missing value yields an empty string.
        SharedPreferences mLatitudePrefecrnces = getSharedPreferences("mLatitude", Context.MODE_PRIVATE);
        SharedPreferences mLongitudePrefecrnces = getSharedPreferences("mLongitude", Context.MODE_PRIVATE);
        latitude = mLatitudePrefecrnces.getString("mLatitude", "");
        longitude = mLongitudePrefecrnces.getString("mLongitude", "");
    }

    /**
     * Joins the group for the current IM account, whose id comes from preferences and is empty if
     * none was saved. On a status of 0 the server either returns a validate text, which is shown
     * in a dialog instead of opening the chat, or omits it, in which case the team chat opens.
     */
    public void joinGroup(final String groupId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        SharedPreferences imAccidPrefecrnces = getSharedPreferences("im_accid", Context.MODE_PRIVATE);
        String imAccid = imAccidPrefecrnces.getString("im_accid", "");
        map.put("imAccid", imAccid);
        ApiClient.getInstance().post("/im/group/join", map, true, new RequestCallback2() {

            @Override
            public void Fail(String err) {
                Logger.error(err);
            }

            @Override
            public void Success(final String json) {
                // Both the dialog and the chat launch touch the UI, so the whole response handling
                // moves to the main thread.
                runOnUiThread(new Runnable() {
                    private JSONObject jsonData;

                    @Override
                    public void run() {
                        Logger.info(json);
                        Gson gson = new Gson();
                        GroupData data = gson.fromJson(json, GroupData.class);
                        try {
                            // The data object is parsed a second time as raw JSON because validate
                            // is read from it directly. If that parsing fails, jsonData stays null
                            // and a successful status goes on to open the chat.
                            jsonData = new JSONObject(json).getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (data.getHeader().getStatus().intValue() == 0) {
                            if (jsonData != null && jsonData.has("validate")) {
                                // If reading validate throws, the dialog still shows, with an
                                // empty message.
                                String validate = "";
                                try {
                                    validate = jsonData.getString("validate");
                                } catch (JSONException e) {

                                }
                                DialogUtils.showMessage(LocalActivity.this, "提示", validate);
                                Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                    }
                                };
                                handler.sendEmptyMessageDelayed(0, 1000);
                            } else {
                                ChatLauncher.startTeamChat(LocalActivity.this, groupId);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void initView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout_receipt);
        liftLayout = findViewById(R.id.tv_lift);
        listView = findViewById(R.id.lv_list);
        ivImage = findViewById(R.id.iv_image);
        ivImage1 = findViewById(R.id.iv_image1);
        ivImage2 = findViewById(R.id.iv_image2);
        tvName = findViewById(R.id.tv_name);
        tvName1 = findViewById(R.id.tv_name1);
        tvName2 = findViewById(R.id.tv_name2);
        tvAmount = findViewById(R.id.tv_monkey);
        tvAmount1 = findViewById(R.id.tv_monkey1);
        tvAmount2 = findViewById(R.id.tv_monkey2);
        tvDistance = findViewById(R.id.tv_numabr);
        tvDistance1 = findViewById(R.id.tv_numabr1);
        tvDistance2 = findViewById(R.id.tv_numabr2);
        btnFirst = findViewById(R.id.bt_button);
        btnSecond = findViewById(R.id.bt_button1);
        btnThird = findViewById(R.id.bt_button2);
        // Tapping the back bar just closes this screen.
        liftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slots without a loaded group id ignore taps; applyGroup repeats the empty check
                // as its own guard.
                if (firstGroupId == null || firstGroupId.length() == 0) return;
                applyGroup(firstGroupId);
            }
        });
        btnSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondGroupId == null || secondGroupId.length() == 0) return;
                applyGroup(secondGroupId);
            }
        });
        btnThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thirdGroupId == null || thirdGroupId.length() == 0) return;
                applyGroup(thirdGroupId);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps are only logged; joining goes through each row's own button.
                Log.d(TAG, "当前点击的是 " + position + "   被点击的item的tvName是: " + dataList.get(position));
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Ends the pull-to-refresh animation after a delay of 1000 milliseconds,
                // independent of what refreshData does.
                refreshlayout.finishRefresh(1000);
                refreshData();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void refreshData() {

    }

    @Override
    public void loadData() {
        // Without an active, available network the load is skipped silently, leaving the slots as
        // laid out.
        NetworkInfo activeNetInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("lat", latitude + "");
        map.put("lng", longitude + "");
        // Only the first page is requested.
        map.put("pageIndex", "1");
        ApiClient.getInstance().post("/richman/list", map, true, new RequestCallback2() {
            // Per-slot values are held on the callback object so that the loop, which runs on the
            // callback's thread, can hand them to the UI runnable below.
            private String firstPic, secondPic, thirdPic;
            private String firstNickName, secondNickName, thirdNickName;
            private double firstDistance, secondDistance, thirdDistance;
            private double firstAmount, secondAmount, thirdAmount;

            @Override
            public void Success(final String json) {
                Logger.info(json);
                Gson gson = new Gson();
                LocalData data = gson.fromJson(json, LocalData.class);
                // A non-zero status leaves every slot and the list unchanged.
                if (data.getHeader().getStatus() == 0) {
                    dataList = data.getData();
                    // Index 0 goes to the views with suffix 1 and its group id to secondGroupId.
                    // Index 1 goes to the unsuffixed views with firstGroupId, index 2 to suffix 2
                    // with thirdGroupId, and the rest to moreList. For example, five items give
                    // three filled slots and two list rows.
                    for (int i = 0; i < dataList.size(); i++) {
                        if (i == 0) {
                            LocalData.DataBean dataBean = dataList.get(0);
                            firstNickName = dataBean.getNickName();
                            firstAmount = dataBean.getTotalRedEnvelopeAmount();
                            firstPic = dataBean.getPic();
                            firstDistance = dataBean.getDistance();
                            secondGroupId = dataBean.getGroupId();
                        } else if (i == 1) {
                            LocalData.DataBean dataBean = dataList.get(1);
                            secondNickName = dataBean.getNickName();
                            secondAmount = dataBean.getTotalRedEnvelopeAmount();
                            secondPic = dataBean.getPic();
                            secondDistance = dataBean.getDistance();
                            firstGroupId = dataBean.getGroupId();
                        } else if (i == 2) {
                            LocalData.DataBean dataBean = dataList.get(2);
                            thirdNickName = dataBean.getNickName();
                            thirdAmount = dataBean.getTotalRedEnvelopeAmount();
                            thirdPic = dataBean.getPic();
                            thirdDistance = dataBean.getDistance();
                            thirdGroupId = dataBean.getGroupId();
                        } else {
                            moreList.add(dataList.get(i));
                        }
                    }
                    // The loop does nothing on an empty list, and this check then stops before any
                    // view is touched, so an empty response keeps the previous screen.
                    if (dataList.size() == 0) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The slot for index 0 is filled whenever the list is non-empty, and
                            // Glide crops its picture to a circle.
                            Glide.with(getApplication()).load(firstPic)
                                    .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                                    .into(ivImage1);
                            if (firstNickName != null) {
                                // A null name keeps the layout's text. Amount and distance are
                                // printed as plain double strings, e.g. 12.5 shows as 12.5 and 3
                                // as 3.0.
                                tvName1.setText(firstNickName + "");
                            }
                            tvAmount1.setText(firstAmount + "");
                            tvDistance1.setText("" + firstDistance);

                            // INVISIBLE rather than GONE keeps each empty slot's space, so the
                            // three-slot layout stays in place. With one item, the slots for index
                            // 1 and 2 are both hidden.
                            setSlotVisible(dataList.size() > 1, ivImage, tvName, tvAmount, tvDistance, btnFirst);
                            if (dataList.size() > 1) {
                                Glide.with(getApplication()).load(secondPic)
                                        .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                                        .into(ivImage);
                                if (secondNickName != null) {
                                    tvName.setText(secondNickName + "");
                                }
                                tvAmount.setText(secondAmount + "");
                                tvDistance.setText("" + secondDistance);
                            }

                            setSlotVisible(dataList.size() > 2, ivImage2, tvName2, tvAmount2, tvDistance2, btnThird);
                            if (dataList.size() > 2) {
                                Glide.with(getApplication()).load(thirdPic)
                                        .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                                        .into(ivImage2);
                                if (thirdNickName != null) {
                                    tvName2.setText(thirdNickName + "");
                                }
                                tvAmount2.setText(thirdAmount + "");
                                tvDistance2.setText("" + thirdDistance);
                            }
                            // A new adapter is set on each successful load; it reads moreList,
                            // which the loop above has already filled.
                            listView.setAdapter(new LocalAdapter());
                        }
                    });
                }
            }

            @Override
            public void Fail(final String err) {
                Logger.error(err);
            }
        });
    }

    /**
     * Gives every passed view the same visibility: true means VISIBLE, false means INVISIBLE.
     */
    private void setSlotVisible(boolean visible, View... views) {
        for (View view : views) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Row views cached in each inflated row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        public TextView name;
        public ImageView image;
        public TextView monkey;
        public TextView number;
        public Button button;
        public TextView numberExtra;

    }

    /**
     * Adapter over moreList; row n shows moreList item n, which corresponds to dataList item n +
     * 3.
     */
    class LocalAdapter extends BaseAdapter {

        public LocalAdapter() {
        }

        @Override
        public int getCount() {
            return moreList.size();
        }

        @Override
        public Object getItem(int position) {
            return moreList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // A new row is inflated only when the ListView has none to recycle; otherwise the
                // holder stored in the tag is reused.
                convertView = View.inflate(getApplication(), R.layout.item_local, null);
                holder = new ViewHolder();
                holder.image = convertView.findViewById(R.id.iv_local_image);
                holder.name = convertView.findViewById(R.id.tv_local_name);
                holder.monkey = convertView.findViewById(R.id.tv_local_monkey);
                holder.number = convertView.findViewById(R.id.tv_local_number);
                holder.button = convertView.findViewById(R.id.bt_commer);
                holder.numberExtra = convertView.findViewById(R.id.tv_numaber);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(moreList.get(position).getNickName() + "");
            holder.monkey.setText(moreList.get(position).getTotalRedEnvelopeAmount() + "");
            holder.number.setText(moreList.get(position).getDistance() + "");
            String pic = moreList.get(position).getPic();
            // Only an exactly empty group id hides the join button, and GONE removes it from the
            // row's layout. The else branch restores the button because rows are recycled from
            // other positions.
            if ("".equals(moreList.get(position).getGroupId())) {
                holder.button.setVisibility(View.GONE);
            } else {
                holder.button.setVisibility(View.VISIBLE);
            }

            // Row pictures are loaded without the circle crop used for the top slots.
            Glide.with((Activity) activity).load(pic).into(holder.image);
            // The listener is replaced on every bind, so a recycled row always acts on its current
            // position.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    // The id is read from dataList at position + 3 because the first three server
                    // items sit in the top slots. With five items, row 1 reads dataList index 4.
                    // The id goes through a Bundle only to be read straight back.
                    b.putString("groupId", dataList.get(position + 3).getGroupId());
                    String groupId = b.getString("groupId");
                    applyGroup(groupId);
                }
            });
            return convertView;
        }
    }

}
