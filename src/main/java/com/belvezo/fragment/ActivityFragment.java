/*
 * Lists promotional activities fetched from ActivityApi in a ListView, showing a placeholder
 * layout when none come back. initViews installs the ActivityAdapter that loadData's callback
 * later fills, so it must run first. The list is fetched again whenever the fragment becomes
 * visible after being hidden. Tapping an item's image sends a click record through logAdvClick,
 * then opens its url either inside WebViewActivity or in an external viewer.
 */
package com.belvezo.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.bumptech.glide.Glide;
import com.belvezo.R;
import com.belvezo.activity.WebViewActivity;
import com.belvezo.adapter.HolderListAdapter;
import com.belvezo.base.BaseFragment;
import com.belvezo.net.service.ActivityApi;
import com.belvezo.net.service.ServiceFactory;
import com.belvezo.net.service.transformer.RxTransformers;
import com.belvezo.net.service.consumer.ErrorConsumer;
import com.belvezo.net.service.consumer.NoopConsumer;
import com.belvezo.net.service.consumer.NoopErrorConsumer;
import com.belvezo.net.service.model.activity.ActivityListResp;
import com.belvezo.net.service.model.activity.ActivityLoggerReq;
import com.belvezo.utils.Logger;
import com.belvezo.viewHolder.ActivityViewHolder;

import java.util.List;

/**
 * 活动Fragment界面
 */
public class ActivityFragment extends BaseFragment {
    /**
     * Placeholder shown instead of data when the fetched list is null or empty.
     */
    private RelativeLayout emptyView;
    private ListView listView;

    public ActivityFragment() {
        this.title = "活动界面";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity;
    }

    /**
     * 添加活动点击日志
     */
    public void logAdvClick(String advId) {
        ActivityLoggerReq req = new ActivityLoggerReq();
        req.setAdvId(advId);
        // Fire-and-forget: both the response and any error go to no-op consumers, so a failed
        // record has no effect on the UI.
        ServiceFactory.create(ActivityApi.class)
                .addActivityRecord(req)
                .compose(RxTransformers.responseTransformer)
                .subscribe(new NoopConsumer(), new NoopErrorConsumer());
    }

    @Override
    protected void initViews() {
        emptyView = (RelativeLayout) rootView.findViewById(R.id.rl_data_not_found);
        listView = ((ListView) rootView.findViewById(R.id.activty_list));
        // The adapter is created once here; loadData only swaps its items.
        listView.setAdapter(new ActivityAdapter(activity));
    }

    @Override
    protected void loadData() {
        ServiceFactory.create(ActivityApi.class)
                .listActivities()
                .compose(RxTransformers.responseTransformer)
                .subscribe((Consumer<List<ActivityListResp>>) resps -> {
                    // Null and empty responses both show the placeholder, and the adapter still
                    // receives the response either way.
                    if (resps == null || resps.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                    // Reads the adapter back from the ListView rather than from a field, which
                    // depends on initViews having set it.
                    ActivityAdapter adapter = (ActivityAdapter) listView.getAdapter();
                    adapter.setItems(resps);
                    adapter.notifyDataSetChanged();
                }, new ErrorConsumer(activity));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads on every transition to visible, not on hide.
        if (!hidden) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 内部类,活动Adapter
     */
    class ActivityAdapter extends HolderListAdapter<ActivityListResp, ActivityViewHolder> {
        /**
         * Binds ActivityListResp items to ActivityViewHolder rows inflated from item_activity.
         */
        ActivityAdapter(Context context) {
            super(context, ActivityViewHolder.class);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_activity;
        }

        @Override
        protected void initHolder(View convertView, ActivityViewHolder holder) {
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_view_activity);
            holder.beginTime = (TextView) convertView.findViewById(R.id.beginTime);
        }

        @Override
        protected void bindItem(ActivityViewHolder holder, int position, ActivityListResp item) {

            String pic = item.getPic();
            String url = item.getUrl();
            String target = item.getTarget();

            String beginTime = item.getBeginTime();
            String endTime = item.getEndTime();
            String id = item.getId();

            Glide.with(this.context).load(pic).into(holder.ivImage);
            // Shows the validity-period label followed by the begin and end times, joined with a
            // dash.
            holder.beginTime.setText("有效期:  " + beginTime + " - " + endTime);
            holder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Catches exceptions thrown synchronously while building or subscribing the
                    // log request, so logging trouble never stops navigation; errors delivered
                    // through the stream go to the no-op consumer instead.
                    try {
                        logAdvClick(id);
                    } catch (Exception e) {
                        Logger.error("添加活动点击日志错误");
                    }
                    // A null or blank url ends the click after logging, and nothing opens.
                    if (url == null)
                        return;
                    if ("".equals(url.trim()))
                        return;
                    // Target "1" opens the url in the app's WebViewActivity, with url and target
                    // as extras; any other value sends an ACTION_VIEW intent to whatever app
                    // handles the url.
                    if (target.equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("url", url);
                        intent.putExtra("target", target);
                        intent.setClass(getActivity(), WebViewActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK lets the external handler start in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                }
            });
        }
    }
}
