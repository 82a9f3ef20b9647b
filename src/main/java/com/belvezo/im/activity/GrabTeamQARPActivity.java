/*
 * Shows a question-and-answer red packet from a team chat, lets the user pick one of three
 * answers, and sends that pick to the server to try to grab the packet. loadData reads the packet
 * details and the chat message from the intent extras and fills in the question and answer texts.
 * The three answer boxes write a letter into selectedAnswer, and refreshAnswerOptions then leaves
 * only that box checked. The grab button posts the packet id, group id, group type and answer. On
 * status 0 it may send an "opened" notice into the same session and then opens TeamRPInfoActivity
 * with the result; otherwise it shows a dialog.
 */
package com.belvezo.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.redenvelope.GrabGroupRed;
import com.belvezo.bean.redenvelope.GroupGeneral;
import com.belvezo.im.attachment.RedPacketOpenedAttachment;
import com.belvezo.im.attachment.TeamRedPacketAttachment;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.util.HashMap;
import java.util.Map;

public class GrabTeamQARPActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView questionView;
    private CheckBox answerACheckBox;
    private CheckBox answerBCheckBox;
    private CheckBox answerCCheckBox;
    private ImageView grabButton;
    /**
     * Packet details from the "red" extra. They supply the question, the answer texts and the
     * group type sent with the grab request.
     */
    private GroupGeneral.DataBean redData;
    /**
     * Holds "A", "B" or "C" from the last tapped box. It stays null until a box is tapped and is
     * sent as is in the "answer" field.
     */
    private String selectedAnswer;
    /**
     * The team chat message that carries the packet. Its attachment, sender and session are reused
     * both for the grab request and for the opened notice.
     */
    private IMMessage message;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_grab_team_qarp;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        setSupportActionBar(toolbar);
        // The built-in title is hidden and the up arrow is shown; a tap on that arrow arrives as
        // android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        questionView = findViewById(R.id.team_answer_qarp_question);
        answerACheckBox = findViewById(R.id.team_answer_qarp_answer_a);
        answerACheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each box stores its letter and then redraws all three, so a new pick clears the
                // others like a radio group.
                selectedAnswer = "A";
                refreshAnswerOptions();
            }
        });
        answerBCheckBox = findViewById(R.id.team_answer_qarp_answer_b);
        answerBCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAnswer = "B";
                refreshAnswerOptions();
            }
        });
        answerCCheckBox = findViewById(R.id.team_answer_qarp_answer_c);
        answerCCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAnswer = "C";
                refreshAnswerOptions();
            }
        });

        grabButton = (ImageView) findViewById(R.id.team_grab_answer_qarp);
        grabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the message to carry a TeamRedPacketAttachment; its packet id
                // is sent as "id" and reused below.
                TeamRedPacketAttachment redPacket = (TeamRedPacketAttachment)message.getAttachment();
                Map<String, Object> map = new HashMap<>();
                map.put("id", redPacket.getRpId());
                map.put("groupId", message.getSessionId());
                map.put("type", redData.getGroupType());
                map.put("answer", selectedAnswer);

                // Both outcomes post their UI work through runOnUiThread before they touch views
                // or start activities.
                ApiClient.getInstance().post("/grabRedEnvelope/grabGroupRed", map, true, new RequestCallback2() {
                    @Override
                    public void Success(String response) {
                        Logger.info(response);

                        final GrabGroupRed red = JsonUtils.fromJson(response, GrabGroupRed.class);
                        // Status 0 only means the request was accepted. Whether this user actually
                        // won the packet is read from getGrabRed below.
                        if (red.getHeader().getStatus() == 0) {
                            GrabTeamQARPActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Bundle bundle = new Bundle();
                                    // Only a "success" grab sends the opened notice and puts it
                                    // under "message". Any other grab result opens the info screen
                                    // without that entry.
                                    if ("success".equals(red.getData().getGrabRed())) {
                                        // The current user's IM account comes from app config and
                                        // is paired with the packet sender's account to build the
                                        // notice.
                                        String accId = AppConfig.getValue("IM_ACCID").toString();
                                        RedPacketOpenedAttachment attachment = RedPacketOpenedAttachment.obtain(message.getFromAccount(), accId, redPacket.getRpId(), red.getData().getLastOne());
                                        SessionTypeEnum sessionTypeEnum = message.getSessionType();
                                        String sessionId = message.getSessionId();

                                        String text = attachment.getDesc(sessionTypeEnum, sessionId);

                                        // The notice is kept out of history, push and unread
                                        // counts, so it does not appear as a normal new message.
                                        CustomMessageConfig config = new CustomMessageConfig();
                                        config.enableHistory = false;
                                        config.enablePush = false;
                                        config.enableUnreadCount = false;
                                        IMMessage msg = MessageBuilder.createCustomMessage(sessionId, sessionTypeEnum, text, attachment, config);
                                        NIMClient.getService(MsgService.class).sendMessage(msg, false);

                                        bundle.putSerializable("message", msg);
                                    }

                                    bundle.putString("id", redPacket.getRpId());
                                    bundle.putString("groupId", message.getSessionId());
                                    bundle.putInt("type", redData.getGroupType());
                                    bundle.putString("rightAnswer", red.getData().getRightAnswer());
                                    bundle.putSerializable("data", red.getData());
                                    // The response may leave lastOne null. Null maps to false, so
                                    // the bundle always gets a plain boolean.
                                    bundle.putBoolean("lastOne", red.getData().getLastOne() == null ? false : red.getData().getLastOne());

                                    Intent intent = new Intent(GrabTeamQARPActivity.this, TeamRPInfoActivity.class);
                                    // All result fields travel to the info screen inside a single
                                    // "red" bundle extra.
                                    intent.putExtra("red", bundle);
                                    startActivityForResult(intent, 101);
                                }
                            });
                        } else {
                            GrabTeamQARPActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-zero status shows the server's own message text.
                                    DialogUtils.showDialog(GrabTeamQARPActivity.this, "提示", red.getHeader().getMsg());
                                }
                            });
                        }
                    }

                    @Override
                    public void Fail(String reason) {
                        GrabTeamQARPActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.error(reason);
                                // The failure reason is only logged; the user sees a fixed
                                // network-error text.
                                DialogUtils.showDialog(GrabTeamQARPActivity.this, "提示", "网络错误，请稍后再试。");
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void loadData() {
        // Both extras must be present. The method writes into views that initView binds, so it
        // needs those views bound first.
        redData = (GroupGeneral.DataBean)getIntent().getSerializableExtra("red");
        message = (IMMessage)getIntent().getSerializableExtra("message");
        questionView.setText(redData.getQuestion());

        // answerItem is keyed by letter, and each value is cast to CharSequence, so it must be
        // string-like.
        answerACheckBox.setText((CharSequence) redData.getAnswerItem().get("A"));
        answerBCheckBox.setText((CharSequence) redData.getAnswerItem().get("B"));
        answerCCheckBox.setText((CharSequence) redData.getAnswerItem().get("C"));
    }

    /**
     * Resets all three boxes to unchecked with their unselected drawables, then checks and
     * highlights the one matching selectedAnswer. selectedAnswer must be non-null here, because a
     * switch on a null string throws.
     */
    private void refreshAnswerOptions() {
        answerACheckBox.setChecked(false);
        answerBCheckBox.setChecked(false);
        answerCCheckBox.setChecked(false);
        answerACheckBox.setBackground(getResources().getDrawable(R.drawable.qa_answer_unselect_a));
        answerBCheckBox.setBackground(getResources().getDrawable(R.drawable.qa_answer_unselect_b));
        answerCCheckBox.setBackground(getResources().getDrawable(R.drawable.qa_answer_unselect_c));

        switch (selectedAnswer) {
            case "A":
                answerACheckBox.setChecked(true);
                answerACheckBox.setBackground(getResources().getDrawable(R.drawable.qa_answer_select_a));
                break;
            case "B":
                answerBCheckBox.setChecked(true);
                answerBCheckBox.setBackground(getResources().getDrawable(R.drawable.qa_answer_select_b));
                break;
            case "C":
                answerCCheckBox.setChecked(true);
                answerCCheckBox.setBackground(getResources().getDrawable(R.drawable.qa_answer_select_c));
                break;
        }
    }

    @Override
    protected void onCreate(android.os.Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow closes the screen, and the item is still passed on to super.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
