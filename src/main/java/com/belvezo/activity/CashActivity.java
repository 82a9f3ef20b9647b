/*
 * Lets the user withdraw part or all of their balance, with the WeChat nickname read from
 * preferences shown as the payout target. On load it fetches the bound mobile and the current
 * balance. The balance is shown and also kept as text in balance, so the withdraw-all link can
 * copy its whole-number part into the amount field. A text watcher swaps withdrawButton for
 * goneButton whenever the amount contains a dot, so only whole amounts reach the withdraw handler.
 * That handler checks the text and opens a bind-phone dialog while mobile is null. Otherwise it
 * shows the loading dialog and calls submitCash, which dismisses the dialog on each reply and
 * finishes the screen on success.
 */
package com.belvezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.yhq.utils.ToastUtil;

import com.google.gson.Gson;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.LooseData;
import com.belvezo.bean.MobileData;
import com.belvezo.net.service.model.Response;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.ClickUtil;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.LoadingDialog;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.widget.TitleWidget;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class CashActivity extends BaseActivity {

    private TitleWidget titleWidget;
    private TextView withdrawAllView;//全部提现按钮
    private TextView balanceView; //余额数字
    /**
     * Text of balanceAmount exactly as displayed. It stays null until the balance request
     * succeeds, and until then withdraw-all does nothing.
     */
    private String balance;//配合显示余额,记录余额数字
    private LoadingDialog progressDialog;//提交时的弹框
    private TextView withdrawTipView;//提现到微信
    private String nickname;
    private EditText amountInput;//提现金额
    private Button withdrawButton;
    private Button goneButton;
    private TextView goodTipView;//整元提示框
    private TextView goodView;//整元
    private BigDecimal balanceAmount;
    private RelativeLayout backLayout;//返回和顶部布局
    /**
     * Null until loadBindMobile gets a status 0 reply. The withdraw click treats null as no phone
     * bound and shows the login dialog instead of submitting.
     */
    private String mobile;//判断是否需要绑定手机
    Dialog loginDialog;
    private LinearLayout noPayLayout;// 无交易记录诶模块的布局
    @Override
    protected int getLayoutId() {
        return R.layout.activity_cash;
    }

    @Override
    protected void initData() {
        // Falls back to an empty string when nothing was saved, so the withdraw tip then ends with
        // an empty name.
        nickname = getSharedPreferences("wxNickname",MODE_PRIVATE).getString("wxNickname","");//微信的名称
    }

    @Override
    public void initView() {
        titleWidget = (TitleWidget) findViewById(R.id.tilte);
        backLayout = (RelativeLayout) findViewById(R.id.rl_left);
        progressDialog = new LoadingDialog(CashActivity.this, R.style.CustomDialog);
        noPayLayout = (LinearLayout)findViewById(R.id.ll_no_pay);//无收入记录
        withdrawButton = (Button)findViewById(R.id.ll_pay_pay);//提现
        withdrawTipView = (TextView)findViewById(R.id.tv_dredge_dredge);//提现到绑定的微信号
        amountInput = (EditText)findViewById(R.id.tv_rl_monke);//输入收入数字
        goodTipView = (TextView)findViewById(R.id.to_good);//整元提示语
        goodView = (TextView) findViewById(R.id.tv_good);//整元
        goneButton = (Button)findViewById(R.id.ll_pay_gone);//提现
        withdrawAllView = (TextView)findViewById(R.id.tv_tixian);//全部提现
        balanceView = (TextView)findViewById(R.id.tv_monkey);//余额
        withdrawAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // balance is null before the balance request returns, so nothing is filled in yet.
                if (balance == null) {
                    return;
                }
                // Keeps only the integer part: "123.45" gives "123", and a balance without a dot
                // is copied as is. The result has no dot, so the text watcher keeps the normal
                // withdraw button visible.
                int dot = balance.indexOf(".");
                String n1 = dot < 0 ? balance : balance.substring(0, dot);
                amountInput.setText(""+n1);
            }
        });
        //返回按钮
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //提现按钮
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the balance field and holds the typed amount. The checks are
                // literal: empty, exactly "0", or a leading minus. Any other text, such as "00",
                // goes on to submission.
                String balance = amountInput.getText().toString();
                if(balance.equals("")){
                    ToastUtil.show(CashActivity.this,"提现金额不能为空");
                }else if (balance.equals("0")){
                    ToastUtil.show(CashActivity.this,"提现金额不能为零");
                }else if (balance.startsWith("-")){
                    ToastUtil.show(CashActivity.this,"提现金额输入有误");
                }else if(mobile == null){
             showLoginDialog();
                }else {
                    // Taps that come within ClickUtil's interval are ignored, so one tap sends one
                    // cash request. The loading dialog shown here is dismissed by each submitCash
                    // callback.
                    if (ClickUtil.isNotFastClick()){
                        progressDialog.show();
                       submitCash();
                        Log.e("点击","点击时间间隔2秒");
                    }else {
                        Log.e("点击","点击时间间隔不到2秒");
                    }

                }

            }
        });
        //提现输入框
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String text = editable.toString();
                // Any dot in the amount hides withdrawButton and shows goneButton plus the
                // whole-yuan tip, so a fractional amount cannot reach the withdraw handler.
                // goodView stays hidden in both branches.
                if(text.contains(".")){
                    goodTipView.setVisibility(View.VISIBLE);
                    goodView.setVisibility(View.GONE);
                    withdrawButton.setVisibility(View.GONE);
                    goneButton.setVisibility(View.VISIBLE);
                }else {
                    goodTipView.setVisibility(View.GONE);
                    goodView.setVisibility(View.GONE);
                    withdrawButton.setVisibility(View.VISIBLE);
                    goneButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Fetches the bound mobile alongside the balance request. onResume fetches it again.
        loadBindMobile();
        ApiClient.getInstance().post("/user/trade/balancev",null,true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
            }

            @Override
            public void Success(String result) {
                Logger.info(result);
                final Gson gson = new Gson();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs inside runOnUiThread. Status 0 means success; any other
                        // status shows the server's message as a toast.
                        LooseData data = gson.fromJson(result, LooseData.class);
                        LooseData.HeaderBean header = data.getHeader();//获取头部;
                        LooseData.DataBean dataBean = data.getData();
                        if (header.getStatus() == 0){
                            balanceAmount = dataBean.getBalance();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The displayed string is read back into balance, so
                                    // withdraw-all works from exactly what the user sees.
                                    balanceView.setText(""+String.valueOf(balanceAmount));
                                    balance = balanceView.getText().toString();
                                    withdrawTipView.setText("提现到微信账户:   "+nickname);
                                }
                            });

                        }else {
                            Toast.makeText(context, header.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });

    }
    //提现
    public void submitCash(){
        // Sends the typed amount as a BigDecimal under "amount". The text only gets here after the
        // click checks and with no dot, so for example "50" posts 50.
        Map<String,Object> params = new HashMap<String, Object>();
        BigDecimal amount = new BigDecimal(amountInput.getText().toString());//转成bigdecimal
        params.put("amount",amount);
        ApiClient.getInstance().post("/user/trade/cash",params,true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
                // The loading dialog shown by the click handler is dismissed on this failure path
                // and on both success branches, so it does not stay up after either callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(context,"提现失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void Success(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(result);
                        Response response = JsonUtils.fromJson(result, Response.class);
                        // Status 0 closes the screen after a success toast. Any other status shows
                        // the server's message and leaves the user on the screen to retry.
                        if (response.getHeader().getStatus() == 0){
                            progressDialog.dismiss();
                            Toast.makeText(context,"提现成功",Toast.LENGTH_SHORT).show();
                            CashActivity.this.finish();
                        }else {
                            progressDialog.dismiss();
                            Toast.makeText(context,response.getHeader().getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    //绑定手机号
    public void loadBindMobile(){
        // Only a status 0 reply updates mobile. A failure or any other status leaves its previous
        // value, which is null on the first load.
        ApiClient.getInstance().get("/user/getBindMobile",true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
            }

            @Override
            public void Success(String result) {
                Logger.info(result);
                Gson gson = new Gson();
                MobileData data = gson.fromJson(result, MobileData.class);
                MobileData.HeaderBean header = data.getHeader();//获取头部;
                int s = header.getStatus();//获取状态码
                if(s == 0){
                    MobileData.DataBean dataBean = data.getData();
                    mobile = dataBean.getMobile();
                }
            }
        });
    }
    //绑定手机号弹框
    public void showLoginDialog() {
        // A new dialog is built on each call from the withdraw click.
        loginDialog = new Dialog(CashActivity.this, R.style.edit_AlertDialog_stylee);
        loginDialog.setContentView(R.layout.item_login);
        // This is called from a click on the UI thread, so runOnUiThread runs the block at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView sure = (TextView) loginDialog.findViewById(R.id.tv_sure);
                TextView cancel = (TextView) loginDialog.findViewById(R.id.tv_cancel);
                //确定
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the user to LoginActivity. When they come back, onResume fetches
                        // the mobile again.
                        Intent intent = new Intent(CashActivity.this, LoginActivity.class);
                        startActivity(intent);
                        loginDialog.dismiss();
                    }
                });
                //取消
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginDialog.dismiss();
                    }
                });

                loginDialog.show();
                // 点击外部 不会消失
                loginDialog.setCanceledOnTouchOutside(false);
                // After show, the window is given offsets x 0 and y 40 through its attributes,
                // which are then reapplied with onWindowAttributesChanged.
                WindowManager.LayoutParams params = loginDialog.getWindow().getAttributes();
                params.x = 0;
                params.y = 40;
                loginDialog.onWindowAttributesChanged(params);
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so a phone bound in LoginActivity is picked up before the
        // next withdraw tap.
        loadBindMobile();
    }
}
