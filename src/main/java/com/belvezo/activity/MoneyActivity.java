/*
 * Shows the user's wallet: the balance, a progress bar toward the cash-withdrawal limit, and a
 * paged list of income and expense records. loadData requests the balance and refreshes the list
 * from page 0. Each request answers on a callback and moves view work onto the UI thread. Paging
 * state (page, noMore, loading) is shared by loadDetails and the scroll listener: reaching the
 * bottom asks for the next page, and reaching the top refreshes from page 0. Taps on the withdraw
 * button or the bottom bar open CashActivity.
 */
package com.belvezo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.DetailData;
import com.belvezo.bean.LooseData;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.MyListView;
import com.belvezo.utils.RequestCallback2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyActivity extends BaseActivity{

    /**
     * Filled only by a successful balance response; the progress bar code reads it and assumes it
     * is set.
     */
    private BigDecimal balance;
    private RelativeLayout outLayout,bottomLayout;
    private TextView moneyText,balanceText;
    private Button cashButton;
    private ProgressBar progressBar;
    private ImageView arrowImage;
    private MyListView listView;

    /**
     * Limit as returned by the server, in hundredths of a unit; loadBalance divides it by 100
     * before comparing it with balance.
     */
    private int cashLimit;
    /**
     * Static, so it is shared by every instance of this screen; initData resets it to 0 for that
     * reason.
     */
    private static int page;
    /**
     * Set once a page comes back with fewer than 10 records, so later scroll-down loads stop; a
     * refresh clears it.
     */
    private boolean noMore = false;
    /**
     * Guard that allows only one detail request in flight; every exit path of loadDetails and its
     * callbacks resets it.
     */
    private boolean loading = false;

    private DetailAdapter adapter;
    private List<DetailData.DataBean> details;

    /**
     * Fetches the balance and cash limit; on status 0 it shows the balance and fills the progress
     * bar, otherwise it toasts the server message.
     */
    private void loadBalance() {
        ApiClient.getInstance().requestWithParams("/user/trade/balancev", null, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
            }

            @Override
            public void Success(final String body) {
                Logger.info(body);
                final Gson gson = new Gson();
                MoneyActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        LooseData looseData = gson.fromJson(body, LooseData.class);
                        LooseData.HeaderBean header = looseData.getHeader();
                        LooseData.DataBean data = looseData.getData();
                        if (header.getStatus() == 0) {
                            balance = data.getBalance();
                            cashLimit = data.getCashLimit();
                            MoneyActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    balanceText.setText(balance + "");
                                    // The cash limit in the same units as balance, e.g. a
                                    // cashLimit of 5000 gives 50.
                                    BigDecimal b = new BigDecimal(cashLimit)
                                            .divide(new BigDecimal(100));
                                    b.subtract(balance);
                                    balance.compareTo(b);
                                    // Progress is balance / limit, cut to two decimals with DOWN
                                    // and scaled to a percent, e.g. 12.345 / 50 = 0.2469 → 0.24 →
                                    // 24; a balance equal to or above the limit shows 100.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            // progress in percent of the cash limit, capped at 100
                                            progressBar
                                                            .setProgress(balance
                                                                    .compareTo(b) == -1 ? balance
                                                                    .divide(b, 2, RoundingMode.DOWN).multiply(
                                                                            new BigDecimal(
                                                                                    100))
                                                                    .intValue() : 100);
                                        }
                                    }.start();
                                }
                            });
                        } else {
                            Toast.makeText(MoneyActivity.this, header.getMsg(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_money;
    }

    /**
     * Sets the list height to the sum of its measured rows plus the dividers between them, so the
     * list can sit inside a scrolling parent at full length; the height counts only the rows
     * present when it runs.
     */
    public void setListViewHeight(ListView listview) {
        ListAdapter listAdapter = listview.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listview);
            //测量列表项的高度
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();//统计所有子项高度

        }
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = totalHeight + (listview.getDividerHeight() * (listAdapter.getCount() - 1)) ;
        listview.setLayoutParams(params);
    }

    /**
     * Renders the records in details; rows reuse convertView and a ViewHolder, so every visible
     * state must be set again on each bind.
     */
    class DetailAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return details.size();
        }

        @Override
        public Object getItem(int position) {
            return details.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(null == convertView){
                convertView=View.inflate(MoneyActivity.this, R.layout.item_find, null);
                holder = new ViewHolder();
                holder.createTimeView = (TextView) convertView.findViewById(R.id.friend_name);
                holder.amountView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.memoView = (TextView) convertView.findViewById(R.id.dialog_recent);
                holder.redDot= (TextView) convertView.findViewById(R.id.red_point);
                holder.redDotAlt = (TextView) convertView.findViewById(R.id.red_pointt);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            final DetailData.DataBean bean = details.get(position);
            holder.createTimeView.setText(bean.getCreateTime());
            holder.memoView.setText(bean.getMemo());
            // "O" marks an outgoing record, shown with a minus sign in a dark color; every other
            // value is treated as incoming, shown with a plus sign in an accent color.
            if(bean.getInOut().equals("O")){
                holder.redDot.setVisibility(View.GONE);
                holder.redDotAlt.setVisibility(View.GONE);
                holder.amountView.setTextColor(Color.parseColor("#4B5667"));
                int amount = bean.getAmount();
                // Amounts arrive in hundredths: 1205 gives yuan 12 and fen 5, and fen/10 and
                // fen%10 print "12.05", keeping two decimal digits.
                int yuan = amount / 100;
                int fen = amount % 100;
                String amountText = yuan+"."+fen/10+fen%10;
                holder.amountView.setText("-"+amountText);
            }else{
				int amount = bean.getAmount();
				int yuan = amount/100;
                int fen = amount%100;
				String amountText = yuan+"."+fen/10+fen%10;
				holder.amountView.setText("+"+amountText  );
                holder.amountView.setTextColor(Color.parseColor("#FB7557"));
				holder.redDot.setVisibility(View.GONE);
				holder.redDotAlt.setVisibility(View.GONE);
            }
            // A recycled row may still hold the listener of an earlier record, so it is cleared
            // before the memo check.
            convertView.setOnClickListener(null);
            // Only records whose memo matches this exact text are clickable; they open
            // WeixinGroupActivity with the record's serial number under "id", inside a bundle
            // passed as "red".
            if("入群服务费".equals(bean.getMemo())){
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(getApplication(), WeixinGroupActivity.class);
                        bundle.putString("id",bean.getSerialsNumber());
                        bundle.putBoolean("true",false);
                        intent.putExtra("red",bundle);
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }
    }
    /**
     * Loads one page of records; up = true starts again from page 0 and replaces the list, up =
     * false appends the next page.
     */
    public void loadDetails(boolean up) {
        if (loading) {
            return;
        }
        // Checks loading a second time under a lock, so two callers that both passed the first
        // check cannot both start a request.
        synchronized (MoneyActivity.class) {
            if (loading) {
                return;
            } else {
                loading = true;
            }
        }
        // A scroll-down load after the last page has arrived does nothing and frees the guard.
        if (noMore&&page>0&&!up) {
            loading = false;
            return;
        }
        final boolean upOrDown = up;
        if (up) {
            page = 0;
            noMore = false;
        }
        String token = AppConfig.getValue("Authorization").toString();
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        ApiClient.getInstance().request("/user/trade/dealing?page=" + page, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
                loading = false;
            }

            @Override
            public void Success(final String body) {
                Logger.info(body);
                Gson gson = new Gson();
                final DetailData detailData = gson.fromJson(body, DetailData.class);
                // An empty page marks the end and returns before the UI update, so the current
                // list is left as it is, even on a refresh.
                if (detailData.getData().size() == 0) {
                    noMore = true;
                    loading = false;
                    return;
                }
                // A full page of 10 means more may follow, so the next call asks for page + 1; a
                // shorter page is taken as the last.
                if (detailData.getData().size() == 10) {
                    page ++;
                } else {
                    noMore = true;
                }
                MoneyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh clears the list inside the same UI-thread task that adds the
                        // new records, so the adapter never shows a half-updated list.
                        if (upOrDown) {
                            details.clear();
                        }
                        details.addAll(detailData.getData());
                        adapter.notifyDataSetChanged();   //刷新adapter
                    }
                });
                loading = false;
            }
        });

    }
    /**
     * Keeps the row's views, found once when the row is inflated, so later binds skip
     * findViewById.
     */
    static class ViewHolder {

        public TextView createTimeView;

        public TextView amountView;

        public TextView memoView;
		public TextView redDot;
		public TextView redDotAlt;
    }

    private String token;
    private String imAccid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {
        page = 0;
        // Both values default to an empty string when the preference has not been stored.
        token = getSharedPreferences("app_token", MODE_PRIVATE).getString("app_token", "");
        imAccid = getSharedPreferences("im_accid", MODE_PRIVATE).getString("im_accid", "");
    }

    @Override
    protected void initView() {
        listView = (MyListView)findViewById(R.id.lv_list);
        details = new ArrayList<>();
        adapter = new DetailAdapter();
        listView.setAdapter(adapter);
        setListViewHeight(listView);
        listView.setFocusable(false);
        progressBar = (ProgressBar)findViewById(R.id.pb_bar);
        moneyText = (TextView)findViewById(R.id.tv_view_money);
        outLayout = (RelativeLayout)findViewById(R.id.ly_out);
        bottomLayout = (RelativeLayout)findViewById(R.id.ll_bottom);
        cashButton = (Button)findViewById(R.id.bt_monkey);
        balanceText = (TextView)findViewById(R.id.tv_monkey);
        arrowImage = (ImageView)findViewById(R.id.tv_lift);
        outLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), CashActivity.class);
                startActivity(intent);
            }
        });
        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), CashActivity.class);
                startActivity(intent);
            }
        });
        // When scrolling stops at the last row it loads the next page, and at the first row it
        // refreshes; when every row fits on screen both checks pass and both loads are asked for,
        // but the loading guard lets only one run.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE: // 空闲状态
                        if (listView.getLastVisiblePosition()
                                == (listView.getCount()-1)) {
                            Log.e("list", "滚动到底部");
                            loadDetails(false);
                        }
                        if (listView.getFirstVisiblePosition() == 0) {
                            Log.e("list", "滚动到dingbu");
                            loadDetails(true);
                        }
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void loadData() {
        loadBalance();
        loadDetails(true);
    }
}
