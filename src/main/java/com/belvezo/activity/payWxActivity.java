/*
 * Pays for a market order through the WeChat payment SDK. initView reads the order id and price
 * from the "red" bundle and shows the price. The pay button asks the server to create a payment,
 * keeps the returned signing fields, and hands them to WeChat in a PayReq. When the screen resumes
 * after a pay attempt, a result code kept in the "code" preferences decides the next step. The
 * code "0" reports the payment to the server, then opens WeixinGroupActivity for the paid order
 * and closes this screen.
 */
package com.belvezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.Wxdata;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付界面
 */
public class payWxActivity extends BaseActivity {

    private String orderId;
    private String price;
    private String nonceStr;
    /**
     * Order id returned by the pay request; the callback and the next screen use it instead of the
     * incoming orderId.
     */
    private String wxOrderId;
    private String sign;
    private String prepayId;
    private String partnerId;
    private String timestamp;
    private String appId;
    private String packageValue;
    private String orderTime;

    private TextView totalPriceView;

    private Button wxPayButton;

    private Button confirmButton;

    private RelativeLayout backLayout;

	/**
	 * Gates the result check in onResume, so a resume before any pay attempt never reads the
	 * stored code.
	 */
	private Boolean payClicked = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payweixingroup;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
	    Bundle bu = getIntent().getBundleExtra("red");
	    orderId = bu.getString("orderId");
	    price = bu.getString("price");

        backLayout = (RelativeLayout) findViewById(R.id.rl_left);
        totalPriceView = (TextView) findViewById(R.id.tv_totalPrices);
        wxPayButton = (Button) findViewById(R.id.ll_pay_wx);
        confirmButton = (Button) findViewById(R.id.bt_wx);
        totalPriceView.setText("¥" + price);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The flag is set as soon as the request starts, not when it succeeds. Any later resume
        // therefore consumes the stored code, even if the prepay request failed.
        wxPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPrepay();
                payClicked = true;
            }
        });
    }

	/**
	 * 首先请求服务器创建微信订单支付
	 */
	public void requestPrepay() {
		// Mode "1" and the order id go to "/market/pay". On status 0, each signing field is copied
		// from the response and the payment app is launched. Any other status does nothing
		// visible.
		Map<String, String> map = new HashMap<String, String>();
		map.put("mode", "1");
		map.put("orderId", orderId);
		ApiClient.getInstance().post("/market/pay", map, true, new RequestCallback2() {

			@Override
			public void Success(final String response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Logger.info(response);
						Wxdata wx = new Gson().fromJson(response, Wxdata.class);
						if (wx.getHeader().getStatus() == 0) {
							Wxdata.DataBean wxData = wx.getData();
							appId = wxData.getAppid();
							nonceStr = wxData.getNoncestr();
							wxOrderId = wxData.getOrderId();
							sign = wxData.getSign();
							prepayId = wxData.getPrepayid();
							partnerId = wxData.getPartnerid();
							timestamp = wxData.getTimestamp();
							orderTime = wxData.getOrderTime();
							packageValue = wxData.getPackageX();
							// Runs only after every field above has been set from this response.
							invokeWxPay();
						}
					}
				});
			}

			@Override
			public void Fail(String error) {
				Logger.error(error);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(payWxActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * Builds the PayReq only from fields filled by requestPrepay, so it must run after a
	 * successful prepay response. The SDK instance is registered with the fixed app id string,
	 * while request.appId comes from the server.
	 */
	public void invokeWxPay() {
		IWXAPI wxapi = WXAPIFactory.createWXAPI(getApplication(), "YOUR_WECHAT_APP_ID", false);
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
		PayReq request = new PayReq();
		request.appId = appId;
		request.packageValue = packageValue;
		request.partnerId = partnerId; // 商家ID
		request.prepayId = prepayId; // 预支付产生
		request.nonceStr = nonceStr; // 随机字符串
		request.timeStamp = timestamp; // 订单生产时间戳
		request.sign = sign; // 签名
		wxapi.sendReq(request);// 拉起微信支付
	}

	/**
	 * 支付成功，发送回调
	 */
	public void requestPayCallback() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", wxOrderId);
		ApiClient.getInstance().post("/market/pay/callback", map, true, new RequestCallback2() {

			@Override
			public void Success(final String response) {
				Logger.info(response);
				Bundle bu = new Bundle();
				bu.putString("id", wxOrderId);
				bu.putBoolean("true", true);
				bu.putString("teamId", getIntent().getBundleExtra("red").getString("teamId"));
				Intent intent = new Intent(getApplication(), WeixinGroupActivity.class);
				intent.putExtra("red", bu);
				startActivity(intent);
				finish();
			}

			@Override
			public void Fail(String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(payWxActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}


	@Override
	protected void loadData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (payClicked){
			// The default "" does not equal "0", so a missing result never triggers the callback.
			String code = getSharedPreferences("code", MODE_PRIVATE).getString("code", "");
			// taken once: a result left by an earlier payment must not confirm this one
			getSharedPreferences("code", MODE_PRIVATE).edit().remove("code").commit();
			// Only code "0" continues. Any other stored code is dropped silently and the user
			// stays on this screen.
			if (code.equals("0")) {
				requestPayCallback();
			}
		}

	}
}
