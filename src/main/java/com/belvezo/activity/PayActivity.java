/*
 * Lets the user pay for a red-envelope order either from the account balance or through WeChat
 * Pay, then reports the payment to the server and hands the outcome back to the calling screen.
 * initData reads the order from the "order" bundle, initView wires two mutually exclusive
 * checkboxes and the pay buttons, and loadData fetches the balance to decide whether balance
 * payment is offered. Both payment paths post to "/pay/pay": the balance path calls
 * submitPayCallback at once, while the WeChat path launches the WeChat app and continues in
 * onResume from a code stored in preferences "code". submitPayCallback posts to
 * "/sendredenvelope/paycallback" and, on an accepted status, sets a RESULT_OK intent carrying a
 * "redEnvelope" bundle and finishes.
 */
package com.belvezo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.LooseData;
import com.belvezo.bean.PaypayData;
import com.belvezo.bean.Wxdata;
import com.belvezo.bean.common.Header;
import com.belvezo.net.service.model.enums.PayModeEnum;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.HttpCallback;
import com.belvezo.utils.HttpUtils;
import com.belvezo.utils.LoadingDialog;
import com.belvezo.utils.Logger;
import com.belvezo.widget.TitleWidget;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付页面
 */

public class PayActivity extends BaseActivity {


    private CheckBox wxCheckBox;
    private CheckBox balanceCheckBox;
    /**
     * Holds either "WX" or "yuer"; the pay button and submitPayCallback branch on it, and the
     * default sends the pay button down the WeChat path until the balance box is checked.
     */
    private String selectedPayType = "WX";
    private TextView walletPayText;
    private TextView balanceText;
    private TextView totalPriceText;
    private TitleWidget titleWidget;
    private TextView insufficientBalanceText;
    private Button weixinButton;
    private Button payButton;
    /**
     * Filled only by a successful "/user/trade/balancev" response, so it stays null until then.
     */
    private BigDecimal balance;
    /**
     * Sent as "pay_mode" to "/pay/pay" and copied into callbackPayMode when the WeChat box is
     * checked.
     */
    private String wxPayModeCode = "1"; //微信支付对应支付方式的ID
    private String balancePayModeCode = "3";//余额支付对应支付方式的ID
    /**
     * Taken from the incoming "id" extra and echoed back both to "/sendredenvelope/paycallback"
     * and in the result bundle.
     */
    private String redEnvelopeId;
    /**
     * Parsed from money and compared against balance to decide whether balance payment is offered.
     */
    private BigDecimal orderAmount;
    private RelativeLayout backLayout;
    private String money;
    /**
     * Compared with 103 in submitPayCallback; Bundle.getInt returns 0 when "type" is absent.
     */
    private Integer redEnvelopeType;

    //余额和微信返回的数据
    private String appId;
    /**
     * These fields are filled from the "/pay/pay" response and copied into the PayReq by
     * sendWxPayRequest, so they must be set before that call.
     */
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;
    /**
     * Starts as the incoming "orderId" extra and is overwritten by the order id in each successful
     * "/pay/pay" response.
     */
    private String orderId;
    private String defaultAmount = "100";
    /**
     * Sent as "knock" to "/pay/pay"; when true an accepted payment adds knockResult "success" to
     * the result bundle.
     */
    private Boolean knockEnabled = false;
    private String resultCode;
    /**
     * Set true by each WeChat trigger and false by each balance trigger, so onResume only reads
     * the stored WeChat result after the WeChat path was chosen.
     */
    private Boolean awaitingPayReturn = false;
    private LoadingDialog loadingDialog;
    /**
     * Sent as "payMode" to the paycallback endpoint; it changes only in the WeChat checkbox
     * listener, switching between "1" and "3".
     */
    private String callbackPayMode = "1";
    /**
     * Copied from the "/pay/pay" response and returned to the caller as "orderTime".
     */
    private String orderTime;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }


    @Override
    protected void initData() {
        // The "order" extra must be present, otherwise getBundleExtra returns null and the
        // following getString throws.
        Bundle orderBundle = getIntent().getBundleExtra("order");
        redEnvelopeId = orderBundle.getString("id");
        orderId = orderBundle.getString("orderId");
        redEnvelopeType = orderBundle.getInt("type");
        money = orderBundle.getString("money");
        knockEnabled = orderBundle.getBoolean("knock");

        Log.e("redEnvelopeId", redEnvelopeId);
        Log.e("orderId", orderId);
    }

    @Override
    public void initView() {
        loadingDialog = new LoadingDialog(this, R.style.CustomDialog);
        wxCheckBox = (CheckBox) findViewById(R.id.cb_pay_wx);
        balanceCheckBox = (CheckBox) findViewById(R.id.cb_pay_yuer);
        backLayout = (RelativeLayout) findViewById(R.id.rl_left);
        weixinButton = (Button) findViewById(R.id.ll_pay_weixin);
        walletPayText = (TextView) findViewById(R.id.ll_pay_lingqian);
        insufficientBalanceText = (TextView) findViewById(R.id.bt_updown);
        totalPriceText = (TextView) findViewById(R.id.tv_totalPrice);
        totalPriceText.setText("¥" + money);
        // money must be decimal text such as "12.50"; BigDecimal throws on null or non-numeric
        // text.
        orderAmount = new BigDecimal(money);

        weixinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                payWithWx();

                // payWithWx only starts an asynchronous request, so this flag is already set by
                // the time WeChat opens and the activity later resumes.
                awaitingPayReturn = true;
            }
        });

        walletPayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checking the balance box triggers its listener, which unchecks WeChat; that in
                // turn sets selectedPayType to "yuer" and callbackPayMode to "3" before the
                // request is sent.
                balanceCheckBox.setChecked(true);
                payWithBalance();
                awaitingPayReturn = false;

            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PayActivity.this.finish();

            }
        });

        wxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The two listeners call each other, but the recursion stops because setChecked
                // only notifies when the state actually changes. For example, unchecking WeChat
                // sets "yuer", checks the balance box, and its listener then sets "yuer" again and
                // calls setChecked(false) on the already-unchecked WeChat box, which fires
                // nothing.
                if (wxCheckBox.isChecked()) {

                    selectedPayType = "WX";
                    balanceCheckBox.setChecked(false);
                    callbackPayMode = wxPayModeCode;
                } else {

                    selectedPayType = "yuer";
                    balanceCheckBox.setChecked(true);
                    callbackPayMode = balancePayModeCode;


                }

            }


        });
        balanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // callbackPayMode is not set here; it follows whenever this listener flips the
                // WeChat box, which runs the WeChat listener.
                if (balanceCheckBox.isChecked()) {

                    selectedPayType = "yuer";
                    wxCheckBox.setChecked(false);
                } else {

                    selectedPayType = "WX";
                    wxCheckBox.setChecked(true);
                }

            }


        });
        titleWidget = (TitleWidget) findViewById(R.id.tilte);
        payButton = (Button) findViewById(R.id.ll_pay_pay);
        balanceText = (TextView) findViewById(R.id.tv_rl_monke);


        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on selectedPayType; the loading dialog is shown before the request
                // and dismissed by each failure, rejection or final result path.
                if ((selectedPayType).equals("yuer")) {
                    awaitingPayReturn = false;
                    loadingDialog.show();
                    payWithBalance();


                } else if ((selectedPayType).equals("WX")) {
                    awaitingPayReturn = true;
                    loadingDialog.show();

                    payWithWx();

                } else {
                    // Any other value leaves without showing the dialog or sending a request.
                    return;
                }

                payButton.setVisibility(View.VISIBLE);
            }
        });


    }


    @Override
    protected void loadData() {
        titleWidget.setTitle("");
        titleWidget.setBackVisible(true);

        // Asynchronous; the balance option text and visibility update only when the response
        // arrives.
        loadBalance();      //interface - get the balance
    }


    /**
     * Registers with the WeChat SDK and sends a PayReq built from the fields stored by payWithWx.
     * The payment outcome arrives outside this activity and is read back in onResume from
     * preferences "code".
     */
    public void sendWxPayRequest() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getApplication(), "WX_APP_ID_PLACEHOLDER", false);

        // 将该app注册到微信

        msgApi.registerApp("WX_APP_ID_PLACEHOLDER");//appId

        PayReq request = new PayReq(); //调起微信的实体bean

        request.appId = appId;
        request.packageValue = packageValue;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;

        //向微信平台发送请求(唤起微信支付)
        msgApi.sendReq(request);



    }

    /**
     * 调接口获取余额和显示余额状态
     */
    private void loadBalance() {
        // Posts with no parameters; the response is parsed as LooseData and a header status of 0
        // means success.
        HttpUtils.getInstance().post("/user/trade/balancev", null, true, new HttpCallback() {

            @Override
            public void Fail(String msg) {
                Logger.error(msg);
            }

            @Override
            public void Success(final String json) {

                Logger.info(json);
                // Switches to the main thread because the views and Toast below must be touched
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        LooseData orderDetialBean = gson.fromJson(json, LooseData.class);
                        LooseData.HeaderBean header = orderDetialBean.getHeader();

                        if (header.getStatus() == 0) {

                            LooseData.DataBean dataBean = orderDetialBean.getData();
                            balance = dataBean.getBalance();

                            // Already on the main thread here, so runOnUiThread runs this action
                            // immediately.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    balanceText.setText("" + String.valueOf(balance));


                                    // compareTo returns 1 only when the order costs more than the
                                    // balance, e.g. 10.00 against 5.00 hides balance payment and
                                    // shows "零钱不足". compareTo ignores scale, so 5.00 against 5.0
                                    // gives 0 and balance payment stays available.
                                    if (orderAmount.compareTo(balance) == 1) {

                                        walletPayText.setVisibility(View.GONE);

                                        insufficientBalanceText.setVisibility(View.VISIBLE);
                                        insufficientBalanceText.setText("零钱不足 (余额¥" + balance + ")");

                                    } else {

                                        walletPayText.setVisibility(View.VISIBLE);

                                        insufficientBalanceText.setVisibility(View.GONE);

                                        walletPayText.setText("零钱支付 (余额¥" + balance + ")");

                                    }

                                }
                            });

                        } else {
                            // A non-zero status only shows the server message; the balance option
                            // keeps the visibility it had.
                            Toast.makeText(context, header.getMsg(), Toast.LENGTH_SHORT).show();

                        }
                    }


                });
            }
        });
    }


    //使用余额支付
    public void payWithBalance() {

        Map<String, Object> params = new HashMap<>();

        // Uses the balance mode code "3" rather than callbackPayMode.
        params.put("pay_mode", balancePayModeCode);

        params.put("order_id", orderId);

        params.put("knock", knockEnabled);

        HttpUtils.getInstance().post("/pay/pay", params, true, new HttpCallback() {

            @Override
            public void Fail(final String msg) {

                // On failure the button is restored, the dialog dismissed and the message shown,
                // so the user can try again.
                Logger.error(msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payButton.setVisibility(View.VISIBLE);
                        loadingDialog.dismiss();
                        Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void Success(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Logger.info(json);

                        Gson gson = new Gson();
                        // The balance response is parsed with the same Wxdata shape as the WeChat
                        // one; data is only dereferenced in case 0, so error statuses need no
                        // data.
                        Wxdata wxdata = gson.fromJson(json, Wxdata.class);
                        Header header = wxdata.getHeader();

                        int status = header.getStatus();

                        Wxdata.DataBean data = wxdata.getData();
                        // Statuses -1, 1 and 2 show the server message in a dialog; any other
                        // value matches no case and nothing further happens here.
                        switch (status) {
                            case 0:
                                appId = data.getAppid();
                                nonceStr = data.getNoncestr();
                                orderId = data.getOrderId();
                                sign = data.getSign();

                                prepayId = data.getPrepayid();
                                partnerId = data.getPartnerid();
                                timeStamp = data.getTimestamp();
                                packageValue = data.getPackageX();
                                orderTime = data.getOrderTime();

                                // The balance path needs no external app, so the server is
                                // notified right after the order fields are stored.
                                submitPayCallback();

                                break;

                            case -1:
                            case 1:
                            case 2:

                                DialogUtils.showDialog(PayActivity.this, "提示", header.getMsg());
                                payButton.setVisibility(View.VISIBLE);
                                loadingDialog.dismiss();
                                break;
                        }

                    }
                });
            }

        });


    }

    //使用微信支付
    public void payWithWx() {


        Map<String, Object> params1 = new HashMap<>();

        // Same request as payWithBalance but with mode "1"; the signed fields in the response are
        // what WeChat needs.
        params1.put("pay_mode", wxPayModeCode);

        params1.put("order_id", orderId);

        params1.put("knock", knockEnabled);

        HttpUtils.getInstance().post("/pay/pay", params1, true, new HttpCallback() {

            @Override
            public void Fail(final String msg) {

                Logger.error(msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payButton.setVisibility(View.VISIBLE);
                        loadingDialog.dismiss();
                        Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void Success(final String json) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Logger.info(json);
                        Gson gson = new Gson();
                        Wxdata wxdata = gson.fromJson(json, Wxdata.class);
                        Header header = wxdata.getHeader();

                        int status = header.getStatus();

                        switch (status) {
                            case 0:
                                Wxdata.DataBean data = wxdata.getData();
                                appId = data.getAppid();
                                nonceStr = data.getNoncestr();
                                orderId = data.getOrderId();
                                sign = data.getSign();

                                prepayId = data.getPrepayid();
                                partnerId = data.getPartnerid();
                                timeStamp = data.getTimestamp();
                                orderTime = data.getOrderTime();
                                packageValue = data.getPackageX();

                                // WeChat takes over the screen, so the dialog is dismissed here
                                // rather than after the payment result.
                                sendWxPayRequest();
                                loadingDialog.dismiss();


                                // Stores orderId, redEnvelopeId and redEnvelopeType as strings,
                                // each in its own preferences file under a key equal to the file
                                // name; the "" + concatenation turns a null into the text "null".
                                // commit writes synchronously before WeChat is in front.
                                getSharedPreferences("orderId", Context.MODE_PRIVATE).edit().putString("orderId", "" + orderId).commit();
                                getSharedPreferences("id", Context.MODE_PRIVATE).edit().putString("id", "" + redEnvelopeId).commit();
                                getSharedPreferences("redEnvelopeType", Context.MODE_PRIVATE).edit().putString("redEnvelopeType", "" + redEnvelopeType).commit();
                                break;

                            case -1:
                            case 1:
                            case 2:

                                DialogUtils.showDialog(PayActivity.this, "提示", header.getMsg());
                                payButton.setVisibility(View.VISIBLE);
                                loadingDialog.dismiss();
                                break;
                        }


                    }
                });
            }

        });

    }


//支付后向服务提交订单和支付方式
    public void submitPayCallback() {

        Map<String, Object> params = new HashMap<>();

        // payMode comes from callbackPayMode, so it reflects the last WeChat checkbox change
        // rather than which button was pressed.
        params.put("orderId", orderId);

        params.put("redEnvelopeId", redEnvelopeId);

        params.put("redEnvelopeType", redEnvelopeType);

        params.put("payMode", callbackPayMode);

        Log.e("红包类型redEnvelopeType",redEnvelopeType+"");


        HttpUtils.getInstance().post("/sendredenvelope/paycallback", params, true, new HttpCallback() {

            // The response is parsed on the callback's thread and read later on the main thread;
            // anonymous-class fields carry status and msg across, since captured locals must be
            // final.
            private int status;
            private String msg;

            @Override
            public void Fail(final String msg) {
                Logger.error(msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payButton.setVisibility(View.VISIBLE);
                        loadingDialog.dismiss();
                        Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void Success(final String json) {

                Logger.info(json);

                Gson gson = new Gson();
                final PaypayData paypayData = gson.fromJson(json, PaypayData.class);
                final Header header = paypayData.getHeader();

                status = header.getStatus();

                msg = header.getMsg();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 0 is an accepted payment: the result bundle carries id, qrUrl
                        // from the response, optional knockResult, payMode and orderTime.
                        if (status == 0) {

                            Bundle bundle = new Bundle();
                            bundle.putString("id", redEnvelopeId);
                            bundle.putString("qrUrl", paypayData.getData().getQrUrl());

                            if (knockEnabled) {
                                bundle.putString("knockResult", "success");
                            }

                            Intent intent = new Intent();
                            bundle.putString("id", redEnvelopeId);
                            // Defaults to ACCOUNT, so any selectedPayType other than "WX" reports
                            // a balance payment.
                            PayModeEnum payEnum = PayModeEnum.ACCOUNT;

                            if (selectedPayType.equals("yuer")) {
                                payEnum = PayModeEnum.ACCOUNT;

                            } else if (selectedPayType.equals("WX")){

                                payEnum = PayModeEnum.WX;

                            }

                            // Stores the enum's integer value, not the "1"/"3" codes sent to the
                            // server.
                            bundle.putInt("payMode", payEnum.getValue());
                            bundle.putString("orderTime",orderTime);
                            Log.e("时间:",orderTime);
                            if (status==1){
                                bundle.putString("msg",header.getMsg());

                            }
                            intent.putExtra("redEnvelope", bundle);
                            setResult(RESULT_OK, intent);

                        } else {
                            // Status 1 is also treated as accepted, but only for type 103; this
                            // bundle has no qrUrl and carries the server message under "msg".
                            if (status==1&&redEnvelopeType==103){
                                Bundle bundle = new Bundle();
                                bundle.putString("id", redEnvelopeId);


                                PayModeEnum payEnum = PayModeEnum.ACCOUNT;

                                if (selectedPayType.equals("yuer")) {
                                    payEnum = PayModeEnum.ACCOUNT;

                                } else if (selectedPayType.equals("WX")){

                                    payEnum = PayModeEnum.WX;

                                }

                                bundle.putInt("payMode", payEnum.getValue());
                                bundle.putString("orderTime",orderTime);
                                Log.e("时间:",orderTime);
                                if (status==1){
                                    bundle.putString("msg",header.getMsg());

                                }

                                Intent intent = new Intent();
                                intent.putExtra("redEnvelope", bundle);
                                setResult(RESULT_OK, intent);
                            }else {
                                // Every other status restores the button and returns without
                                // finishing, so the user stays on this screen and can retry.
                                payButton.setVisibility(View.VISIBLE);
                                loadingDialog.dismiss();
                                return;
                            }

                        }

                        // Reached only after one of the two accepted branches has set RESULT_OK,
                        // so finish delivers that intent to the caller.
                        loadingDialog.dismiss();
                        finish();
                    }
                });
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for request code 400 closes this screen, whatever its resultCode.
        if (requestCode == 400) {
            finish();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();


        // 从微信支付返回时，根据保存的结果码继续处理
        if (awaitingPayReturn) {
            SharedPreferences preferences = getSharedPreferences("code", MODE_PRIVATE);
            resultCode = preferences.getString("code", "");
            preferences.edit().remove("code").commit();
            if (resultCode.equals("0")) {
                submitPayCallback();
            } else if (resultCode.equals("-1") || resultCode.equals("-2")) {
                payButton.setVisibility(View.VISIBLE);
                loadingDialog.dismiss();
            }
        }

    }
}
