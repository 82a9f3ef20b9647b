/*
 * Shows shop-area red envelopes in one of two modes, chosen by the "groupid" string in the "red"
 * bundle extra. An empty string gives the personal mode: grab and send tabs each post to
 * /shopredenvelope/myRedEnv and bind their own adapter. Any other value gives the group mode: it
 * posts that id to /shopredenvelope/list, hides the tabs and shows the remaining-times counter.
 * Each reply is parsed on the UI thread and stored in a field (shopList, grabbedList, sentList,
 * remainTimes); the adapter then bound to the single ListView reads that field. Tapping a row
 * opens ShopRedActivity with the envelope id and the current remainTimes.
 */
package com.belvezo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.Red_ShopData;
import com.belvezo.bean.ShopListData;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.util.HashMap;
import java.util.List;

/**
 * 商圈红包的主界面
 */
public class RedActivity extends BaseActivity {
    private RelativeLayout backLayout;
    private Button goShopButton;
    private ListView listView;
    private RelativeLayout numberLayout;
    private TextView remainTimesView;
    private TextView secondCountView;
    private TextView thirdCountView;
    private FloatingActionButton floatingButton;
    private TextView grabTab;
    private ImageView grabTabIndicator;
    private TextView sendTab;
    private ImageView sendTabIndicator;
    /**
     * Read once in initView and checked again in every onResume, so it must stay non-null for the
     * whole life of the screen.
     */
    private String groupId;// 为空时显示我的红包，否则显示该商圈的红包
    /**
     * Data part of the latest successful myRedEnv reply; the grabbed load and the sent load both
     * overwrite it.
     */
    private Red_ShopData.DataBean shopData;
    /**
     * Set only by loadShopEnvelopes, so in personal mode it keeps the int default 0 and every row
     * click passes "0".
     */
    private int remainTimes;// ShopListData
    /**
     * Read directly by ShopEnvelopeAdapter; stays null until the first reply with status 0
     * arrives.
     */
    private List<ShopListData.DataBean.ListBean> shopList;// ShopListData
    /**
     * Read directly by GrabbedEnvelopeAdapter; assigned just before that adapter is bound.
     */
    private List<Red_ShopData.DataBean.MyGrabedListBean> grabbedList;// MyGrabedList
    /**
     * Read directly by SentEnvelopeAdapter; assigned just before that adapter is bound.
     */
    private List<Red_ShopData.DataBean.MySentListBean> sentList;// MySentList
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_red;
    }

    /**
     * Left empty; all requests start from initView, the tab clicks and onResume.
     */
    @Override
    protected void initData() {
    }
    
    @Override
    protected void initView() {
        // Initial tab styling marks the grab tab as selected (18 against 16 text size, its
        // indicator shown), matching the grabbed list that personal mode loads below.
        grabTab = (TextView) findViewById(R.id.tv_qiang);
        grabTabIndicator = (ImageView) findViewById(R.id.notice_flag);
        sendTab = (TextView) findViewById(R.id.tv_fa);
        sendTabIndicator = (ImageView) findViewById(R.id.notice_fa);
        grabTab.setTextColor(getResources().getColor(R.color.black));
        grabTab.setTextSize(18);
        sendTab.setTextSize(16);
        grabTabIndicator.setVisibility(View.VISIBLE);
        sendTabIndicator.setVisibility(View.GONE);
        sendTab.setTextColor(getResources().getColor(R.color.what));
        
        // Callers must send a Bundle under "red" holding a "groupid" string; ShopRedActivity is
        // started with the same "red" key but different contents.
        Bundle bundle = getIntent().getBundleExtra("red");
        
        goShopButton = (Button) findViewById(R.id.tv_red);
        groupId = bundle.getString("groupid");
        
        floatingButton = (FloatingActionButton) findViewById(R.id.bt_red);
        numberLayout = (RelativeLayout) findViewById(R.id.rl_number);
        remainTimesView = (TextView) findViewById(R.id.tv_number_red);
        secondCountView = (TextView) findViewById(R.id.tv_number_red1);
        thirdCountView = (TextView) findViewById(R.id.tv_number_red3);
        backLayout = (RelativeLayout) findViewById(R.id.rl_lay_out);
        listView = (ListView) findViewById(R.id.lv_list_red);
        
        // 点击返回
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // Opens ShopActivity; the button is only visible in personal mode, since the group branch
        // and onResume hide it otherwise.
        goShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), ShopActivity.class);
                startActivity(intent);
            }
        });
        
        // 有 groupId 时显示剩余次数并加载该商圈的红包
        if (groupId.equals("")) {
            // Empty groupId: the counters are hidden and the grabbed list is loaded, because the
            // grab tab starts out selected.
            remainTimesView.setVisibility(View.GONE);
            secondCountView.setVisibility(View.GONE);
            thirdCountView.setVisibility(View.GONE);
            
            goShopButton.setVisibility(View.VISIBLE);
            loadGrabbedEnvelopes();
        } else {
            remainTimesView.setVisibility(View.VISIBLE);
            secondCountView.setVisibility(View.VISIBLE);
            thirdCountView.setVisibility(View.VISIBLE);
     
            goShopButton.setVisibility(View.GONE);
            loadShopEnvelopes();
            
            // Tabs and indicators are hidden because group mode shows one shop list only; the tab
            // listeners below are still attached but cannot be reached while GONE.
            grabTab.setVisibility(View.GONE);
            grabTabIndicator.setVisibility(View.GONE);
            sendTab.setVisibility(View.GONE);
            sendTabIndicator.setVisibility(View.GONE);
        }
        
        // The request is sent first and the tab is restyled at once; the previous adapter stays on
        // screen until the reply arrives. Each tap sends a new request, even on the tab already
        // selected.
        grabTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGrabbedEnvelopes();
                grabTab.setTextColor(getResources().getColor(R.color.black));
                grabTab.setTextSize(18);
                sendTab.setTextSize(16);
                grabTabIndicator.setVisibility(View.VISIBLE);
                sendTabIndicator.setVisibility(View.GONE);
                sendTab.setTextColor(getResources().getColor(R.color.what));
            }
        });
        
        sendTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSentEnvelopes();
                grabTab.setTextColor(getResources().getColor(R.color.what));
                grabTab.setTextSize(16);
                sendTab.setTextSize(18);
                grabTabIndicator.setVisibility(View.GONE);
                sendTabIndicator.setVisibility(View.VISIBLE);
                sendTab.setTextColor(getResources().getColor(R.color.black));
            }
        });
    }
    
    /**
     * Left empty for the same reason as initData.
     */
    @Override
    protected void loadData() {
    }
    
    // 获取商圈红包列表
    public void loadShopEnvelopes(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("groupId", groupId);
        
        ApiClient.getInstance().post("/shopredenvelope/list", map, true, new RequestCallback2() {
            @Override
            public void Success(final String str) {
                // View updates are posted with runOnUiThread so they run on the main thread,
                // whichever thread calls Success.
                RedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(str);
                        ShopListData data = new Gson().fromJson(str, ShopListData.class);
                        if (data.getHeader().getStatus() == 0) {// 状态码是0时
                            ShopListData.DataBean dataBean = data.getData();
                            remainTimes = dataBean.getRemainTimes();
                            remainTimesView.setText(remainTimes + "次");
                            shopList = dataBean.getList();
                            // A new adapter is bound on every reply instead of notifying the old
                            // one; the adapter reads shopList at call time, so the field must be
                            // set first, as it is here.
                            listView.setAdapter(new ShopEnvelopeAdapter());
                        }
                    }
                });
            }
            
            @Override
            public void Fail(String json) {
            }
        });
    }
    
    /**
     * Binds shopList rows into item_red_dao views; getItemId is just the position, so ids change
     * whenever the list is replaced.
     */
    class ShopEnvelopeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shopList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return shopList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View holder pattern: a row view is inflated only when ListView has none to recycle,
            // and its child lookups are cached in the tag so a recycled view skips findViewById.
            ShopItemHolder holder;
            if (convertView == null) {
                convertView = View.inflate(RedActivity.this, R.layout.item_red_dao, null);
                holder = new ShopItemHolder();
                
                holder.nameView = (TextView) convertView.findViewById(R.id.friend_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.drawOptionView = (TextView) convertView.findViewById(R.id.dialog_recent);
                holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
                holder.photoView = (ImageView) convertView.findViewById(R.id.im_image);
       
                holder.iconView = (ImageView) convertView.findViewById(R.id.im_view);
                holder.iconView2 = (ImageView) convertView.findViewById(R.id.im_view1);
                holder.arriveView = (TextView) convertView.findViewById(R.id.tv_dao);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_lingqu);
                holder.usedIcon = (ImageView) convertView.findViewById(R.id.im_yishiy);
                holder.pendingIcon = (ImageView) convertView.findViewById(R.id.im_dailingqu);
                holder.expiredIcon = (ImageView) convertView.findViewById(R.id.im_yiguoqi);
                holder.okView = (TextView) convertView.findViewById(R.id.tv_ok);
                convertView.setTag(holder);
            } else {
                holder = (ShopItemHolder) convertView.getTag();
            }
            
            // Grey colours and a hidden usedIcon are reset first because convertView may still
            // carry a previous row's styling. A status outside 1, 2, 3, 4, 7 and 8 skips every
            // branch and keeps only these resets.
            holder.statusView.setTextColor(Color.parseColor("#999999"));// 红包的状态的文字颜色
            holder.moneyView.setTextColor(Color.parseColor("#999999"));// 红包面额大小的文字颜色
            holder.arriveView.setTextColor(Color.parseColor("#999999"));// 到店领取时间的文字颜色
            holder.usedIcon.setVisibility(View.GONE);
            
            final ShopListData.DataBean.ListBean item = shopList.get(position);
            // Statuses 1 and 4 share the highlighted style (red status, money and ok text, darker
            // arrive text, iconView2 shown); every other handled status is grey with iconView
            // shown.
            if (item.getMyStatus() == 1) {// 待使用
                holder.statusView.setText("待使用");
                holder.statusView.setTextColor(Color.parseColor("#FF5147"));
                holder.moneyView.setTextColor(Color.parseColor("#FF5147"));
                holder.arriveView.setTextColor(Color.parseColor("#333333"));
                holder.okView.setTextColor(Color.parseColor("#FF5147"));
                
                holder.iconView.setVisibility(View.GONE);
                holder.usedIcon.setVisibility(View.GONE);
                holder.iconView2.setVisibility(View.VISIBLE);
                holder.expiredIcon.setVisibility(View.GONE);
            } else if (item.getMyStatus() == 2) {// 已使用
                holder.statusView.setText("已使用");
                holder.statusView.setTextColor(Color.parseColor("#999999"));
                holder.moneyView.setTextColor(Color.parseColor("#999999"));
                holder.arriveView.setTextColor(Color.parseColor("#999999"));
                holder.okView.setTextColor(Color.parseColor("#999999"));
                
                holder.usedIcon.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView2.setVisibility(View.GONE);
                holder.expiredIcon.setVisibility(View.GONE);
            } else if (item.getMyStatus() == 3) {// 已过期
                holder.statusView.setText("已过期");
                holder.statusView.setTextColor(Color.parseColor("#999999"));
                holder.moneyView.setTextColor(Color.parseColor("#999999"));
                holder.arriveView.setTextColor(Color.parseColor("#999999"));
                holder.okView.setTextColor(Color.parseColor("#999999"));// 四个文字的颜色都是#999999
                
                holder.expiredIcon.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView2.setVisibility(View.GONE);
            } else if (item.getMyStatus() == 4) {// 待领取
                holder.statusView.setText("待领取");
                holder.statusView.setTextColor(Color.parseColor("#FF5147"));
                holder.moneyView.setTextColor(Color.parseColor("#FF5147"));
                holder.arriveView.setTextColor(Color.parseColor("#333333"));
                holder.okView.setTextColor(Color.parseColor("#FF5147"));
                
                holder.iconView.setVisibility(View.GONE);
                holder.iconView2.setVisibility(View.VISIBLE);
                holder.expiredIcon.setVisibility(View.GONE);
            } else if (item.getMyStatus() == 7) {// 未生效
                holder.statusView.setText("未生效");
                holder.statusView.setTextColor(Color.parseColor("#999999"));
                holder.moneyView.setTextColor(Color.parseColor("#999999"));
                holder.arriveView.setTextColor(Color.parseColor("#999999"));
                holder.okView.setTextColor(Color.parseColor("#999999"));
                
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView2.setVisibility(View.GONE);
                holder.expiredIcon.setVisibility(View.GONE);
            } else if (item.getMyStatus() == 8) {// 快过期
                holder.statusView.setText("快过期");
                holder.statusView.setTextColor(Color.parseColor("#999999"));
                holder.moneyView.setTextColor(Color.parseColor("#999999"));
                holder.arriveView.setTextColor(Color.parseColor("#999999"));
                holder.okView.setTextColor(Color.parseColor("#999999"));
                
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView2.setVisibility(View.GONE);
                holder.expiredIcon.setVisibility(View.GONE);
            }
            
            // drawOption is passed to setText as returned, while the grabbed and sent adapters
            // prefix it with "".
            holder.nameView.setText(item.getShortDescribe());
            holder.drawOptionView.setText(item.getDrawOption());
            // Glide loads the URL with the application context and binds it to the recycled
            // ImageView, so a reused row shows this row's photo once loading completes.
            Glide.with(getApplication()).load(item.getPhotoUrl()).into(holder.photoView);
            // Prefixing "" turns the amount into its string form, so setText always receives text
            // whatever type the getter returns.
            holder.moneyView.setText("" + item.getSingleAmount());
            holder.timeView.setText("到店领取时间: " + item.getReceiveDateRange());
            // A new listener is set on every bind so a recycled view opens this row's envelope and
            // not the one it last showed; item is final so the listener captures it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.getRedEnvelopeId());
                    // remainTimes is read at click time, so it reflects the latest list reply; for
                    // example 3 is sent as the string "3".
                    bundle.putString("remainTimes", String.valueOf(remainTimes));
                    Intent intent = new Intent(getApplication(), ShopRedActivity.class);
                    intent.putExtra("red", bundle);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
    
    /**
     * Caches the views of one item_red_dao row; the grabbed and sent holders have the same fields
     * and are filled from the same ids.
     */
    static class ShopItemHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView drawOptionView;
        public TextView moneyView;
        public ImageView photoView;
        public ImageView iconView;
        public ImageView iconView2;
        public ImageView pendingIcon;
        public TextView arriveView;
        public TextView statusView;
        public ImageView usedIcon;
        public ImageView expiredIcon;
        public TextView okView;
    }
    
    // 获取我抢到的红包
    public void loadGrabbedEnvelopes(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", 2);
        
        // Uses the same endpoint as loadSentEnvelopes; only the type value and the list read from
        // the reply differ.
        ApiClient.getInstance().post("/shopredenvelope/myRedEnv", map, true, new RequestCallback2() {
            @Override
            public void Success(final String str) {
                RedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(str);
                        Red_ShopData data = JsonUtils.fromJson(str, Red_ShopData.class);
                        if (data.getHeader().getStatus() == 0) {
                            shopData = data.getData();// 用作MyGrabedList
                            grabbedList = shopData.getMyGrabedList();
                            listView.setAdapter(new GrabbedEnvelopeAdapter());
                        }
                    }
                });
            }
            
            @Override
            public void Fail(String json) {
            }
        });
    }
    
    // 获取我发出的红包
    public void loadSentEnvelopes(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", 1);
        
        ApiClient.getInstance().post("/shopredenvelope/myRedEnv", map, true, new RequestCallback2() {
            @Override
            public void Success(final String str) {
                RedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(str);
                        Red_ShopData data = JsonUtils.fromJson(str, Red_ShopData.class);
                        if (data.getHeader().getStatus() == 0) {
                            shopData = data.getData();
                            sentList = shopData.getMySentList();
                            listView.setAdapter(new SentEnvelopeAdapter());
                        }
                    }
                });
            }
            
            @Override
            public void Fail(String json) {
            }
        });
    }
    
    // 条目：GrabbedItemHolder
    class GrabbedEnvelopeAdapter extends BaseAdapter {
        /**
         * Holds the row currently being bound and is overwritten on every getView, so the click
         * listener below captures a local id instead of reading this field.
         */
        private Red_ShopData.DataBean.MyGrabedListBean grabbedItem;
        
        @Override
        public int getCount() {
            return grabbedList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return grabbedList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same inflate-once and tag-cache steps as ShopEnvelopeAdapter, with its own holder
            // type.
            GrabbedItemHolder holder;
            if (convertView == null) {
                convertView = View.inflate(RedActivity.this, R.layout.item_red_dao, null);
                holder = new GrabbedItemHolder();
                
                holder.nameView = (TextView) convertView.findViewById(R.id.friend_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.drawOptionView = (TextView) convertView.findViewById(R.id.dialog_recent);
                holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
                holder.photoView = (ImageView) convertView.findViewById(R.id.im_image);
                
                holder.iconView = (ImageView) convertView.findViewById(R.id.im_view);
                holder.iconView2 = (ImageView) convertView.findViewById(R.id.im_view1);
                holder.arriveView = (TextView) convertView.findViewById(R.id.tv_dao);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_lingqu);
                holder.usedIcon = (ImageView) convertView.findViewById(R.id.im_yishiy);
                holder.pendingIcon = (ImageView) convertView.findViewById(R.id.im_dailingqu);
                holder.expiredIcon = (ImageView) convertView.findViewById(R.id.im_yiguoqi);
                holder.okView = (TextView) convertView.findViewById(R.id.tv_ok);
                convertView.setTag(holder);
            } else {
                holder = (GrabbedItemHolder) convertView.getTag();
            }
            
            // No reset is done before the chain: each handled status sets the colours and all four
            // icon visibilities itself, unlike ShopEnvelopeAdapter, whose status 3 and 4 branches
            // leave usedIcon to the earlier reset.
            grabbedItem = grabbedList.get(position);
            int myStatus = grabbedItem.getMyStatus();
            // Same status-to-style mapping as the shop list: 1 and 4 highlighted with iconView2,
            // the rest grey with iconView, plus usedIcon for 2 and expiredIcon for 3.
            if (myStatus == 1) {// 待使用
                holder.statusView.setText("待使用");
                holder.statusView.setTextColor(Color.parseColor("#FF5147"));
                holder.moneyView.setTextColor(Color.parseColor("#FF5147"));
                holder.arriveView.setTextColor(Color.parseColor("#333333"));
                holder.okView.setTextColor(Color.parseColor("#FF5147"));
                
                holder.iconView.setVisibility(View.GONE);
                holder.usedIcon.setVisibility(View.GONE);
                holder.iconView2.setVisibility(View.VISIBLE);
                holder.expiredIcon.setVisibility(View.GONE);
            } else if (myStatus == 2) {// 已使用
                holder.statusView.setText("已使用");
                holder.statusView.setTextColor(Color.parseColor("#999999"));
                holder.moneyView.setTextColor(Color.parseColor("#999999"));
                holder.arriveView.setTextColor(Color.parseColor("#999999"));
                holder.okView.setTextColor(Color.parseColor("#999999"));
                
                holder.usedIcon.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView2.setVisibility(View.GONE);
                holder.expiredIcon.setVisibility(View.GONE);
            } else if (myStatus == 3) {// 已过期
                holder.statusView.setText("已过期");
                holder.statusView.setTextColor(Color.parseColor("#999999"));
                holder.moneyView.setTextColor(Color.parseColor("#999999"));
                holder.arriveView.setTextColor(Color.parseColor("#999999"));
                holder.okView.setTextColor(Color.parseColor("#999999"));
                
                holder.expiredIcon.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.usedIcon.setVisibility(View.GONE);
                holder.iconView2.setVisibility(View.GONE);
            } else if (myStatus == 4) {// 待领取
                holder.statusView.setText("待领取");
                holder.statusView.setTextColor(Color.parseColor("#FF5147"));
                holder.moneyView.setTextColor(Color.parseColor("#FF5147"));
                holder.arriveView.setTextColor(Color.parseColor("#333333"));
                holder.okView.setTextColor(Color.parseColor("#FF5147"));
                
                holder.iconView.setVisibility(View.GONE);
                holder.iconView2.setVisibility(View.VISIBLE);
                holder.usedIcon.setVisibility(View.GONE);
                holder.expiredIcon.setVisibility(View.GONE);
            } else if (myStatus == 7) {// 未生效
                holder.statusView.setText("未生效");
                holder.statusView.setTextColor(Color.parseColor("#999999"));
                holder.moneyView.setTextColor(Color.parseColor("#999999"));
                holder.arriveView.setTextColor(Color.parseColor("#999999"));
                holder.okView.setTextColor(Color.parseColor("#999999"));
                
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView2.setVisibility(View.GONE);
                holder.usedIcon.setVisibility(View.GONE);
                holder.expiredIcon.setVisibility(View.GONE);
            } else if (myStatus == 8) {// 快过期
                holder.statusView.setText("快过期");
                holder.statusView.setTextColor(Color.parseColor("#999999"));
                holder.moneyView.setTextColor(Color.parseColor("#999999"));
                holder.arriveView.setTextColor(Color.parseColor("#999999"));
                holder.okView.setTextColor(Color.parseColor("#999999"));
                
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView2.setVisibility(View.GONE);
                holder.usedIcon.setVisibility(View.GONE);
                holder.expiredIcon.setVisibility(View.GONE);
            }
            
            Glide.with(getApplication()).load(grabbedItem.getPhotoUrl()).into(holder.photoView);
            holder.nameView.setText(grabbedItem.getShortDescribe());
            // Prefixing "" makes setText get the text form of drawOption.
            holder.drawOptionView.setText("" + grabbedItem.getDrawOption());
            holder.moneyView.setText("" + grabbedItem.getSingleAmount());
            holder.timeView.setText("到店领取时间:" + grabbedItem.getReceiveDateRange());
            
            // Copied to a final local because grabbedItem will hold another row by the time the
            // click happens; reading the field in onClick would open the wrong envelope.
            final String redId = grabbedItem.getRedEnvelopeId();
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", redId);
                    // Passes the shared remainTimes, which is 0 here unless a group list was
                    // loaded earlier in this activity.
                    bundle.putString("remainTimes", String.valueOf(remainTimes));
                    Intent intent = new Intent(getApplication(), ShopRedActivity.class);
                    intent.putExtra("red", bundle);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
    
    static class GrabbedItemHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView drawOptionView;
        public TextView moneyView;
        public ImageView photoView;
        public ImageView iconView;
        public ImageView iconView2;
        public ImageView pendingIcon;
        public TextView arriveView;
        public TextView statusView;
        public ImageView usedIcon;
        public ImageView expiredIcon;
        public TextView okView;
    }
    
    class SentEnvelopeAdapter extends BaseAdapter {
        /**
         * Same per-bind scratch field as grabbedItem, and for the same reason the listener
         * captures a local id.
         */
        private Red_ShopData.DataBean.MySentListBean sentItem;
        
        @Override
        public int getCount() {
            return sentList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return sentList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same inflate-once and tag-cache steps as the other two adapters.
            SentItemHolder holder;
            if (convertView == null) {
                convertView = View.inflate(RedActivity.this, R.layout.item_red_dao, null);
                holder = new SentItemHolder();
                
                holder.nameView = (TextView) convertView.findViewById(R.id.friend_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.drawOptionView = (TextView) convertView.findViewById(R.id.dialog_recent);
                holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
                holder.photoView = (ImageView) convertView.findViewById(R.id.im_image);
                
                holder.iconView = (ImageView) convertView.findViewById(R.id.im_view);
                holder.iconView2 = (ImageView) convertView.findViewById(R.id.im_view1);
                holder.arriveView = (TextView) convertView.findViewById(R.id.tv_dao);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_lingqu);
                holder.usedIcon = (ImageView) convertView.findViewById(R.id.im_yishiy);
                holder.pendingIcon = (ImageView) convertView.findViewById(R.id.im_dailingqu);
                holder.expiredIcon = (ImageView) convertView.findViewById(R.id.im_yiguoqi);
                holder.okView = (TextView) convertView.findViewById(R.id.tv_ok);
                convertView.setTag(holder);
            } else {
                holder = (SentItemHolder) convertView.getTag();
            }
            
            // Sent rows show no status: the status text and both icons are hidden, and nothing in
            // this adapter makes them visible again.
            holder.statusView.setVisibility(View.GONE);// 隐藏状态文字
            holder.iconView.setVisibility(View.GONE);
            holder.iconView2.setVisibility(View.GONE);
            
            sentItem = sentList.get(position);
            Glide.with(getApplication()).load(sentItem.getPhotoUrl()).into(holder.photoView);
            holder.nameView.setText(sentItem.getShortDescribe());
            holder.drawOptionView.setText("" + sentItem.getDrawOption());
            // Prefixing "" makes setText get the amount as text, as in the other adapters.
            holder.moneyView.setText("" + sentItem.getSingleAmount());
            holder.timeView.setText("到店领取时间: " + sentItem.getReceiveDateRange());
            
            sentItem.getMyStatus();
            // Kept in a final local so the listener opens the envelope of the row it was bound
            // with.
            final String redEnvelopeId = sentItem.getRedEnvelopeId();
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", redEnvelopeId);
                    bundle.putString("remainTimes", String.valueOf(remainTimes));
                    Intent intent = new Intent(getApplication(), ShopRedActivity.class);
                    intent.putExtra("red", bundle);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
    
    /**
     * Row view cache for SentEnvelopeAdapter, filled from the same item_red_dao ids as the other
     * holders.
     */
    static class SentItemHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView drawOptionView;
        public TextView moneyView;
        public ImageView photoView;
        public ImageView iconView;
        public ImageView iconView2;
        public ImageView pendingIcon;
        public TextView arriveView;
        public TextView statusView;
        public ImageView usedIcon;
        public ImageView expiredIcon;
        public TextView okView;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (groupId.equals("")) {
            numberLayout.setVisibility(View.VISIBLE);
            goShopButton.setVisibility(View.VISIBLE);
        } else {
            numberLayout.setVisibility(View.VISIBLE);
            goShopButton.setVisibility(View.GONE);
            loadShopEnvelopes();
        }
    }
}
