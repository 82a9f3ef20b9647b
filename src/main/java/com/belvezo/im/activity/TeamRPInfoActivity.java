/*
 * Shows the outcome of opening a group red envelope, either the received amount or a wrong-answer
 * panel, together with the list of everyone who grabbed it. `initData` reads the `red` bundle,
 * sets the first visibility from it, then posts the envelope id and group id to
 * `/grabRedEnvelope/groupGeneral`. On a successful reply for type 101 it sets the panels, photo
 * and amount and replaces `records`. The nested adapter then reads that shared list at bind time,
 * and `GrabRecordViewHolder` caches each row's views.
 */
package com.belvezo.im.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.redenvelope.GroupGeneral;
import com.belvezo.bean.redenvelope.RedEnvelopeRecordDto;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.RequestCallback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamRPInfoActivity extends BaseActivity {
    private ImageView photoView, backButton;
    private TextView tipView, ownerNickname, grabAmountView, rightAnswerView;
    private View tipDivider;
    private RecyclerView recordList;
    private String redEnvelopeId, groupId;
    private List<RedEnvelopeRecordDto> records = new ArrayList<RedEnvelopeRecordDto>();
    private ConstraintLayout rightContent, errorContent;
    /**
     * Taken from the bundle's `lastOne` flag; only `false` turns on the tip and its divider. When
     * it is `true`, they keep the layout's own visibility.
     */
    private Boolean lastOne;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_team_rpinfo;
    }

    @Override
    protected void initData() {
        photoView = (ImageView) findViewById(R.id.grab_team_rp_img);
        tipView = (TextView) findViewById(R.id.grab_team_rp_tip);
        tipDivider = findViewById(R.id.grab_team_rp_tip_div);
        recordList = findViewById(R.id.grab_team_rp_list);
        recordList.setNestedScrollingEnabled(false);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        backButton = findViewById(R.id.team_rp_info_back);
        rightContent = findViewById(R.id.qa_rp_right_content);
        errorContent = findViewById(R.id.qa_rp_error_content);
        ownerNickname = findViewById(R.id.qa_owner_nickname);
        grabAmountView = findViewById(R.id.grab_team_rp_right_amount);
        rightAnswerView = findViewById(R.id.team_qarp_right_answer);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        Bundle bundle = this.getIntent().getBundleExtra("red");
        redEnvelopeId = bundle.getString("id");
        groupId = bundle.getString("groupId");
        lastOne = bundle.getBoolean("lastOne");

        // Set before the network call, so this part of the screen never waits for the server.
        if (lastOne == false) {
            tipView.setVisibility(View.VISIBLE);
            tipDivider.setVisibility(View.VISIBLE);
        }

        // A non-null `rightAnswer` in the bundle switches straight to the error panel and shows
        // the right option in quotes. The server reply can later switch the panels again.
        if (bundle.getString("rightAnswer") != null) {
            rightContent.setVisibility(View.GONE);
            errorContent.setVisibility(View.VISIBLE);
            rightAnswerView.setText("正确选项“" + bundle.getString("rightAnswer") + "”");
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", redEnvelopeId);
        params.put("groupId", groupId);

        ApiClient.getInstance().post("/grabRedEnvelope/groupGeneral", params, true, new RequestCallback2() {
            @Override
            public void Success(String msg) {
                final GroupGeneral groupGeneral = JsonUtils.fromJson(msg, GroupGeneral.class);

                if (groupGeneral.getHeader().getStatus() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Panels, photo and records are set only when the group type is 101.
                            // The adapter is still attached for any other type, and then shows the
                            // empty list the field starts with.
                            if (groupGeneral.getData().getGroupType() == 101) {
                                // `isAnswerWrong` chooses the panel. The photo loads in both
                                // cases, but the nickname and grabbed amount are filled only on
                                // the right-answer panel.
                                if (groupGeneral.getData().isAnswerWrong()) {
                                    rightContent.setVisibility(View.GONE);
                                    errorContent.setVisibility(View.VISIBLE);
                                    Glide.with(TeamRPInfoActivity.this).load(groupGeneral.getData().getPhotoUrl()).into(photoView);
                                } else {
                                    rightContent.setVisibility(View.VISIBLE);
                                    errorContent.setVisibility(View.GONE);
                                    ownerNickname.setText("“" + groupGeneral.getData().getNickname() + "”发给您");
                                    Glide.with(TeamRPInfoActivity.this).load(groupGeneral.getData().getPhotoUrl()).into(photoView);
                                    grabAmountView.setText(groupGeneral.getData().getGrabAmount().toString());
                                }
                                // The field is replaced, not appended to, before the adapter is
                                // created. The adapter reads `records` on every call, so it sees
                                // this list.
                                records = groupGeneral.getData().getRedRecordList();
                            }

                            recordList.setAdapter(new GrabRecordAdapter());
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showMessage(TeamRPInfoActivity.this, "提示", groupGeneral.getHeader().getMsg());
                        }
                    });
                }
            }

            @Override
            public void Fail(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showMessage(TeamRPInfoActivity.this, "提示", msg);
                    }
                });
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Not static, so each bind reads the activity's current `records` field and can use the
     * activity for Glide.
     */
    class GrabRecordAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((GrabRecordViewHolder) holder, position);
        }

        /**
         * 创建item 视图持有者
         *
         * @param parent    父控件
         * @param viewType  itemType
         */
        public GrabRecordViewHolder createItemHolder (
                @NonNull ViewGroup parent,
                int viewType
        ) {
            // Passing `parent` with `attachToRoot` false lets the row take the parent's layout
            // params while leaving the `RecyclerView` to attach it.
            return new GrabRecordViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_team_grab_rp, parent, false));
        }

        /**
         * 绑定item数据
         *
         * @param holder    视图持有者
         * @param position  列表项所在position
         */
        public void bindItem (
                @NonNull GrabRecordViewHolder holder,
                int position
        ) {
            // Hides the divider on the last row only; earlier rows show the divider.
            if (position == (records.size() - 1)) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.titleView.setText(records.get(position).getNickname());
            // Keeps characters at indexes 5 to 15 of the grab time, eleven characters. The string
            // must be at least 16 characters long.
            holder.timeView.setText(records.get(position).getGrabTime().substring(5, 16));
            holder.amountView.setText(records.get(position).getGrabAmount().toString());
            // `getBest` marks the record to flag; its badge is shown, and every other row hides
            // it.
            holder.bestView.setVisibility(records.get(position).getBest() ? View.VISIBLE : View.GONE);
            String photoUrl = records.get(position).getPhotoUrl();
            Glide.with(TeamRPInfoActivity.this).load(photoUrl).into(holder.photo);
        }

        @Override
        public int getItemCount() {
            return records.size();
        }
    }

    /**
     * Static, so it holds no reference to the activity; it looks up the row's six views once when
     * the row is created, and binding reuses them.
     */
    static class GrabRecordViewHolder extends RecyclerView.ViewHolder {
        public ImageView photo;
        public TextView titleView;
        public TextView timeView;
        public TextView amountView;
        public TextView bestView;
        public View divider;

        public GrabRecordViewHolder(View itemView) {
            super(itemView);

            photo = itemView.findViewById(R.id.grab_rp_item_img);
            titleView = itemView.findViewById(R.id.grab_rp_item_title);
            amountView = itemView.findViewById(R.id.grab_rp_item_amount);
            timeView = itemView.findViewById(R.id.grab_rp_item_time);
            bestView = itemView.findViewById(R.id.is_best);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
