/*
 * Runs the form for sending a red packet to a group: total amount, packet count, memo, expiry, and
 * an optional extra section with allowed grabbers and photo/link cards. The send button checks the
 * input against limits that loadData reads from the app config. It then posts the packet with
 * location and expiry, and on success opens PayActivity under request code 100, whose result is
 * handed back to the caller. onActivityResult also routes camera, album, crop and member-picker
 * results. A picture is cropped and uploaded, then the share dialog from showSharePopup collects a
 * link and intro and adds the card to photoAdapter.
 */
package com.belvezo.im.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.activity.PayActivity;
import com.belvezo.adapter.TeamMemberSelectAdapter;
import com.belvezo.bean.RPSetting;
import com.belvezo.bean.im.ExContent;
import com.belvezo.bean.im.IMUserDto;
import com.belvezo.bean.redenvelope.RedEnvelopeInfo;
import com.belvezo.im.album.RedPacketMembersAdapter;
import com.belvezo.im.album.TeamPhotoAdapter;
import com.belvezo.utils.AmountChecker;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.ImageHelper;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.widget.TitleWidget;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

public class TeamRedPacketActivity extends BaseActivity {

    /**
     * The limits from here down to descriptionLength are filled by loadData from the RP_SETTING
     * config and are only read by the send button's checks.
     */
    private BigDecimal amountLimit;
    private int minNumberLimit;
    private int maxNumberLimit;
    private BigDecimal avgAmountLimit;
    private int descriptionLength;

    private EditText moneyEdit;
    private TextView moneyText;
    private EditText countEdit;
    private EditText memoEdit;
    private LinearLayout outLayout;
    private TextView hintText;
    private PromptDialog promptDialog;
    private TitleWidget titleWidget;
    private Button sendButton;
    private CheckBox showMemberCheck;
    private RecyclerView memberRecycler;
    private RedPacketMembersAdapter memberAdapter;
    private LinearLayout moreLayout;
    private GridView photoGrid;
    private TeamPhotoAdapter photoAdapter;
    private String groupId;
    private ConstraintLayout expireLayout;
    /**
     * Starts as H24 in initData and changes only when an option in the expiry sheet is tapped; its
     * hour count sets expireTime at send time.
     */
    private RedPacketExpiry expireOption;
    private TextView expireText;
    private Button okButton;
    private Button cancelButton;
    private EditText urlEdit;
    private EditText introEdit;
    private ImageView photoView;
    /**
     * URL of the most recent successful upload; the share dialog's OK button copies it into the
     * new ExContent card.
     */
    private String picUrl;
    /**
     * Built once by showSharePopup and then reused, so the views found inside it stay bound for
     * every later upload.
     */
    private Dialog shareDialog;
    private TextView tipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_team_red_packet;
    }

    @Override
    protected void initData() {

        promptDialog = new PromptDialog(this);
        promptDialog.getDefaultBuilder().touchAble(true).round(3f).loadingDuration(3000l);

        moneyEdit = findViewById(R.id.et_team_red_packet_money);
        countEdit = findViewById(R.id.et_team_red_packet_cnt);
        memoEdit = findViewById(R.id.et_team_red_packet_memo);
        titleWidget = findViewById(R.id.team_red_packet_tilte);
        sendButton = findViewById(R.id.btn_button);
        showMemberCheck = findViewById(R.id.cb_team_rp_show);
        outLayout = findViewById(R.id.ll_out);
        moneyText = findViewById(R.id.tv_money);
        hintText = findViewById(R.id.tv_text);
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Blank or whitespace-only input previews as 0.00; for example "12.5" previews as
                // 12.50 and "12." as 12.00.
                if ("".equals(str.trim())) {
                    str = "0";
                }
                // Text that BigDecimal rejects, such as a lone ".", throws here; the exception is
                // only printed, so the preview keeps its previous value.
                try {
                    moneyText.setText(new DecimalFormat("0.00").format(new BigDecimal(str)).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        outLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // Opens the member picker in RED mode with no preselected ids; the chosen
                  // members come back under request code 20000 and replace memberAdapter's list.
                  // The grid is shown at once, even if the picker is cancelled.
                  SelectTeamMembersActivity.start(context, TeamMemberSelectAdapter.MemberSelectMode.RED, groupId, new ArrayList<String>(), 20000);

                memberRecycler.setVisibility(View.VISIBLE);
            }
        });

        showMemberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // One flag drives both the extra section and its hint. moreLayout is assigned
                // further down, which works because this listener only runs on a later user tap.
                int visibility = isChecked ? View.VISIBLE : View.GONE;
                moreLayout.setVisibility(visibility);
                hintText.setVisibility(visibility);
            }
        });

        moreLayout = findViewById(R.id.ll_more);

        photoGrid = findViewById(R.id.gv_photo);
        photoAdapter = new TeamPhotoAdapter(context, new ArrayList<>());
        photoGrid.setAdapter(photoAdapter);

        expireLayout = findViewById(R.id.cl_exp);
        expireLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptButton cancel = new PromptButton("取消", null);
                cancel.setTextColor(Color.parseColor("#47DACA"));
                // Builds an action sheet with a cancel button and five expiry options. Each option
                // sets expireOption and copies its label into expireText; cancel has no listener,
                // so it leaves the choice unchanged.
                promptDialog.showAlertSheet("红包有限期", true, cancel, new PromptButton("一年有效", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton prompt) {
                        expireOption = RedPacketExpiry.Y1;
                        expireText.setText("一年有效");
                    }
                }), new PromptButton("一个月有效", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton prompt) {
                        expireOption = RedPacketExpiry.M1;
                        expireText.setText("一个月有效");
                    }
                }), new PromptButton("7天有效", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton prompt) {
                        expireOption = RedPacketExpiry.D7;
                        expireText.setText("7天有效");
                    }
                }), new PromptButton("3天有效", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton prompt) {
                        expireOption = RedPacketExpiry.D3;
                        expireText.setText("3天有效");
                    }
                }), new PromptButton("24小时有效", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton prompt) {
                        expireOption = RedPacketExpiry.H24;
                        expireText.setText("24小时有效");
                    }
                }));

            }
        });

        // The default label is taken from the enum, so it matches the text the sheet would show
        // for the same option.
        expireOption = RedPacketExpiry.H24;
        expireText = findViewById(R.id.tv_exp);
        expireText.setText(expireOption.getLabel());

        memberRecycler = findViewById(R.id.gv_member);
        // Chosen members are laid out four per row.
        memberRecycler.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        // Reads groupId straight from the launching intent, which is the same extra that initView
        // stores in the groupId field.
        memberAdapter = new RedPacketMembersAdapter(context, getIntent().getStringExtra("groupId"), new ArrayList<>());
        memberRecycler.setAdapter(memberAdapter);

        titleWidget.setTitle("发红包");
        titleWidget.setBackVisible(true);

        sendButton.setText("塞钱进红包");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-field checks run first, so the parse below can only fail on malformed
                // text, not on missing text.
                if (moneyEdit.getText().length() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TeamRedPacketActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("请输入总金额");
                    builder.show();
                } else if (countEdit.getText().length() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TeamRedPacketActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("请输入红包个数");
                    builder.show();
                } else {
                    BigDecimal amount;
                    int number;
                    // parseInt rejects a fraction such as "1.5" in the count field and any value
                    // beyond int range; either case shows one combined message and aborts the
                    // send.
                    try {
                        amount = new BigDecimal(moneyEdit.getText().toString());
                        number = Integer.parseInt(countEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        DialogUtils.showMessage(TeamRedPacketActivity.this, "提示", "请输入正确的金额和红包个数");
                        return;
                    }
                    String memo = "";
                    if (memoEdit.getText().length() > 0) {
                        memo = memoEdit.getText().toString();
                    }
                    // Each AmountChecker call that returns true ends the send. The checks run in
                    // order: total against amountLimit, count within min..max, then the average
                    // per packet against avgAmountLimit.
                    if (AmountChecker.checkAmount(amount, amountLimit, TeamRedPacketActivity.this)) {
                        return;
                    }
                    if (AmountChecker.checkNumberRange(number, minNumberLimit, maxNumberLimit, TeamRedPacketActivity.this)) {
                        return;
                    }
                    if (AmountChecker.checkAverageAmount(amount, number, avgAmountLimit, TeamRedPacketActivity.this)) {
                        return;
                    }
                    // The memo length is counted in Java chars and compared with the configured
                    // descriptionLength, and that limit is formatted into the memo_limit string.
                    if (memo.length() > descriptionLength) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TeamRedPacketActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage(getString(R.string.memo_limit, String.valueOf(descriptionLength)));
                        builder.show();
                        return;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("amount", amount);
                    params.put("number", number);
                    params.put("lng", AppConfig.getConfig("LNG"));
                    params.put("lat", AppConfig.getConfig("LAT"));
                    // Province, city and district are joined with single spaces into one field;
                    // lng, lat and the address come from the same config store.
                    params.put("city", AppConfig.getConfig("PROVINCE") + " " + AppConfig.getConfig("CITY") + " " + AppConfig.getConfig("DISTRICT"));
                    params.put("location", AppConfig.getConfig("ADDR"));
                    params.put("groupId", groupId);
                    // Type 100 marks this as a group packet and is also passed to PayActivity in
                    // the order bundle.
                    params.put("type", 100);
                    params.put("shortDescribe", memoEdit.getText().toString());
                    // Expiry is the current time plus the option's hours, formatted in the default
                    // time zone. For example, D3 set at 10:00 gives 10:00 three days later.
                    Calendar instance = Calendar.getInstance();
                    instance.setTime(new Date());
                    instance.add(Calendar.HOUR, expireOption.getHours());
                    params.put("expireTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(instance.getTime()));
                    // Both list keys are always sent. When the box is unchecked, empty lists go
                    // out even if photos or members were already chosen.
                    if (showMemberCheck.isChecked()) {
                        params.put("listExContent", photoAdapter.getPhotos());
                        List<String> userIds = new ArrayList<>();
                        for (IMUserDto user : memberAdapter.getMembers()) {
                            userIds.add(user.getUserId());
                        }
                        params.put("listCanGrabUserId", userIds);
                    } else {
                        params.put("listExContent", new ArrayList<>());
                        params.put("listCanGrabUserId", new ArrayList<>());
                    }

                    // The reply is parsed as RedEnvelopeInfo, and header status 0 means accepted.
                    // The UI work in every branch is posted through runOnUiThread.
                    ApiClient.getInstance().post("/sendredenvelope/group", params, true, new RequestCallback2() {
                        @Override
                        public void Success(String body) {
                            Logger.error(body);
                            final RedEnvelopeInfo envelope = JsonUtils.fromJson(body, RedEnvelopeInfo.class);
                            if (envelope.getHeader().getStatus() == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // PayActivity receives the server-issued id, orderId and
                                        // amount under the "order" extra; its result returns to
                                        // onActivityResult under code 100.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("id", envelope.getData().getId());
                                        bundle.putString("orderId", envelope.getData().getOrderId());
                                        bundle.putInt("type", 100);
                                        bundle.putString("money", envelope.getData().getAmount() + "");
                                        Intent intent = new Intent(TeamRedPacketActivity.this, PayActivity.class);
                                        intent.putExtra("order", bundle);
                                        startActivityForResult(intent, 100);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showMessage(TeamRedPacketActivity.this, "提示", envelope.getHeader().getMsg());
                                    }
                                });
                            }
                        }

                        @Override
                        public void Fail(final String msg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.showMessage(TeamRedPacketActivity.this, "提示", msg);
                                }
                            });
                        }
                    });
                }
            }
        });
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                String moneyStr = "0";
                if ("".equals(str.trim())) {
                    moneyStr = "0";
                } else {
                    moneyStr = str;
                }

            }
        });

    }

    @Override
    protected void initView() {
        // The group id is used for the member picker, the send request and each ExContent card.
        groupId = getIntent().getStringExtra("groupId");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // payment finished
            case 100:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getBundleExtra("redEnvelope");
                    String memo = memoEdit.getText().toString();
                    // An empty or whitespace-only memo is replaced by a fixed greeting text before
                    // the result is returned.
                    bundle.putString("memo", "".equals(memo.trim()) ? "初来乍到 请多关照" : memo);
                    Intent intent = new Intent();
                    intent.putExtra("redEnvelope", bundle);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            // photo taken with the camera
            case 10000:
                if (resultCode != RESULT_OK) {
                    break;
                }
                // Rebuilds the content URI of the camera shot from its fixed cache-dir file name.
                // The crop is 16:9 with a maximum output of 800x450.
                Uri capture = FileProvider.getUriForFile(context, "com.belvezo.fileprovider", new File(context.getCacheDir() + "/qungougou_shot.jpg"));
                ImageHelper.cropImage(context, capture, 16, 9, 800, 450);
                break;
            // photo picked from the album
            case 11000:
                // A cancelled album pick delivers null data; this returns from the whole method
                // rather than only leaving the switch.
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                ImageHelper.cropImage(context, uri, 16, 9, 800, 450);
                break;
            // cropped image
            case 69:
                if (resultCode != RESULT_OK) {
                    break;
                }
                Uri croppedUri = UCrop.getOutput(data);
                // The share dialog is created before the upload starts, so that onSuccess can use
                // photoView, urlEdit, introEdit and tipText.
                showSharePopup();
                ImageHelper.upload(context, croppedUri, "redenvelope", null, null, new ImageHelper.UploadCallback() {
                    @Override
                    public void onFail(final String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showMessage(context, "提示", msg);
                            }
                        });

                    }

                    @Override
                    public void onSuccess(String filename, final String url) {
                        // picUrl is stored before the dialog opens, so the OK button attaches this
                        // upload. The edit fields are cleared so each new card starts blank.
                        picUrl = url;
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(((Activity)context)).load(url).into(photoView);
                                urlEdit.setText("");
                                introEdit.setText("");
                                shareDialog.show();
                                tipText.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                break;
            // members selected
            case 20000:
                if (resultCode == RESULT_OK) {
                    // The picker returns its list inside the "result" bundle under "members", and
                    // that list replaces the adapter's members.
                    ArrayList members = data.getBundleExtra("result").getParcelableArrayList("members");
                    memberAdapter.setMembers(members);
                }
                break;
        }
    }

    @Override
    protected void loadData() {
        // These values are only used by the send button's checks, so the send flow depends on
        // RP_SETTING being present in AppConfig.
        RPSetting.DataBean setting = (RPSetting.DataBean) AppConfig.getConfig("RP_SETTING");
        amountLimit = setting.getAmountLimit();
        minNumberLimit = setting.getMinNumberLimit();
        maxNumberLimit = setting.getMaxNumberLimit();
        avgAmountLimit = setting.getAvgAmountLimit();
        descriptionLength = setting.getDescriptionLength();
    }

    /**
     * Each expiry option is a fixed hour count: D3 is 3×24 = 72 hours, M1 is 30×24 = 720 hours and
     * Y1 is 360×24 = 8640 hours. The labels match the sheet's button texts.
     */
    private enum RedPacketExpiry {
        H24(24, "24小时有效"), D3(72, "3天有效"), D7(168, "7天有效"), M1(720, "一个月有效"), Y1(8640, "一年有效");

        int hours;
        String label;

        RedPacketExpiry(int hours, String label) {
            this.hours = hours;
            this.label = label;
        }

        public int getHours() {
            return hours;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Returns at once if the dialog already exists, so the view lookups and listeners below run
     * only once. The dialog is anchored to the bottom at full width.
     */
    private void showSharePopup() {
        if (shareDialog != null) {
            return;
        }
        View popupView = LayoutInflater.from(context).inflate(R.layout.pop_red_add, null, false);
        shareDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        shareDialog.setContentView(popupView);
        Window dialogWindow = shareDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        okButton = popupView.findViewById(R.id.btn_ok);
        tipText = popupView.findViewById(R.id.textView51);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a card from the current picUrl and the two text fields and appends it to
                // photoAdapter. It is sent as listExContent only when the extra section is
                // checked.
                final String url = urlEdit.getText().toString();
                final String intro = introEdit.getText().toString();
                ExContent exContent = new ExContent();
                exContent.setGroupId(groupId);
                exContent.setPic(picUrl);
                exContent.setLinkUrl(url);
                exContent.setDescription(intro);
                photoAdapter.addPhoto(exContent);
                shareDialog.dismiss();
            }
        });
        cancelButton = popupView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        photoView = popupView.findViewById(R.id.iv_photo);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the picture starts a new camera or album pick; that result goes back
                // through onActivityResult to crop and upload, which replaces picUrl.
                ImageHelper.showPickDialog(context);
            }
        });
        urlEdit = popupView.findViewById(R.id.et_url);
        introEdit = popupView.findViewById(R.id.et_intro);
    }
}
