/*
 * Collects a question, three answers, the chosen right answer, a total amount and a count for a
 * group question-answer red envelope, checks them, and asks the server to create it. `initData`
 * loads the amount and count limits and the group id. The send button's click handler reads those
 * limits, validates the form and posts the request. On success it opens `PayActivity` with request
 * code 100. When that payment screen reports `RESULT_OK`, `onActivityResult` passes its result
 * back to this screen's caller and closes. A text watcher mirrors the typed amount into a
 * two-decimal display.
 */
package com.belvezo.im.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.activity.PayActivity;
import com.belvezo.bean.RPSetting;
import com.belvezo.bean.im.QuestionAnswer;
import com.belvezo.bean.redenvelope.RedEnvelopeInfo;
import com.belvezo.utils.AmountChecker;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.widget.ButtonWidget;
import com.belvezo.widget.TitleWidget;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamQARPActivity extends BaseActivity {
    private TitleWidget titleWidget;
    private EditText questionEdit, answer1Edit, answer2Edit, answer3Edit, amountEdit, countEdit;
    private CheckBox answerBox1, answerBox2, answerBox3;
    private ButtonWidget sendButton;
    private TextView amountDisplay, memberCountView;
    /**
     * Upper limits for the total and for the per-envelope average; both come from the `RP_SETTING`
     * config in `initData` and are read only when send is tapped.
     */
    private BigDecimal amountLimit, avgAmountLimit;
    private int descriptionLength, minNumber, maxNumber;
    private String groupId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_team_qarp;
    }

    @Override
    protected void initData() {
        titleWidget = findViewById(R.id.team_qarp_title);
        questionEdit = findViewById(R.id.team_qarp_question);
        answer1Edit = findViewById(R.id.team_qarp_answer1);
        answer2Edit = findViewById(R.id.team_qarp_answer2);
        answer3Edit = findViewById(R.id.team_qarp_answer3);
        // only one answer can be marked as the right one
        answerBox1 = findViewById(R.id.cb_1);
        // Clearing the other two boxes fires their listeners with `false`, which do nothing, so
        // the calls cannot loop. Unchecking a box leaves all three clear, which the send handler
        // rejects.
        answerBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    answerBox2.setChecked(false);
                    answerBox3.setChecked(false);
                }
            }
        });
        answerBox2 = findViewById(R.id.cb_2);
        answerBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    answerBox1.setChecked(false);
                    answerBox3.setChecked(false);
                }
            }
        });
        answerBox3 = findViewById(R.id.cb_3);
        answerBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    answerBox1.setChecked(false);
                    answerBox2.setChecked(false);
                }
            }
        });
        amountEdit = findViewById(R.id.team_qarp_amount);
        countEdit = findViewById(R.id.team_qarp_cnt);
        sendButton = findViewById(R.id.team_qarp_send);
        amountDisplay = findViewById(R.id.team_qarp_amount_dis);
        memberCountView = findViewById(R.id.group_member_cnt);
        titleWidget.setTitle("发问答红包");
        titleWidget.setBackVisible(true);
        sendButton.setText("塞钱进红包");
        // Validates in order and stops at the first failure with a message: question, answers 1 to
        // 3, a chosen right answer, amount, count, then the server-side limits. Only input that
        // passes every check reaches the request.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String question = questionEdit.getText().toString();
                // `trim()` makes whitespace-only input count as empty, but the untrimmed text is
                // what gets sent.
                if (question == null || question.trim().length() == 0) {
                    DialogUtils.showMessage(TeamQARPActivity.this, "提示", "请输入问题");
                    return;
                }

                String a1 = answer1Edit.getText().toString();
                if (a1 == null || a1.trim().length() == 0) {
                    DialogUtils.showMessage(TeamQARPActivity.this, "提示", "请输入答案1");
                    return;
                }

                String a2 = answer2Edit.getText().toString();
                if (a2 == null || a2.trim().length() == 0) {
                    DialogUtils.showMessage(TeamQARPActivity.this, "提示", "请输入答案2");
                    return;
                }

                String a3 = answer3Edit.getText().toString();
                if (a3 == null || a3.trim().length() == 0) {
                    DialogUtils.showMessage(TeamQARPActivity.this, "提示", "请输入答案3");
                    return;
                }

                if (answerBox1.isChecked() == false && answerBox2.isChecked() == false && answerBox3.isChecked() == false) {
                    DialogUtils.showMessage(TeamQARPActivity.this, "提示", "请选择正确答案");
                    return;
                }

                if (amountEdit.getText().length() == 0 || ".".contentEquals(amountEdit.getText())) {
                    DialogUtils.showMessage(TeamQARPActivity.this, "提示", "请输入总金额");
                    return;
                }

                if (countEdit.getText().length() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TeamQARPActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("请输入红包个数");
                    builder.show();
                    return;
                }

                // Parses only after both fields are known to be non-empty; the amount stays a
                // `BigDecimal` so no binary rounding is applied before it is sent.
                BigDecimal amount = new BigDecimal(amountEdit.getText().toString());
                int number = Integer.parseInt(countEdit.getText().toString());

                // Each `AmountChecker` call returns `true` when the value breaks its rule, and it
                // receives the activity as its context. A `true` result ends the click without
                // sending. The order is total limit, then count range, then the average of amount
                // over count.
                if (AmountChecker.checkAmount(amount, amountLimit, TeamQARPActivity.this) == true) {
                    return;
                }

                if (AmountChecker.checkNumberRange(number, minNumber, maxNumber, TeamQARPActivity.this) == true) {
                    return;
                }

                if (AmountChecker.checkAverageAmount(amount, number, avgAmountLimit, TeamQARPActivity.this) == true) {
                    return;
                }

                Map<String, Object> params = new HashMap<String, Object>();

                params.put("amount", amount);
                params.put("number", number);
                params.put("lng", AppConfig.get("LNG"));
                params.put("lat", AppConfig.get("LAT"));
                // Joins three stored location parts with single spaces, for example "P C D" from
                // province P, city C and district D.
                params.put("city", AppConfig.get("PROVINCE") + " " + AppConfig.get("CITY") + " " + AppConfig.get("DISTRICT"));
                params.put("location", AppConfig.get("ADDR"));
                params.put("groupId", groupId);

                // Answer texts are keyed `A`, `B` and `C` in the order of the three fields. The
                // right-answer list uses the same letters, so the two must stay aligned.
                Map<String, String> answerQs = new HashMap<>();
                answerQs.put("A", a1);
                answerQs.put("B", a2);
                answerQs.put("C", a3);

                // Because the listeners leave at most one box checked and the handler demands at
                // least one, this list always holds exactly one letter.
                List<String> rightAnswer = new ArrayList<String>();
                if (answerBox1.isChecked()) rightAnswer.add("A");
                if (answerBox2.isChecked()) rightAnswer.add("B");
                if (answerBox3.isChecked()) rightAnswer.add("C");

                QuestionAnswer questionAnswer = new QuestionAnswer();
                questionAnswer.setAnswerItem(answerQs);
                questionAnswer.setQuestion(question);
                questionAnswer.setRightAnswer(rightAnswer);

                // The question, answer map and right answer travel as one JSON string inside the
                // form, not as separate fields. `type` 101 is the same value that is later passed
                // to the payment screen.
                params.put("questionAnswer", JsonUtils.toJson(questionAnswer));
                params.put("type", 101);

                // The server replies with the created envelope; `status` 0 means it was created.
                // All view and activity work inside the callback is wrapped in `runOnUiThread`, so
                // it runs on the main thread whatever thread delivers the reply.
                ApiClient.getInstance().post("/sendredenvelope/group", params, true, new RequestCallback2() {
                    @Override
                    public void Success(final String msg) {
                        final RedEnvelopeInfo redEnvelopeInfo = JsonUtils.fromJson(msg, RedEnvelopeInfo.class);

                        if (redEnvelopeInfo.getHeader().getStatus() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The `order` bundle hands the payment screen the envelope id,
                                    // the order id, the type and the server's amount as a string.
                                    // Request code 100 is what `onActivityResult` matches.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", redEnvelopeInfo.getData().getId());
                                    bundle.putString("orderId", redEnvelopeInfo.getData().getOrderId());
                                    bundle.putInt("type", 101);
                                    bundle.putString("money", redEnvelopeInfo.getData().getAmount() + "");
                                    Intent intent = new Intent(TeamQARPActivity.this, PayActivity.class);
                                    intent.putExtra("order", bundle);
                                    startActivityForResult(intent, 100);
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.showMessage(TeamQARPActivity.this, "提示", redEnvelopeInfo.getHeader().getMsg());
                                }
                            });
                        }
                    }

                    @Override
                    public void Fail(String msg) {
                        final String failMsg = msg;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showMessage(TeamQARPActivity.this, "提示", failMsg);
                            }
                        });
                    }
                });
            }
        });

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String amount = editable.toString();
                // Empty, blank or lone-point input is shown as 0.00 instead of being parsed. Otherwise the
                // text is parsed as a `BigDecimal` and formatted to two places; for example "12.5"
                // shows "12.50".
                if ("".equals(amount.trim()) || ".".equals(amount.trim())) {
                    amount = "0";
                }
                amountDisplay.setText(new DecimalFormat("0.00").format(new BigDecimal(amount)).toString());
            }
        });
    }

    @Override
    protected void initView() {
        // Limits come from a settings object stored under `RP_SETTING`, which must already be
        // loaded before this screen opens. `groupId` must be present in the intent, because the
        // loop below calls `equals` on it.
        RPSetting.DataBean dataBean = (RPSetting.DataBean) AppConfig.get("RP_SETTING");
        amountLimit = dataBean.getAmountLimit();
        minNumber = dataBean.getMinNumberLimit();
        maxNumber = dataBean.getMaxNumberLimit();
        avgAmountLimit = dataBean.getAvgAmountLimit();
        descriptionLength = dataBean.getDescriptionLength();
        groupId = getIntent().getStringExtra("groupId");

        // `queryTeamListBlock` returns the locally known teams synchronously. The first team whose
        // id matches fills the member count; if none matches, the view keeps its layout text.
        List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
        for (Team team : teams) {
            if (groupId.equals(team.getId())) {
                memberCountView.setText(team.getMemberCount() + "");
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the payment request started above counts. The payment result is
        // forwarded unchanged, so the caller sees the same data.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void loadData() {

    }
}
