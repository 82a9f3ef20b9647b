/*
 * Shows one red envelope with its ad, waits a server-given countdown, then grabs it and shows the
 * amount won. initData reads the envelope id, list position, location and group from the intent.
 * loadData fetches the details; a handler fires the grab after loadRedTime seconds. After a win,
 * leaving through the left area or the back key goes through onGrabClick. That method can offer to
 * join the sender's group, and every exit other than opening the team chat ends in
 * finishWithResult, which hands redId and index back to the caller. Network replies update views
 * through runOnUiThread or the two main-thread handlers.
 */
package com.belvezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.Data;
import com.belvezo.bean.DetailsData;
import com.belvezo.bean.GroupData;
import com.belvezo.bean.ReturnData;
import com.belvezo.bean.ShareData;
import com.belvezo.bean.common.Header;
import com.belvezo.im.session.ChatLauncher;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.UrlChecker;
import com.belvezo.utils.XCRoundRectImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends BaseActivity {

    private XCRoundRectImageView redEnvelopeImage;
    /**
     * The envelope id from the launching intent. It is sent to the detail and grab requests and
     * handed back in finishWithResult so the caller can find the entry.
     */
    private String redId;
    /**
     * List index echoed back as the index extra. It stays 0 when the intent has no position,
     * because -1 is never stored.
     */
    private int position;
    /**
     * Location parts from the intent, joined with single spaces into the city field of the
     * ad-record requests.
     */
    private String city;
    private String province;
    private String district;
    private String shareDesc;
    private String shareImg;
    private String shareUrl;
    private String shareTitle;
    /**
     * Set from the detail reply. Whether it is null decides between recordAdvView and
     * recordAdvClick when the ad is opened.
     */
    private String advId;
    private String picUrl;
    private String nickname;
    private String photoUrl;
    private String linkUrl;
    private String presentPic1;
    /**
     * Amount from the grab reply; only a value above zero counts as a win.
     */
    private double grabAmount;
    private TextView descText;
    private TextView distanceText;
    private TextView nameText;
    private ProgressBar progressBar;
    private Button commentButton;
    private ImageView presentImage;
    private RelativeLayout goodLayout;
    /**
     * Set to -1 when the intent has no redCount extra.
     */
    private int redCount;
    private RelativeLayout leftLayout;
    private TextView luckText;
    /**
     * Reassigned in initData from the intent, so it can be null despite the empty default;
     * onGrabClick checks for both.
     */
    private String groupId = "";
    private ImageView detailImage;
    private RelativeLayout mainLayout;

    /**
     * Time of the last handled back press, in ms. The 0 start makes the first press always count
     * as a fresh one.
     */
    private long lastBackTime = 0;

    Dialog joinDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    protected void initData() {
        SharedPreferences preferences = getSharedPreferences("app_token", MODE_PRIVATE);
        String tokenString = preferences.getString("app_token", "");

        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        redId = intent.getStringExtra("id");
        city = intent.getStringExtra("city");
        province = intent.getStringExtra("province");
        district = intent.getStringExtra("district");
        // Position is set only when the extra is present. An intent with position 3 sets 3; one
        // without leaves the field at 0.
        if (intent.getIntExtra("position", -1) != -1) {
            position = intent.getIntExtra("position", -1);
        }

        redCount = intent.getIntExtra("redCount", -1);
    }

    @Override
    public void initView() {
        redEnvelopeImage = (XCRoundRectImageView) this.findViewById(R.id.iv_rl_view);
        descText = (TextView) this.findViewById(R.id.descT);
        mainLayout = (RelativeLayout) findViewById(R.id.rl_main_show);
        goodLayout = (RelativeLayout) findViewById(R.id.rl_good);
        commentButton = (Button) findViewById(R.id.bt_comd);
        luckText = (TextView) findViewById(R.id.tv_luck);
        progressBar = (ProgressBar) findViewById(R.id.pb_bar);
        presentImage = (ImageView) findViewById(R.id.iv_rl_vieww);
        distanceText = (TextView) findViewById(R.id.tv_dist_monkey);
        nameText = (TextView) findViewById(R.id.tv_name_dist);
        leftLayout = (RelativeLayout) findViewById(R.id.tv_left);
        detailImage = (ImageView) findViewById(R.id.iv_details);

        // Until a win replaces this listener, tapping the left area just closes the screen with no
        // result.
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Tapping the ad image records a view or a click and then opens linkUrl, which the detail
        // reply fills in.
        redEnvelopeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linkUrl == null) {
                    return;
                }
                if (advId == null) {
                    recordAdvView();
                } else {
                    recordAdvClick();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                // NEW_TASK lets the link open in whatever app handles it as a separate task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * The handler is created while the activity is constructed, on the main thread, so
     * handleMessage runs there and can touch views directly. loadData schedules it to fire once
     * the server countdown ends.
     */
    private Handler grabHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The grab request starts before the waiting views are hidden; its reply fills in the
            // amount views later.
            grabRedEnvelope();
            progressBar.setVisibility(View.GONE);
            luckText.setVisibility(View.GONE);
            goodLayout.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.VISIBLE);
        }

    };

    @Override
    public void loadData() {
        // The detail request carries only the envelope id, sent as id.
        Map<String, Object> data = new HashMap<>();
        data.put("id", redId);
        ApiClient.getInstance().post("/grabRedEnvelope/detail", data, true, new RequestCallback2() {
            @Override
            public void Fail(String result) {
                Logger.error(result);
            }

            @Override
            public void Success(final String result) {
                Logger.info(result);
                DetailsData detailsData = new Gson().fromJson(result, DetailsData.class);
                final DetailsData.DataBean dataBean = detailsData.getData();
                Header headerBean = detailsData.getHeader();
                // Status 0 means the envelope can be grabbed. Status 1 shows the server message
                // after the same countdown, and any other status only shows a toast.
                if (headerBean.getStatus() == 0) {
                    advId = dataBean.getAdvId();
                    nickname = dataBean.getNickname();
                    linkUrl = dataBean.getLinkUrl();
                    picUrl = dataBean.getPic1();
                    photoUrl = dataBean.getPhotoUrl();
                    String shortDescribe = dataBean.getShortDescribe();
                    // An empty short description falls back to the ad description.
                    if (shortDescribe.equals("")) {
                        shortDescribe = dataBean.getAdvDesc();
                    }

                    // The comment button gets a listener only for a non-empty link that UrlChecker
                    // accepts in lower case. The lower-casing is only for the check; the link is
                    // opened as the server sent it.
                    if (!linkUrl.equals("")) {
                        if (UrlChecker.isUrl(linkUrl.toLowerCase())) {
                            String comment = linkUrl;
                            String toTop = "";
                            Boolean judgement = !"".equals(toTop);
                            DetailsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    commentButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (advId == null) {
                                                recordAdvView();
                                            } else {
                                                recordAdvClick();
                                            }
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            });
                        }
                    }
                    // loadRedTime is in seconds. For example, 3 delays the grab by 3000 ms.
                    grabHandler.sendEmptyMessageDelayed(0, dataBean.getLoadRedTime() * 1000);
                    // A final copy is made so the runnable below can read the chosen description.
                    final String desc = shortDescribe;
                    DetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            descText.setText(desc);
                            Glide.with(getApplication()).load(picUrl).into(redEnvelopeImage);
                            Glide.with(getApplication()).load(photoUrl)
                                    .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                                    .into(detailImage);
                        }
                    });
                } else if (headerBean.getStatus() == 1) {
                    // obtainMessage ties the message to messageHandler. The text goes in the
                    // Bundle under msg and is shown after the countdown.
                    Message message = messageHandler.obtainMessage(0);
                    Bundle msgData = new Bundle();
                    msgData.putString("msg", headerBean.getMsg());
                    message.setData(msgData);
                    messageHandler.sendMessageDelayed(message, dataBean.getLoadRedTime() * 1000);
                } else {
                    toast(headerBean.getMsg());
                }
            }
        });

        // Share info is requested at the same time as the detail request, and the two replies can
        // arrive in either order.
        loadShareInfo();
    }

    /** A toast from a network answer: shown on the UI thread. */
    private void toast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 抢红包
     */
    public void grabRedEnvelope() {
        // The grab request carries only the envelope id; the reply holds the amount and a present
        // image.
        Map<String, Object> data = new HashMap<>();
        data.put("id", redId);
        ApiClient.getInstance().post("/grabRedEnvelope/grabRed", data, true, new RequestCallback2() {
            @Override
            public void Fail(String result) {
                Logger.error(result);
            }

            @Override
            public void Success(String result) {
                Data data = new Gson().fromJson(result, Data.class);
                Data.HeaderBean headerBean = data.getHeader();
                int status = headerBean.getStatus();
                Logger.info(result);
                // Looked up on each reply. The same view is shown after a win and hidden after a
                // miss.
                final TextView yuanText = (TextView) findViewById(R.id.yuan);
                if (status == 0) {
                    final Data.DataBean dataBean = data.getData();
                    grabAmount = dataBean.getGrabAmount();
                    presentPic1 = dataBean.getPresentPic1();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a strictly positive amount counts as a win; 0.0 shows the
                            // missed message instead of the amount.
                            if (grabAmount > 0.) {
                                yuanText.setVisibility(View.VISIBLE);
                                // Concatenating with an empty string gives Java's default double
                                // form: 1.5 shows as 1.5 and 2 shows as 2.0.
                                distanceText.setText(grabAmount + "");
                                distanceText.setTextSize(30);

                                // After a win, the left area no longer simply closes. It goes
                                // through onGrabClick, which may offer to join the group before
                                // returning the result.
                                leftLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onGrabClick();
                                    }
                                });
                            } else {
                                yuanText.setVisibility(View.GONE);
                                distanceText.setTextSize(16);
                                distanceText.setText("红包从你的指缝中溜走了。");
                            }
                            nameText.setText(nickname + "");
                            Glide.with(getApplication()).load(photoUrl)
                                    .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                                    .into(detailImage);
                            Glide.with(getApplication()).load(picUrl).into(redEnvelopeImage);
                            Glide.with(getApplication()).load(presentPic1).into(presentImage);
                        }
                    });
                } else if (status == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            yuanText.setVisibility(View.GONE);
                            distanceText.setTextSize(16);
                            distanceText.setText("红包从你的指缝中溜走了。");
                        }
                    });
                } else {
                    toast(headerBean.getMsg());
                }
            }

        });
    }

    /**
     * Posts a view record that uses redId as the ad id, with the location in province city
     * district order.
     */
    public void recordAdvView() {
        Map<String, Object> data = new HashMap<>();
        data.put("advId", redId);
        data.put("city", province + " " + city + " " + district);
        ApiClient.getInstance().post("/adv/addRecord", data, true, new RequestCallback2() {
            @Override
            public void Fail(String result) {
                Logger.error(result);
            }

            @Override
            public void Success(String result) {
                Logger.info(result);
            }
        });
    }

    /**
     * Posts a click record with the ad id prefixed by adv_, so an advId of 42 is sent as adv_42,
     * with the location in city province district order.
     */
    public void recordAdvClick() {
        Map<String, Object> data = new HashMap<>();
        data.put("advId", "adv_" + advId);
        data.put("city", city + " " + province + " " + district);
        ApiClient.getInstance().post("/adv/addRecord", data, true, new RequestCallback2() {
            @Override
            public void Fail(String result) {
                Logger.error(result);
            }

            @Override
            public void Success(String result) {
                Logger.info(result);
            }
        });
    }

    /**
     * Posts with no body and stores the description, image, title and url from the reply in the
     * share fields.
     */
    public void loadShareInfo() {
        ApiClient.getInstance().post("/weixin/share", null, true, new RequestCallback2() {
            @Override
            public void Fail(String result) {
                Logger.error(result);
            }

            @Override
            public void Success(String result) {
                ShareData shareData = new Gson().fromJson(result, ShareData.class);
                final ShareData.DataBean dataBean = shareData.getData();
                shareDesc = dataBean.getDesc();
                shareImg = dataBean.getImg();
                shareTitle = dataBean.getTitle();
                shareUrl = dataBean.getUrl();
                Logger.info(result);
            }
        });
    }

    /**
     * Decides how the screen ends after a grab. With no group, or when the user is already a
     * member of the team, the result is returned at once. Otherwise the server's applyGroup reply
     * decides: a false data flag opens the join dialog, while true, a nonzero status or a failed
     * request all finish with the result.
     */
    public void onGrabClick() {
        if (groupId==null||groupId.equals("")){
            finishWithResult();
            return;
        }
        // queryTeamBlock reads the team synchronously from the IM SDK. A null team or isMyTeam
        // false leads to the apply request.
        Team team = NIMClient.getService(TeamService.class).queryTeamBlock(groupId);
        if (team!=null && team.isMyTeam()) {
            finishWithResult();
        } else {
            Map<String, Object> data = new HashMap<>();
            data.put("groupId", groupId);
            ApiClient.getInstance().post("/im/group/applyGroup", data, true, new RequestCallback2() {
                @Override
                public void Fail(String result) {
                    finishWithResult();
                }

                @Override
                public void Success(String result) {
                    ReturnData returnData = new Gson().fromJson(result, ReturnData.class);
                    if (returnData.getHeader().getStatus() == 0) {
                        // getData() is cast to boolean, so the reply's data must deserialize to a
                        // Boolean.
                        if (!(boolean) returnData.getData()) {
                            showJoinDialog();
                        } else {
                            finishWithResult();
                        }
                    } else {
                        finishWithResult();
                    }
                }
            });
        }
    }

    /**
     * Returns redId and position as the redId and index extras with RESULT_OK, so the caller can
     * update that entry.
     */
    public void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("redId", redId);
        data.putExtra("index", position);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Builds the join prompt on the UI thread, because it is called from a network callback.
     */
    public void showJoinDialog() {
        final DetailsActivity activity = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                joinDialog = new Dialog(activity, R.style.edit_AlertDialog_style);
                joinDialog.setContentView(R.layout.item_subsc);
                TextView sure = (TextView) joinDialog
                        .findViewById(R.id.sure);
                int counts = redCount;
                TextView tips = (TextView) joinDialog
                        .findViewById(R.id.tips);
                // The prompt names the envelope's sender using the nickname from the detail reply.
                tips.setText((counts == -1 ? "" : "") + nickname + "常在群内发红包,只有群成员可抢!");
                TextView cancel = (TextView) joinDialog
                        .findViewById(R.id.cancel);
                // Confirming posts a join request with groupId and the IM account id saved under
                // im_accid. An empty string is sent if no id was saved.
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinDialog.dismiss();
                        // 包括进群的实现
                        Map<String, Object> data = new HashMap<>();
                        data.put("groupId", groupId);
                        SharedPreferences preferences = getSharedPreferences("im_accid", MODE_PRIVATE);
                        String accid = preferences.getString("im_accid", "");
                        data.put("imAccid", accid);
                        ApiClient.getInstance().post("/im/group/join", data, true, new RequestCallback2() {
                            @Override
                            public void Fail(String result) {
                                Logger.error(result);
                            }

                            @Override
                            public void Success(final String result) {
                                activity.runOnUiThread(new Runnable() {

                                    private JSONObject dataJson;

                                    @Override
                                    public void run() {
                                        Logger.info(result);
                                        // The reply is parsed twice: Gson reads the header status,
                                        // and JSONObject reads the data object so the optional
                                        // validate field can be checked. If data is missing or is
                                        // not an object, dataJson stays null.
                                        GroupData groupData = new Gson().fromJson(result, GroupData.class);
                                        try {
                                            dataJson = new JSONObject(result).getJSONObject("data");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (groupData.getHeader().getStatus() == 0) {
                                            // A validate field means the join needs approval. Its
                                            // text is shown and the screen finishes with the
                                            // result 1000 ms later.
                                            if (dataJson != null && dataJson.has("validate")) {
                                                String message = "";
                                                try {
                                                    message = dataJson.getString("validate");
                                                } catch (JSONException e) {
                                                }
                                                DialogUtils.showMessage(activity, "提示", message);

                                                // 遇到含有 验证 入群的事件 , 直接退出
                                                new Handler() {
                                                    @Override
                                                    public void handleMessage(Message msg) {
                                                        super.handleMessage(msg);
                                                        finishWithResult();
                                                    }
                                                }.sendEmptyMessageDelayed(0, 1000);

                                            } else {
                                                // With no validate field the team chat is opened,
                                                // and no result is set here.
                                                ChatLauncher.startTeamChat(activity, groupId);
                                            }
                                        } else {
                                            finishWithResult();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });

                // Cancelling closes the prompt and returns the result without joining.
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        joinDialog.dismiss();
                        finishWithResult();
                    }
                });
                joinDialog.show();
                // Touches outside the dialog do not dismiss it, so the user must pick confirm or
                // cancel.
                joinDialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams p = joinDialog.getWindow()
                        .getAttributes();  //获取对话框当前的参数值
                // x 0 and y 40 shift the window from its gravity position, and
                // onWindowAttributesChanged applies the changed parameters.
                p.x = 0;
                p.y = 40;
                joinDialog.onWindowAttributesChanged(p);  //设置生效
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        grabHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Back键的监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back presses are handled here and never reach super. A press more than 2000 ms after the
        // last handled one runs onGrabClick and restarts the window; a second press within 2000 ms
        // finishes with no result. For presses at t=5000 and t=6500, the first calls onGrabClick
        // and the second finishes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                onGrabClick();
                lastBackTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Main-thread handler for status 1 replies. It puts the server message into luckText after the
     * countdown.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle msgData = msg.getData();
            String message = msgData.getString("msg");
            luckText.setText(message);
        }

    };
}
