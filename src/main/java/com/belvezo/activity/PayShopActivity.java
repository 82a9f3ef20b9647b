/*
 * Lets the user pay a red envelope order either from the account balance or through WeChat Pay,
 * and reports the outcome to the calling activity with setResult. initExtras reads the order
 * bundle, initViews wires a radio-like checkbox pair and the pay buttons, and loadData fetches the
 * balance to decide whether balance payment is offered. Both paths post to /pay/pay. The balance
 * path then calls notifyPayCallback, which on success fills the result bundle and finishes. The
 * WeChat path hands a PayReq to the WeChat app and saves the order in SharedPreferences; onResume
 * then reads the last NIM custom notification to decide the outcome. awaitingPayResult is the flag
 * shared between the click handlers and onResume.
 */
package com.belvezo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.net.service.model.enums.PayModeEnum;
import com.belvezo.bean.LooseData;
import com.belvezo.bean.MessagesReceive;
import com.belvezo.bean.PaypayData;
import com.belvezo.bean.Wxdata;
import com.belvezo.bean.common.Header;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.LoadingDialog;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.widget.TitleWidget;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PayShopActivity extends BaseActivity {
    private String redEnvelopeId;
    private TextView totalPriceView;
    private Button payButton;
    private TextView balanceView;
    private RelativeLayout leftLayout;
    private Button weixinPayButton;
    private TextView balancePayView;
    private TextView insufficientBalanceView;
    private CheckBox wxCheckBox;
    private CheckBox balanceCheckBox;
    private String money;
    private TitleWidget titleWidget;

    /**
     * The WeChat pay parameters below stay null until a /pay/pay response with status 0 fills
     * them; sendWxPayRequest copies them into the PayReq.
     */
    private String appId;
    private String nonceStr;
    private String orderId;
    private String sign;
    private String prepayId;
    private String partnerId;
    private String timeStamp;
    private String packageValue;

    /**
     * Copied from the pay response and passed back to the caller as "orderTime" in the result
     * bundle.
     */
    private String orderTime;

    private Integer redEnvelopeType;

    private BigDecimal totalPrice;
    /**
     * Holds "WX" or "yuer"; the pay button and notifyPayCallback compare against these exact
     * strings, and the pay button does nothing for any other value.
     */
    private String payMethod = "WX";
    private BigDecimal balance;
    /**
     * These two strings are the pay_mode values sent to /pay/pay by payWithWx and payWithBalance.
     */
    private String wxPayMode = "1";             //微信支付方式
    private String balancePayMode = "3";        //零钱支付方式
    private String defaultAmount = "100";
    /**
     * Sent as payMode to the paycallback endpoint; only the WeChat checkbox listener assigns it,
     * which still covers both choices because the two listeners trigger each other.
     */
    private String payModeCode = "1"; //1微信支付,3余额支付

    // 支付请求中的 knock 参数
    private Boolean knock = false;
    // 等待支付结果
    private Boolean awaitingPayResult = false;


    /**
     * The most recently parsed custom notification; it stays null until one arrives, and onResume
     * reads its pay state.
     */
    MessagesReceive messagesReceive;
    private Observer<CustomNotification> subscribeListener;
    /**
     * With enable true this registers a NIM custom-notification observer, and with false it
     * unregisters. Parsing is posted to the UI thread so messagesReceive is written on the same
     * thread where onResume reads it, and each notification replaces the previous value.
     */
    private void observeNotification(boolean enable) {
        if (subscribeListener == null) subscribeListener = new Observer<CustomNotification>() {
            @Override
            public void onEvent(CustomNotification notification) {

                //收到广播解析
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = notification.getContent();
                        Gson gson = new Gson();
                        messagesReceive = gson.fromJson(msg, MessagesReceive.class);

                    }
                });
            }
        };
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(subscribeListener, enable);
    }

    /**
     * Shown when the pay button is clicked and dismissed by the server-reply branches and by the
     * pay Fail callbacks.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initData() {
        // Requires the launching intent to carry an "order" bundle, since getString is called on
        // it directly; a missing "type" reads as 0 and a missing "knock" as false.
        Bundle order = getIntent().getBundleExtra("order");
        redEnvelopeId = order.getString("id");
        orderId = order.getString("orderId");
        redEnvelopeType = order.getInt("type");
        money = order.getString("money");
        knock = order.getBoolean("knock");
        Log.e("redEnvelopeId", redEnvelopeId);
        Log.e("orderId", orderId);
    }

    @Override
    public void initView() {

        // Created before the listeners are attached, because the pay button handler shows it.
        loadingDialog = new LoadingDialog(PayShopActivity.this, R.style.CustomDialog);

        wxCheckBox = findViewById(R.id.cb_pay_wx);
        balanceCheckBox = findViewById(R.id.cb_pay_yuer);
        leftLayout = findViewById(R.id.rl_left);
        weixinPayButton = findViewById(R.id.ll_pay_weixin);
        balancePayView = findViewById(R.id.ll_pay_lingqian);
        insufficientBalanceView = findViewById(R.id.bt_updown);
        totalPriceView = findViewById(R.id.tv_totalPrice);

        //微信支付
        totalPriceView.setText("¥" + money);
        // money must be a plain decimal string or BigDecimal throws; "12.50" keeps scale 2 and is
        // later compared with the balance in fetchBalance.
        totalPrice = new BigDecimal(money);
        // Marks the activity as awaiting a result so that, after the user comes back from the
        // WeChat app, onResume checks the notification state. The POST is asynchronous, so the
        // flag is already set before its response arrives.
        weixinPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWithWx();
                awaitingPayResult = true;
            }
        });

        //零钱支付
        balancePayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                balanceCheckBox.setChecked(true);
                payWithBalance();
                awaitingPayResult = false;
            }
        });

        //返回
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The two checkboxes behave as a radio pair because each listener sets the other box.
        // Example: checking balance runs the balance listener ("yuer", unchecks WX). That fires
        // the WX listener with WX unchecked, which sets "yuer" and payModeCode "3". Its
        // setChecked(true) on the already checked balance box triggers no further callback, so the
        // chain stops.
        wxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (wxCheckBox.isChecked()) {
                    payMethod = "WX";
                    balanceCheckBox.setChecked(false);
                    payModeCode = "1";
                } else {
                    payMethod = "yuer";
                    balanceCheckBox.setChecked(true);
                    payModeCode = "3";
                }
            }
        });
        balanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (balanceCheckBox.isChecked()) {
                    payMethod = "yuer";
                    wxCheckBox.setChecked(false);
                } else {
                    payMethod = "WX";
                    wxCheckBox.setChecked(true);
                }
            }
        });
        titleWidget = findViewById(R.id.tilte);
        payButton = (Button)findViewById(R.id.ll_pay_pay);
        balanceView = (TextView)findViewById(R.id.tv_rl_monke);
        // Dispatches on payMethod after showing the loading dialog. Only the WeChat branch sets
        // awaitingPayResult, because only that path relies on onResume.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(payMethod.equals("yuer")){
                    awaitingPayResult = false;
                    loadingDialog.show();
                    payWithBalance();
                }else if(payMethod.equals("WX")){
                    awaitingPayResult = true;
                    loadingDialog.show();
                    payWithWx();
                }else{
                    return;
                }
                payButton.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    protected void loadData() {
        titleWidget.showTitleText("");
        titleWidget.setBackVisible(true);
        fetchBalance();
    }

    /***
     * 获取余额
     */
    private void fetchBalance() {
        // Posts with no params. On header status 0 it stores the balance; on any other status it
        // toasts the server message and returns, leaving balance and the balance views as they
        // were.
        String balanceUrl = "/user/trade/balancev";
        ApiClient.getInstance().post(balanceUrl, null, true, new RequestCallback2() {
            @Override
            public void Fail(String e) {
                Logger.error(e);
            }

            @Override
            public void Success(final String response) {
                Logger.info(response);

                // The request callback may run off the main thread, so parsing and field updates
                // are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson mGson = new Gson();
                        LooseData looseData = mGson.fromJson(response, LooseData.class);
                        LooseData.HeaderBean  loose_header = looseData.getHeader();
                        int status = loose_header.getStatus();
                        if (status == 0) {
                            LooseData.DataBean data = looseData.getData();
                            balance = data.getBalance();
                        } else {
                            String msg = loose_header.getMsg();
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //显示余额
                                balanceView.setText("" +  String.valueOf(balance));
                                //余额支付显示处理
                                if (totalPrice.compareTo(balance) == 1) {
                                    balancePayView.setVisibility(View.GONE);
                                    insufficientBalanceView.setVisibility(View.VISIBLE);
                                    insufficientBalanceView.setText("零钱不足 (余额¥" + balance + ")");
                                } else {
                                    balancePayView.setVisibility(View.VISIBLE);
                                    insufficientBalanceView.setVisibility(View.GONE);
                                    balancePayView.setText("零钱支付 (余额¥" + balance + ")");
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Must run after payWithWx has filled the pay fields from a status-0 response. sendReq only
     * hands the request to the WeChat app; the outcome is not returned here and is instead checked
     * in onResume.
     */
    public void sendWxPayRequest() {
        IWXAPI api = WXAPIFactory.createWXAPI(getApplication(), "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq req = new PayReq();
        req.appId = appId;
        req.packageValue = packageValue;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        api.sendReq(req);
    }


    /**
     * 零钱支付
     */
    public void payWithBalance() {
        // Sends pay_mode "3" with the current order_id and knock flag. On status 0 the returned
        // fields overwrite the stored ones before notifyPayCallback runs, so the callback sends
        // the server's orderId. Statuses -1, 1 and 2 show the server message; any other status
        // causes no UI change.
        String url = "/pay/pay";
        Map<String, Object> params = new HashMap<>();
        params.put("pay_mode", balancePayMode);
        params.put("order_id", orderId);
        params.put("knock", knock);

        ApiClient.getInstance().post(url, params, true, new RequestCallback2() {
            @Override
            public void Fail(String e) {
                Logger.error(e);
                onPayRequestFailed(e);
            }

            @Override
            public void Success(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(response);
                        Gson mGson = new Gson();
                        Wxdata mWxdata = mGson.fromJson(response, Wxdata.class);
                        int status = mWxdata.getHeader().getStatus();
                        Header header = mWxdata.getHeader();
                        //余额支付再返回到红包支付界面
                        Wxdata.DataBean data = mWxdata.getData();
                        if (status == 0) {
                            //成功
                            appId = data.getAppid();
                            nonceStr = data.getNoncestr();
                            orderId = data.getOrderId();
                            sign = data.getSign();
                            prepayId = data.getPrepayid();
                            partnerId = data.getPartnerid();
                            timeStamp = data.getTimestamp();
                            packageValue = data.getPackageX();
                            orderTime = data.getOrderTime();

                            // Balance payment is confirmed through the paycallback endpoint, which
                            // in turn sets the result and closes this screen.
                            notifyPayCallback();


                        } else if (status == -1 || status == 1 || status == 2) {
                            //支付失败，提示服务端消息
                            DialogUtils.showMessage(PayShopActivity.this, "提示", header.getMsg());
                            payButton.setVisibility(View.VISIBLE);
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * 微信支付
     */
    public void payWithWx() {
        // Same endpoint as payWithBalance but with pay_mode "1". A status-0 response supplies the
        // parameters that sendWxPayRequest passes to WeChat.
        String url = "/pay/pay";
        Map<String, Object> params = new HashMap<>();

        params.put("pay_mode", wxPayMode);
        params.put("order_id", orderId);
        params.put("knock", knock);
        ApiClient.getInstance().post(url, params, true, new RequestCallback2() {
            @Override
            public void Fail(String e) {
                Logger.error(e);
                onPayRequestFailed(e);
            }

            @Override
            public void Success(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(response);
                        Gson mGson = new Gson();
                        Wxdata mWxdata = mGson.fromJson(response, Wxdata.class);
                        int status = mWxdata.getHeader().getStatus();
                        Header header = mWxdata.getHeader();
                        if (status == 0) {
                            //微信支付
                            Wxdata.DataBean data = mWxdata.getData();
                            appId = data.getAppid();
                            nonceStr = data.getNoncestr();
                            orderId = data.getOrderId();
                            sign = data.getSign();
                            prepayId = data.getPrepayid();
                            partnerId = data.getPartnerid();
                            timeStamp = data.getTimestamp();
                            orderTime = data.getOrderTime();

                            packageValue = data.getPackageX();
                            // The pay fields must all be assigned before this call, because
                            // sendWxPayRequest reads them. The dialog is dismissed right after the
                            // hand-off, since the result only arrives after the user returns.
                            sendWxPayRequest();
                            loadingDialog.dismiss();
                            // Persists orderId, the envelope id and the envelope type in three
                            // separate preference files, each under a key equal to its file name.
                            // The "" + value prefix turns a null into the text "null", and commit
                            // writes synchronously before the method returns.
                            SharedPreferences perferences = getSharedPreferences("orderId", MODE_PRIVATE);
                            SharedPreferences preferencesId = getSharedPreferences("id", MODE_PRIVATE);
                            SharedPreferences.Editor edit = perferences.edit();
                            SharedPreferences.Editor editId = preferencesId.edit();
                            edit.putString("orderId", "" + orderId).commit();
                            editId.putString("id", "" + redEnvelopeId).commit();

                            SharedPreferences preferencesType = getSharedPreferences("redEnvelopeType", MODE_PRIVATE);
                            SharedPreferences.Editor editType = preferencesType.edit();
                            editType.putString("redEnvelopeType", "" + redEnvelopeType).commit();

                            return;
                        } else if (status == -1 || status == 1 || status == 2) {
                            //支付失败，提示服务端消息
                            DialogUtils.showMessage(PayShopActivity.this, "提示", header.getMsg());
                            payButton.setVisibility(View.VISIBLE);
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * 零钱支付成功回调
     */
    public void notifyPayCallback() {
        // Reports the paid order using the current orderId, redEnvelopeId, redEnvelopeType and
        // payModeCode. The response is parsed on the callback thread, and status and msg are kept
        // in the anonymous callback's fields so the posted runnable can read them.
        String balancePayCallback = "/sendredenvelope/paycallback";
        Map<String, Object> pcparams = new HashMap<>();
        pcparams.put("orderId", orderId);
        pcparams.put("redEnvelopeId", redEnvelopeId);
        pcparams.put("redEnvelopeType", redEnvelopeType);
        pcparams.put("payMode", payModeCode);
        Log.e("红包类型redEnvelopeType", "" + redEnvelopeType);
        ApiClient.getInstance().post(balancePayCallback, pcparams, true, new RequestCallback2() {

            private int status ;
            private String msg;

            @Override
            public void Fail(String e) {
                Logger.error(e);
                onPayRequestFailed(e);
            }

            @Override
            public void Success(String response) {
                Logger.info(response);
                Gson mGson = new Gson();
                PaypayData mPaypayData = mGson.fromJson(response, PaypayData.class);
                Header header = mPaypayData.getHeader();
                status = header.getStatus();
                msg = header.getMsg();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success: the result bundle carries id, qrUrl, knockResult "success" when
                        // knock is set, the PayModeEnum value mapped from payMethod (ACCOUNT unless
                        // payMethod is "WX"), and orderTime.
                        if (status == 0) {
                            PayModeEnum payMode = PayModeEnum.ACCOUNT;
                            Bundle bundle = new Bundle();
                            bundle.putString("id", redEnvelopeId);
                            bundle.putString("qrUrl", mPaypayData.getData().getQrUrl());
                            if (knock) {
                                bundle.putString("knockResult", "success");
                            }
                            Intent intent = new Intent();
                            bundle.putString("id", redEnvelopeId);
                            if(payMethod.equals("yuer")){
                                payMode = PayModeEnum.ACCOUNT;
                            }else if(payMethod.equals("WX")){
                                payMode = PayModeEnum.WX;
                            }
                            bundle.putInt("payMode",payMode.getValue());
                            bundle.putString("orderTime",orderTime);
                            Log.e("时间:",orderTime);
                            if (status == 1) {
                                bundle.putString("msg", header.getMsg());
                            }
                            intent.putExtra("redEnvelope", bundle);
                            setResult(RESULT_OK, intent);
                        } else if (status == 1 && redEnvelopeType == 103) {
                            PayModeEnum payMode = PayModeEnum.ACCOUNT;
                            Bundle bundle = new Bundle();
                            bundle.putString("id", redEnvelopeId);
                            if(payMethod.equals("yuer")){
                                payMode = PayModeEnum.ACCOUNT;
                            }else if(payMethod.equals("WX")){
                                payMode = PayModeEnum.WX;
                            }
                            bundle.putInt("payMode",payMode.getValue());
                            bundle.putString("orderTime",orderTime);
                            Log.e("时间:",orderTime);
                            if (status == 1) {
                                bundle.putString("msg", header.getMsg());
                            }
                            Intent intent = new Intent();
                            intent.putExtra("redEnvelope", bundle);
                            setResult(RESULT_OK, intent);

                        } else {
                            payButton.setVisibility(View.VISIBLE);
                            loadingDialog.dismiss();
                            return;
                        }
                        // Both success branches reach this point, so RESULT_OK and the bundle are
                        // delivered to the caller when the activity finishes.
                        loadingDialog.dismiss();
                        finish();
                    }
                });
            }
        });

    }

    private void onPayRequestFailed(final String e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payButton.setVisibility(View.VISIBLE);
                loadingDialog.dismiss();
                Toast.makeText(PayShopActivity.this, e, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child activity started with request code 400 closes this screen too, whatever its
        // result code.
        if (requestCode == 400) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is registered here and switched off in onDestroy, so notifications are only
        // collected while this activity exists.
        this.observeNotification(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.observeNotification(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // awaitingPayResult is true only after a WeChat attempt, so this check runs when the user
        // returns from the WeChat app. A notification with pay state 2 ends the screen with
        // RESULT_OK and an intent that has no extras. Otherwise the pay button is restored; the
        // flag stays set, so every later resume repeats the check.
        if (awaitingPayResult) {
            // 未收到支付通知时按未支付处理
            if(messagesReceive != null && messagesReceive.getPayState() == 2){
                Intent intent = new Intent();
                setResult(RESULT_OK,intent);
                loadingDialog.dismiss();
                finish();
            }else{
                payButton.setVisibility(View.VISIBLE);
                loadingDialog.dismiss();

            }
        }
    }
}
