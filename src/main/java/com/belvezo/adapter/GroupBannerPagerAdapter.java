/*
 * Fills a paging banner with pages for the groups, repeating the group list so that it seems to
 * loop. Each page shows the group's photo, name and owner. It also shows one action area, chosen
 * from the join state and the red count: joined groups open the team chat, and the others call
 * joinGroup. joinGroup posts a join request and handles the reply on the UI thread, where it
 * either shows the server's validate text or opens the chat for the returned group. The context
 * must be an Activity, because the reply is posted through runOnUiThread on it.
 */
package com.belvezo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belvezo.R;
import com.belvezo.bean.GroupCan;
import com.belvezo.bean.GroupData;
import com.belvezo.bean.common.Header;
import com.belvezo.im.session.ChatLauncher;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.XCRoundRectImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>功能描述：<b>轮播图适配器<br>
 * 页数为群组数的2000倍，循环显示群组<br>
 */
public class GroupBannerPagerAdapter extends PagerAdapter {

    private Context context;

    /**
     * Held by reference, not copied. Each page reads its entry by index when it is built, and
     * again when its button is clicked.
     */
    private List<GroupCan.DataBean> groups;

    public GroupBannerPagerAdapter(Context context, List<GroupCan.DataBean> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        // With 3 groups there are 6000 pages. An empty list gives 0 pages, so no page is built and
        // the modulo in instantiateItem never sees a zero divisor.
        return groups.size() * 2000;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        // Maps the virtual page to a group. With 3 groups, page 4001 gives 4001 % 3 = 2, which is
        // the third group.
        final int index = position % groups.size();

        // Inflated without attaching. The view is added to the container below, and destroyItem
        // removes it again.
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_item, container, false);

        XCRoundRectImageView xcRoundRectImageView = (XCRoundRectImageView) inflate.findViewById(R.id.xc_image);
        Glide.with(context).load(groups.get(index).getPhotoUrl()).into(xcRoundRectImageView);

        TextView groupNameTv = (TextView) inflate.findViewById(R.id.tv_group_name);
        groupNameTv.setText(groups.get(index).getName());

        ((TextView) inflate.findViewById(R.id.tv_name)).setText("群主:  " + groups.get(index).getOwnerName());

        //领取按钮
        RelativeLayout rlGroupSee = (RelativeLayout) inflate.findViewById(R.id.rl_group_see);
        RelativeLayout rlGroupRed = (RelativeLayout) inflate.findViewById(R.id.rl_group_red);
        RelativeLayout rlCount = (RelativeLayout) inflate.findViewById(R.id.rl_count);

        // There are three cases. A joined group with a red count above 0 shows the red button and
        // the count badge, and the button opens the chat. A joined group with no reds shows the
        // see button, which also opens the chat. A group not yet joined shows the red button wired
        // to joinGroup and hides the badge.
        if (groups.get(index).isIsJoined()) {
            if (groups.get(index).getRedCount() > 0) {
                rlGroupSee.setVisibility(View.GONE);
                rlGroupRed.setVisibility(View.VISIBLE);
                rlGroupRed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatLauncher.startTeamChat(context, groups.get(index).getGroupId());
                    }
                });
                // The badge shows the red count as a plain number, so 5 becomes "5".
                TextView tvCount = (TextView) inflate.findViewById(R.id.tv_count);
                tvCount.setText(String.valueOf(groups.get(index).getRedCount()));
                rlCount.setVisibility(View.VISIBLE);
            } else {
                rlCount.setVisibility(View.GONE);
                rlGroupSee.setVisibility(View.VISIBLE);
                rlGroupSee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatLauncher.startTeamChat(context, groups.get(index).getGroupId());
                    }
                });
                rlGroupRed.setVisibility(View.GONE);
            }
        } else {
            rlGroupSee.setVisibility(View.GONE);
            rlGroupRed.setVisibility(View.VISIBLE);
            rlGroupRed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    joinGroup(groups.get(index).getGroupId());
                }
            });
            rlCount.setVisibility(View.GONE);
        }

        // The pager expects instantiateItem to attach the view itself. The returned view becomes
        // the page key that isViewFromObject compares by identity.
        container.addView(inflate);

        return inflate;
    }

    /**
     * 加入群组
     */
    private void joinGroup(String groupId) {

        Map<String, Object> params = new HashMap<>();

        params.put("groupId", groupId);

        ApiClient.getInstance().post("/im/group/join", params, true, new RequestCallback2() {

            @Override
            public void Fail(String message) {
                // A failed request is only logged, and the page shows no message.
                Logger.error(message);
            }

            @Override
            public void Success(final String response) {

                ((Activity) context).runOnUiThread(new Runnable() {

                    // Both fields belong to this Runnable and are filled inside run(). One holds
                    // the group id returned by the server, and the other holds the raw data object
                    // so that the optional validate key can be tested.
                    private String groupId;
                    private JSONObject jsonData;

                    @Override
                    public void run() {

                        Logger.info(response);

                        // The reply is parsed twice. Gson gives the header status and the group
                        // id, while the JSONObject below exposes the raw data node so that the
                        // presence of validate can be checked. If the raw parse fails, jsonData
                        // stays null and the flow goes on to open the chat.
                        GroupData data = new Gson().fromJson(response, GroupData.class);
                        try {

                            JSONObject root = new JSONObject(response);

                            jsonData = root.getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Header header = data.getHeader();

                        // Status 0 counts as success. Any other status shows the header's message
                        // as a short toast.
                        if (header.getStatus() == 0) {

                            groupId = data.getData().getGroupId();

                            // A validate key inside data keeps the chat from opening and shows its
                            // text in a dialog instead. If reading the key fails, the dialog shows
                            // an empty message.
                            if (jsonData != null && jsonData.has("validate")) {

                                String msg = "";

                                try {
                                    msg = jsonData.getString("validate");
                                } catch (JSONException e) {
                                }

                                DialogUtils.showMessage(context, "提示", msg);

                            } else
                                ChatLauncher.startTeamChat(context, groupId);

                        } else {
                            Toast.makeText(context, header.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }
}
