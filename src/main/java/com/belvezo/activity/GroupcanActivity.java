/*
 * Shows a chat group's introduction and lets the user join it. onCreate reads the group id from
 * the "groupId" extra and immediately calls loadMembers. loadMembers posts that id to
 * /im/group/getUsers and fills the member thumbnails, group photo, name, member count and intro
 * from the reply. The suggest button calls joinGroup with the same id. joinGroup posts to
 * /im/group/join and, on status 0, either shows the server's validation message or opens the team
 * chat. On any other status it shows the header message.
 */
package com.belvezo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.GroupData;
import com.belvezo.bean.GroupcanData;
import com.belvezo.bean.common.Header;
import com.belvezo.im.session.ChatLauncher;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.XCRoundRectImageView;
import com.belvezo.widget.TitleWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupcanActivity extends BaseActivity {

    private TitleWidget titleWidget;
    private XCRoundRectImageView avatarImage, coverImage;
    private XCRoundRectImageView memberImage1, memberImage2, memberImage3, moreMembersImage;
    private TextView nameText, introText, membersCountText, numberText;
    private String groupId;
    private Button suggestButton;
    /**
     * Holds the data object from the latest successful loadMembers reply.
     */
    private GroupcanData.DataBean groupData;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_group;
    }

    @Override
    protected void initData() {

    }

    @Override
    @SuppressLint("WrongViewCast")
    protected void initView() {
        numberText = (TextView) findViewById(R.id.tv_number);
        titleWidget = (TitleWidget) findViewById(R.id.tilte);
        avatarImage = (XCRoundRectImageView) findViewById(R.id.xc_image);
        nameText = (TextView) findViewById(R.id.tv_name);
        introText = (TextView) findViewById(R.id.img_1);
        membersCountText = (TextView) findViewById(R.id.tv_numbers);
        coverImage = (XCRoundRectImageView) findViewById(R.id.tv_establish);
        memberImage2 = (XCRoundRectImageView) findViewById(R.id.tv_add);
        memberImage1 = (XCRoundRectImageView) findViewById(R.id.im_view);
        memberImage3 = (XCRoundRectImageView) findViewById(R.id.im_view1);
        moreMembersImage = (XCRoundRectImageView) findViewById(R.id.im_genduo);
        suggestButton = (Button) findViewById(R.id.suggest_btn);
        suggestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the groupId field at click time, so it sends the id that onCreate took
                // from the intent.
                joinGroup(groupId);
            }
        });

    }

    @Override
    protected void loadData() {
        titleWidget.showTitleText("群介绍");
        titleWidget.setBackVisible(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // groupId must be set before loadMembers runs, because the request body is built from this
        // field.
        groupId = intent.getStringExtra("groupId");
        loadMembers();



    }

    private void loadMembers() {
        Map<String, Object> param = new HashMap<>();
        param.put("groupId", groupId);
        ApiClient.getInstance().requestWithParams("/im/group/getUsers", param, true, new RequestCallback2() {
            @Override
            public void Success(final String success) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GroupcanData data = JsonUtils.fromJson(success,GroupcanData.class);

                        Logger.info(success);
                        if (data == null || data.getData() == null || data.getData().getUsers() == null) {
                            GroupData reply = JsonUtils.fromJson(success, GroupData.class);
                            if (reply != null && reply.getHeader() != null) {
                                Toast.makeText(GroupcanActivity.this, reply.getHeader().getMsg(), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        // Every view update below depends on a successful parse of data and its
                        // users list.
                        List<GroupcanData.DataBean.UsersBean> mlist = data.getData().getUsers();
                        int mlistlength = mlist.size();
                        Log.e("群组个数:", "" + mlistlength);
                        // Member slots are filled by list position: index 1 goes to memberImage2,
                        // index 2 to memberImage1, index 3 to memberImage3 and index 4 to
                        // moreMembersImage. Index 0 never gets a thumbnail. For example, with 3
                        // users only memberImage2 and memberImage1 receive photos, and the others
                        // keep their layout images.
                        if (mlistlength >= 2) {
                            String user2url = mlist.get(1).getPhotoUrl();
                            Glide.with(getApplication()).load(user2url).into(memberImage2);
                        }
                        if (mlistlength >= 3) {
                            String user1url = mlist.get(2).getPhotoUrl();
                            Glide.with(getApplication()).load(user1url).into(memberImage1);
                        }
                        if (mlistlength >= 4) {
                            String user3url = mlist.get(3).getPhotoUrl();
                            Glide.with(getApplication()).load(user3url).into(memberImage3);
                        }
                        if (mlistlength >= 5) {
                            String usergengduourl = mlist.get(4).getPhotoUrl();
                            // A fifth user with no photo URL gets a bundled drawable in the last
                            // slot instead of a remote image.
                            if (usergengduourl == null){
                                Glide.with((Activity) activity).load(R.drawable.text_order).into(moreMembersImage);
                            }else {
                                Glide.with(getApplication()).load(usergengduourl).into(moreMembersImage);
                            }
                        }
                        groupData=data.getData();

                        String intro = groupData.getIntro();

                        String name = groupData.getName();

                        String photoUrl = groupData.getPhotoUrl();

                        // The group photo is loaded into both the avatar and the cover view.
                        Glide.with(getApplication()).load(photoUrl).into(avatarImage);
                        Glide.with(getApplication()).load(photoUrl).into(coverImage);
                        nameText.setText(name);
                        // Counts every user in the list, so 7 users show "(7人)", even though at
                        // most four thumbnails appear.
                        membersCountText.setText("("+data.getData().getUsers().size()+"人)");

                        // An empty intro is replaced with fixed placeholder text. Any other value,
                        // including null, is passed to setText unchanged.
                        introText.setText( "".equals(intro) ? "暂无群公告,尽情期待": intro);
                    }
                });
            }

            @Override
            public void Fail(String error) {

                Logger.error(error);
            }
        });

    }
    public void joinGroup(String groupIdx) {
        Map<String, Object> param = new HashMap<>();
        param.put("groupId", groupIdx);
        ApiClient.getInstance().requestWithParams("/im/group/join", param, true, new RequestCallback2() {
            @Override
            public void Success(final String success) {
                runOnUiThread(new Runnable() {
                    // These Runnable fields shadow the activity's own groupId, so the chat below
                    // opens the group id taken from the join response, not the one passed in.
                    private JSONObject data;
                    private String groupId;

                    @Override
                    public void run() {
                        Logger.info(success);
                        Gson g = new Gson();
                        GroupData data1= g.fromJson(success, GroupData.class);
                        try {
                            // The reply is parsed a second time with org.json to inspect the raw
                            // data object. On a JSONException, data stays null and the validate
                            // branch is skipped.
                            data = new JSONObject(success).getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Header header = data1.getHeader();
                        if (header.getStatus() == 0){
                             groupId = data1.getData().getGroupId();
                            // A "validate" key in data means the join is not complete yet. Its
                            // text is shown as a toast, and the chat is not opened.
                            if (data != null && data.has("validate")){
                                String validate = "";
                                try {
                                    validate = data.getString("validate");
                                } catch (JSONException e){
                                }
                                Toast.makeText(GroupcanActivity.this, validate, Toast.LENGTH_SHORT).show();
                            } else {
                                ChatLauncher.startTeamChat(GroupcanActivity.this, groupId);
                            }
                        } else {
                            // Any non-zero status shows the server's header message and stays on
                            // this screen.
                            Toast.makeText(GroupcanActivity.this.activity, header.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }

            @Override
            public void Fail(String error) {
                Logger.error(error);
            }
        });
    }
}
