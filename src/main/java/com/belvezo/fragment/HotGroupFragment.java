/*
 * Shows recommended groups from GroupApi, requested with page "hot", in a two-column staggered
 * grid, each row marked with its pending red-envelope count from RedEnvelopeApi. The
 * GroupAdapter's groups list is the shared state: loadRecommendGroups replaces it, and
 * loadRedCounts then writes counts into those same objects by matching group id. Every callback
 * ends by posting notifyDataSetChanged to the UI thread. Data is reloaded on resume, when the
 * fragment is shown again, after a join, and on each MyApp.ACTION_REFRESH local broadcast. Tapping
 * a joined group opens its team chat; otherwise it joins the group or opens GroupcanActivity.
 */
package com.belvezo.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

import com.bumptech.glide.Glide;
import com.belvezo.MainActivity;
import com.belvezo.MyApp;
import com.belvezo.R;
import com.belvezo.activity.GroupcanActivity;
import com.belvezo.base.BaseFragment;
import com.belvezo.bean.redenvelope.RedEnvelopeCount;
import com.belvezo.im.session.ChatLauncher;
import com.belvezo.net.service.GroupApi;
import com.belvezo.net.service.RedEnvelopeApi;
import com.belvezo.net.service.ServiceFactory;
import com.belvezo.net.service.consumer.ErrorConsumer;
import com.belvezo.net.service.transformer.RxTransformers;
import com.belvezo.net.service.model.activity.ActivityTypeReq;
import com.belvezo.net.service.model.im.JoinGroupReq;
import com.belvezo.net.service.model.im.JoinGroupResp;
import com.belvezo.net.service.model.im.RecommendGroupResp;
import com.belvezo.utils.CustomRoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

import me.codeboy.android.aligntextview.AlignTextView;

/**
 * 热门组fragment
 */
public class HotGroupFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private GroupAdapter adapter;

    /**
     * Starts both requests independently. Because either may finish first, loadRecommendGroups
     * fetches counts again after replacing the list, so the counts end up on the current group
     * objects.
     */
    private void refreshAll() {
        loadRecommendGroups();
        loadRedCounts();
    }

    /**
     * Posts the refresh to the main thread; when already there, runOnUiThread runs it at once.
     */
    private void notifyAdapterChanged() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private LocalBroadcastManager broadcastManager;
    /**
     * One receiver instance for the fragment's lifetime, so the same object can be unregistered.
     */
    private RefreshReceiver refreshReceiver = new RefreshReceiver();

    /**
     * Lazily obtains the process-wide LocalBroadcastManager, locking on MainActivity.class while
     * creating it; register and unregister go through this same instance.
     */
    private LocalBroadcastManager getBroadcastManager() {
        if (broadcastManager == null) {
            synchronized (MainActivity.class) {
                if (broadcastManager == null)
                    broadcastManager = LocalBroadcastManager.getInstance(getActivity());
            }
        }
        return broadcastManager;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hot_group_layout;
    }

    public void joinGroup(String groupId1) {
        final String groupId = groupId1;
        // Anonymous JoinGroupReq subclass whose initializer block sets the group id captured from
        // the final local.
        JoinGroupReq req = new JoinGroupReq() {
            {
                setGroupId(groupId);
            }
        };
        ServiceFactory.create(GroupApi.class)
                .joinGroup(req)
                .compose(RxTransformers.responseTransformer)
                .subscribe(new Consumer<JoinGroupResp>() {
                    @Override
                    public void accept(JoinGroupResp resp) {
                        // Refreshes first, so the joined state and counts update whatever the
                        // outcome.
                        refreshAll();
                        // A null validate field means the join went through and the chat opens
                        // directly; otherwise its text is shown as a toast.
                        if (resp.getValidate() == null) {
                            ChatLauncher.startTeamChat(activity, resp.getGroupId());
                        } else {
                            Toast.makeText(activity, resp.getValidate(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ErrorConsumer(activity));
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Two vertical columns whose items may differ in height.
        StaggeredGridLayoutManager staggered = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggered);
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);

        broadcastManager = getBroadcastManager();
        IntentFilter refreshFilter = new IntentFilter(MyApp.ACTION_REFRESH);
        // Paired with the unregister in onDestroyView.
        broadcastManager.registerReceiver(refreshReceiver, refreshFilter);
    }

    @Override
    protected void loadData() {
        refreshAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getBroadcastManager().unregisterReceiver(refreshReceiver);
    }

    public void loadRecommendGroups() {
        ActivityTypeReq req = new ActivityTypeReq();
        // Requests the recommendation list for the "hot" page.
        req.setPage("hot");
        ServiceFactory.create(GroupApi.class)
                .recommendGroups(req)
                .compose(RxTransformers.responseTransformer)
                .subscribe(new Consumer<List<RecommendGroupResp>>() {
                    @Override
                    public void accept(List<RecommendGroupResp> list) {
                        // A null list keeps the current groups, but the grid is still refreshed
                        // and the counts are fetched again.
                        if (list != null) {
                            adapter.replaceGroups(list);
                        }
                        notifyAdapterChanged();
                        loadRedCounts();
                    }
                }, new ErrorConsumer(activity));
    }

    /**
     * 获取各群的红包数量并更新到列表中
     */
    public void loadRedCounts() {
        ServiceFactory.create(RedEnvelopeApi.class)
                .getRedEnvelopeCounts()
                .compose(RxTransformers.responseTransformer)
                .subscribe(new Consumer<List<RedEnvelopeCount>>() {
                    @Override
                    public void accept(List<RedEnvelopeCount> redCounts) {

                        // For each count, scans the groups and stops at the first one with the
                        // same id; groups with no matching count keep whatever redCount they
                        // already had.
                        for (RedEnvelopeCount count : redCounts) {
                            for (RecommendGroupResp group : adapter.getGroups()) {
                                if (count.getGroup_id().equals(group.getGroupId())) {
                                    group.setRedCount(count.getCount());
                                    break;
                                }
                            }
                        }
                        notifyAdapterChanged();
                    }
                }, new ErrorConsumer(activity));

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The immediate notify redraws the current data while the new requests are in flight.
            refreshAll();
            notifyAdapterChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same refresh as when the fragment is shown again.
        refreshAll();
        notifyAdapterChanged();
    }

    class GroupAdapter extends RecyclerView.Adapter {
        /**
         * Starts empty, so getItemCount is 0 before the first response; replaceGroups may later
         * swap in the caller's own list.
         */
        private List<RecommendGroupResp> groups = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because inflateHolder creates every holder.
            bindHolder((GroupViewHolder) holder, position);
        }

        @NonNull
        public GroupViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_viewpager,
                    parent, false);
            return new GroupViewHolder(view);
        }

        public List<RecommendGroupResp> getGroups() {
            return groups;
        }

        public void bindHolder(@NonNull final GroupViewHolder holder, final int position) {
            final RecommendGroupResp group = groups.get(position);
            holder.nameText.setText(group.getName());
            final String groupId = group.getGroupId();
            // An empty intro falls back to a fixed promotional line.
            holder.introText.setText("".equals(group.getIntro()) ? "精彩内容、每日福利，不要错过噢!" : group.getIntro());
            Glide.with((Activity) activity)
                    .load(group.getPhotoUrl())
                    .into(holder.avatarImage);
            // isJoined() == 1 marks a joined group: the join layout hides and joinText shows; any
            // other value does the opposite.
            if (group.isJoined() == 1) {
                holder.groupLayout.setVisibility(View.GONE);
                holder.joinText.setVisibility(View.VISIBLE);
            } else {
                holder.groupLayout.setVisibility(View.VISIBLE);
                holder.joinText.setVisibility(View.GONE);
            }
            // Listeners are set on every bind because holders are recycled. Each one captures the
            // group bound now, so a reused row never acts on its old group.
            holder.joinText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (group.isJoined() == 1) {
                        ChatLauncher.startTeamChat(activity, group.getGroupId());
                    } else {
                        joinGroup(group.getGroupId());
                    }
                }
            });
            holder.memberCountText.setText("群人数: " + group.getMemberCnt() + "人");
            holder.numberText.setText("" + group.getMemberCnt());
            holder.outLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Joined groups open the team chat; others open GroupcanActivity with the
                    // group id and member count as extras.
                    if (group.isJoined() == 1) {
                        ChatLauncher.startTeamChat(activity, group.getGroupId());
                    } else {
                        Intent intent = new Intent(activity, GroupcanActivity.class);
                        intent.putExtra("groupId", groupId);
                        intent.putExtra("number", group.getMemberCnt());
                        Log.e("点击按钮groupId是:", groupId);
                        startActivity(intent);
                    }
                }
            });
            // The button appears only for a positive count; e.g. a count of 3 gives a label saying
            // there are 3 red envelopes.
            if (group.getRedCount() > 0) {
                holder.redCountButton.setVisibility(View.VISIBLE);
                holder.redCountButton.setText("有" + group.getRedCount() + "个红包");
            } else {
                holder.redCountButton.setVisibility(View.GONE);
            }
        }

        /**
         * Caps the list at 100 groups. With 150 items, the current list is cleared and items 0 to
         * 99 are copied in. With 80 items, the adapter adopts the given list object itself, so
         * later changes to it show in the grid.
         */
        public void replaceGroups(List<RecommendGroupResp> items) {
            // 最多显示100个群
            if (items.size() > 100) {
                groups.clear();
                for (int i = 0; i < 100; i++) {
                    groups.add(items.get(i));
                }
            } else {
                groups = items;
            }
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        /**
         * Group ViewHolder
         */
        public class GroupViewHolder extends RecyclerView.ViewHolder {
            private final RelativeLayout groupLayout;
            private final CustomRoundAngleImageView avatarImage;
            private final TextView nameText;
            private final AlignTextView introText;
            private final TextView joinText;
            private final TextView memberCountText;
            private final RelativeLayout outLayout;
            private final Button redCountButton;
            private final TextView numberText;

            /**
             * Looks up all row views once per holder, so binding only sets values.
             */
            public GroupViewHolder(View itemView) {
                super(itemView);
                groupLayout = (RelativeLayout) itemView.findViewById(R.id.rd_group);
                avatarImage = (CustomRoundAngleImageView) itemView.findViewById(R.id.item_team_img);
                nameText = (TextView) itemView.findViewById(R.id.item_team_name);
                introText = (AlignTextView) itemView.findViewById(R.id.item_team_desc);
                joinText = (TextView) itemView.findViewById(R.id.bt_group);
                memberCountText = (TextView) itemView.findViewById(R.id.tv_page);
                outLayout = (RelativeLayout) itemView.findViewById(R.id.rl_out);
                redCountButton = (Button) itemView.findViewById(R.id.tv_redcount);
                numberText = (TextView) itemView.findViewById(R.id.tv_number);
            }
        }
    }

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh broadcast reloads the group list, which in turn reloads the counts.
            loadRecommendGroups();
        }
    }
}
