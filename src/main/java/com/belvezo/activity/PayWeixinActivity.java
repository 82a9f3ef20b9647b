/*
 * Runs checkout for a group-buying order: it reads the order and amount from the launching intent,
 * shows the price, and on the pay button asks the server for WeChat payment parameters, which it
 * passes to the WeChat SDK. Payment happens outside this screen, so the result is picked up in
 * onResume from the "code" preference, and only once isPaying is set. A "0" result makes the
 * server confirm the payment. A confirmed payment opens GroupBulkActivity with the same order data
 * and closes this screen, while a failed or cancelled one brings the pay button back.
 */
package com.belvezo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.belvezo.bean.PaypayData;
import com.belvezo.bean.Wxdata;
import com.belvezo.bean.common.Header;
import com.belvezo.utils.AmountTextWatcher;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.LoadingDialog;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.widget.TitleWidget;

import java.util.HashMap;
import java.util.Map;

public class PayWeixinActivity  extends BaseActivity  {

  private TextView        tv_totalPrice;
  private RelativeLayout  rl_left;
  private Button          bt_updown;
  private Button          ll_pay_pay, ll_pay_no;
  private CheckBox        cb_pay_wx;
  private CheckBox        cb_pay_yuer;
  private TextView        tv_rl_monke;
  /**
   * Amount read from the "totalPrice" extra; initData formats it through
   * AmountTextWatcher.centsToYuan for the price label and both pay buttons.
   */
  private int             totalPrice;
  private String          countt;
  private String          id;
  /**
   * Flipped between "WX" and "yuer" by the cb_pay_yuer listener.
   */
  private String          payChannel  = "WX";
  private String         payModeCode = "1";
  private String         pickupType  = "3";
  /**
   * This field and the six below hold the WeChat payment parameters copied from a status 0
   * pay-order response; sendWechatPay reads them, so they hold values only after that response.
   */
  private String                     appId;
  private String                     nonceStr;
  private String                     partnerId;
  private String                     prepayId;
  private String                     sign;
  private String                     orderTime;
  private String                     packageValue;
  private String                     timeStamp;
  /**
   * Payment order id returned by the pay-order request; queryPayCallback sends it to the server,
   * and it is also saved in the "orderId" preferences file.
   */
  private String                     payOrderId;
  private TitleWidget                tilte;
  private String                     amount          = "100";
  private Boolean                    hasPendingPay   = false;
  /**
   * Set when the pay button is tapped; while it is false, onResume returns at once and never reads
   * the stored result code.
   */
  private Boolean                    isPaying        = false;
  private String                     defaultPayMode  = "1";
  
  /**
   * Shown on the pay tap and dismissed once the pay-order response is handled or a failed or
   * cancelled result is seen in onResume.
   */
  private LoadingDialog              dialog;
  private Handler                    mHandler        = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
    }

  };
  private Integer       redEnvelopeType;
  /**
   * Order id passed in under "id"; it goes into the pay request and is handed on to
   * GroupBulkActivity, whereas payOrderId comes from the server.
   */
  private String      orderId;
  private String      groupId;
  private String      deliverId;
  /**
   * Last value read from the "code" preference in onResume.
   */
  private String      resultCode;
 

  @Override
  protected int getLayoutId() {
    return R.layout.activity_payweixin;
  }

  @Override
  protected void initData() {
    // The caller must supply a Bundle under the "red" extra, because every field below is read
    // from it; a missing "totalPrice" reads as 0.
    Intent intent  = getIntent();
    Bundle bundle  = intent.getBundleExtra("red");
    orderId         = bundle.getString("id");
    countt          = bundle.getString("countt");
    groupId         = bundle.getString("groupId");
    totalPrice     = bundle.getInt("totalPrice");
    deliverId     = bundle.getString("deliverId");
  }

  @Override
  public void initView() {
    dialog           = new LoadingDialog(this, R.style.CustomDialog);
    cb_pay_wx       = (CheckBox) findViewById(R.id.cb_pay_wx);
    cb_pay_yuer    = (CheckBox) findViewById(R.id.cb_pay_yuer);
    tv_totalPrice   = (TextView) findViewById(R.id.tv_totalPrice);
    rl_left         = (RelativeLayout) findViewById(R.id.rl_left);
    bt_updown     = (Button) findViewById(R.id.bt_updown);

    
    // The bottom button and the left title area both just close the screen without paying.
    bt_updown.setOnClickListener( new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    
    rl_left.setOnClickListener( new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // Shows the active pay button while WeChat is checked and the other button otherwise;
    // ll_pay_pay and ll_pay_no are looked up further down in initView, so the check state must not
    // change before those lookups.
    cb_pay_wx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (cb_pay_wx.isChecked() == true) {
          ll_pay_pay.setVisibility(View.VISIBLE);
          ll_pay_no.setVisibility(View.GONE);
        } else {
          ll_pay_pay.setVisibility(View.GONE);
          ll_pay_no.setVisibility(View.VISIBLE);
        }
      }

    });

    // Keeps the two checkboxes exclusive: checking balance unchecks WeChat, and unchecking balance
    // re-checks it, which fires the listener above and swaps the pay buttons.
    cb_pay_yuer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (cb_pay_yuer.isChecked()) {
          payChannel = "yuer";
          cb_pay_wx.setChecked(false);
        } else {
          payChannel = "WX";
          cb_pay_wx.setChecked(true);
        }
      }
    });

    tilte         = (TitleWidget) findViewById(R.id.tilte);
    ll_pay_pay    = (Button) findViewById(R.id.ll_pay_pay);
    tv_rl_monke   = (TextView) findViewById(R.id.tv_rl_monke);
    ll_pay_no     = (Button) findViewById(R.id.ll_pay_no);

    // Sends the pay request, marks a payment as in progress so onResume will look for a result,
    // and shows the loading dialog until the response is handled.
    ll_pay_pay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        requestPayOrder();
        isPaying = true;
        dialog.show();
      }
    });


  }

  

  @Override
  protected void loadData() {
    tilte.showTitleText("支付");
    tilte.setBackVisible(true);
    // The same formatted amount is shown on the label and on both buttons, so only one of the two
    // buttons is visible at a time.
    tv_totalPrice.setText("¥" + AmountTextWatcher.centsToYuan(totalPrice));
    ll_pay_pay.setText("支付¥" + AmountTextWatcher.centsToYuan(totalPrice));
    ll_pay_no.setText("支付¥" + AmountTextWatcher.centsToYuan(totalPrice));
  }
  /*
   * 唤起微信支付界面
   */
  public void sendWechatPay() {
    // Registers the app with the WeChat API, then sends a PayReq built from the fields that
    // requestPayOrder filled in, so this must run only after a status 0 response.
    IWXAPI wxAPI = WXAPIFactory.createWXAPI(getApplication(), "YOUR_WX_APP_ID", false);
    wxAPI.registerApp("YOUR_WX_APP_ID");

    PayReq req  = new PayReq();
    req.appId   = appId;
    req.packageValue          = packageValue;
    req.partnerId = partnerId;
    req.prepayId  = prepayId;
    req.nonceStr  = nonceStr;
    req.timeStamp = timeStamp;
    req.sign      = sign;
    wxAPI.sendReq(req);
  }
 
  /*
   * 请求微信支付订单
   */
  public void requestPayOrder() {
    // payMode is always "1" here whatever the checkboxes show; orderId and deliverId come from the
    // intent.
    Map<String, String> map    = new HashMap<>();
    map.put("payMode",      "1");
    map.put("orderId",        orderId);
    map.put("deliverId",      deliverId);

    ApiClient.getInstance().postWithHeaders(
        "/groupbuying/order/pay", map,
        true,
        new RequestCallback2() {

          @Override
          public void Fail(String errJson) {
            // A request failure is logged, the loading dialog is dismissed and the user is told.
            Logger.error(errJson);
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                ll_pay_pay.setVisibility(View.VISIBLE);
                dialog.dismiss();
                Toast.makeText(PayWeixinActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
              }
            });
          }

          @Override
          public void Success(final String response) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Logger.info(response);
                
                Gson gson   = new Gson();
                Wxdata wxdata  = gson.fromJson(response, Wxdata.class);
                Header header  = wxdata.getHeader();
                int code       = header.getStatus();
                // Status 0 carries the payment parameters. Statuses -1, 1 and 2 show the server
                // message and restore the button. Any other status matches no case, so nothing is
                // dismissed.
                switch (code) {
                case 0:
                  Wxdata.DataBean dataBean   = wxdata.getData();
                  appId         = dataBean.getAppid();
                   nonceStr     = dataBean.getNoncestr();
                     payOrderId = dataBean.getOrderId();
                    sign        = dataBean.getSign();
                   prepayId     = dataBean.getPrepayid();
                   partnerId    = dataBean.getPartnerid();
                   timeStamp    = dataBean.getTimestamp();
                  orderTime     = dataBean.getOrderTime();
                   packageValue         =dataBean.getPackageX();
                   sendWechatPay();
                  dialog.dismiss();
             // The payment order id, id and redEnvelopeType each go into their own preferences
             // file named after the key, and commit writes each one before the next line runs.
             SharedPreferences orderIdPrefs = PayWeixinActivity.this.getSharedPreferences("orderId", Context.MODE_PRIVATE);
             orderIdPrefs.edit().putString("orderId", "" + payOrderId)
               .commit();
             SharedPreferences idPrefs = PayWeixinActivity.this.getSharedPreferences("id", Context.MODE_PRIVATE);
             idPrefs.edit().putString("id", "" + id)
               .commit();
             SharedPreferences typePrefs = PayWeixinActivity.this.getSharedPreferences("redEnvelopeType", Context.MODE_PRIVATE);
             typePrefs.edit().putString("redEnvelopeType", "" + redEnvelopeType)
               .commit();
                  break;
                case -1:
                case 1:
                case 2:
                  DialogUtils.showMessage(PayWeixinActivity.this, "提示", header.getMsg());
                  ll_pay_pay.setVisibility(View.VISIBLE);
                  dialog.dismiss();
                  break;
                }
              }
            });
          }
        });
  }

  /*
   * 支付结果异步回调查询
   */
  public void queryPayCallback() {
    Map<String, String> map  = new HashMap<String, String>();
    map.put("orderId",            payOrderId);
    
    ApiClient.getInstance().postWithHeaders(
        "/groupbuying/order/paycallback", map,
        true,
        new RequestCallback2() {
          // Filled on the callback's thread before the UI runnable reads them.
          private int      status;
          private String   message;
          @Override
          public void Fail(String errJson) {
            
            Logger.error(errJson);
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Toast.makeText(PayWeixinActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
              }
            });
          }

          @Override
          public void Success(final String response) {
            Logger.info(response);
            
            Gson gson   = new Gson();
            // The response is parsed before switching to the UI thread; only the header status
            // decides what the runnable does.
            PaypayData payData   = gson.fromJson(response, PaypayData.class);
            final Header header  = payData.getHeader();
            status               = header.getStatus();
            message              = header.getMsg();
            runOnUiThread(new Runnable() {
              @Override
              public void run() { 
                // Status 0 means the server confirmed the payment. GroupBulkActivity gets the
                // "red" bundle keys this screen was opened with, plus create=true, and this screen
                // finishes so Back skips checkout.
                if (status == 0) {
                  Bundle bundle   = new Bundle();
                  bundle.putString("id",           orderId);
                  bundle.putString("groupId",      groupId);
                  bundle.putString("countt",       countt);
                  bundle.putBoolean("create",      true);
                  Intent intent   = new Intent(PayWeixinActivity.this.getApplication(), GroupBulkActivity.class);
                  intent.putExtra("red",           bundle);
                  startActivity(intent);
                  PayWeixinActivity.this.finish();
                }else {
                  Toast.makeText(PayWeixinActivity.this.context, header.getMsg(), Toast.LENGTH_SHORT).show();
                }
              }
            });
          }
          
           
        });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data){
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 400 closes this screen whatever result the child returned.
    if (requestCode==400) {
     
      this.finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (isPaying == false) {
      return;
    }
     // Reads (and clears) the pay result kept under "code": "0" asks the server to confirm the order, "-1" and
     // "-2" put the pay button back and hide the dialog, and the empty default or any other value
     // leaves the screen as it is.
     SharedPreferences spy = getSharedPreferences("code",Context.MODE_PRIVATE);
     resultCode = spy.getString("code", "");
     spy.edit().remove("code").commit();
     if(resultCode.equals("0")) {
       queryPayCallback();
     }else if (resultCode.equals("-1") || resultCode.equals("-2")) {
       ll_pay_pay.setVisibility(View.VISIBLE);
       dialog.dismiss();
    } 
  }
}
