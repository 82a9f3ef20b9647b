/*
 * Shows the user's blacklist. loadData fetches "/blacklist/getBlacklist" and, on status 0,
 * replaces the blacklist field with the reply's data and refreshes BlackAdapter, which reads that
 * field for each row's nickname and photo. Tapping a row opens HomeActivity with that entry's
 * blacklisted user id as "accId". Failures and non-zero statuses are reported with a toast.
 */
package com.belvezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.BlacklistData;
import com.belvezo.bean.HeaderBean;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.widget.TitleWidget;

import java.util.ArrayList;
import java.util.List;

public class BlackActivity extends BaseActivity {

    private ListView blackList;
    private BlackAdapter adapter;
    private TitleWidget titleWidget;
    /**
     * Starts empty, so the adapter attached in initView shows no rows before the reply; loadData
     * later swaps in the reply's list by reference.
     */
    private List<BlacklistData.DataBean> blacklist = new ArrayList<>();
    private String nickname;
    private String photoUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_black;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void initView() {
        blackList = (ListView) findViewById(R.id.black_list);
        adapter = new BlackAdapter();
        blackList.setAdapter(adapter);
        titleWidget = (TitleWidget) findViewById(R.id.tilte);
        titleWidget.setTitle("黑名单");
        titleWidget.setBackVisible(true);
    }

    @Override
    public void loadData() {
        // Parsing and the status read run directly in the callback; only the list swap, the
        // refresh and the toasts go through runOnUiThread, because Android views must be changed
        // on the main thread.
        ApiClient.getInstance().get("/blacklist/getBlacklist", true, new RequestCallback2() {
            @Override
            public void Fail(String e) {
                Logger.error(e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void Success(String response) {
                Logger.info(response);
                final BlacklistData blacklistData = new Gson().fromJson(response, BlacklistData.class);
                final HeaderBean headerBean = blacklistData.getHeader();
                final int status = headerBean.getStatus();
                 runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status == 0) {
                            // The adapter reads this field on every call, so replacing the
                            // reference and then calling notifyDataSetChanged is enough to show
                            // the new rows.
                            blacklist = blacklistData.getData();
                            // After the loop, nickname and photoUrl hold the last entry's values;
                            // with an empty list they keep their previous values.
                            for(int i=0;i<blacklist.size();i++) {
                                BlacklistData.DataBean blacklis = blacklist.get(i);
                                nickname = blacklis.getNickname();
                                photoUrl = blacklis.getPhotoUrl();
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(activity,headerBean.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    class BlackAdapter extends BaseAdapter {
        public BlackAdapter() {

        }
        @Override
        public int getCount() {
            return blacklist.size();
        }

        @Override
        public Object getItem(int position) {
            return blacklist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered; otherwise the holder
                // stored in its tag is reused.
                convertView = View.inflate(getApplication(), R.layout.item_black, null);
                holder = new ItemHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.black_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.black_name);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
           // Prefixing "" shows a null nickname as the text "null".
           holder.nameView.setText(""+blacklist.get(position).getNickname());
            String url = blacklist.get(position).getPhotoUrl();
            // Loads the photo from its URL into the row's ImageView, which may be a recycled one.
            Glide.with(activity).load(url).into(holder.imageView);
            // The listener is set again on every bind, so a recycled row opens the user at its
            // current position rather than the one it was first bound to.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String accId = blacklist.get(position).getBlacklistUserId();
                    Intent intent = new Intent(getApplication(), HomeActivity.class);
                    intent.putExtra("accId", accId);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Keeps the row's two views in its tag so that rebinding skips findViewById.
     */
    static class ItemHolder {
        public ImageView imageView;
        public TextView nameView;
    }
}
