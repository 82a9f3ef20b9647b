/*
 * Lets the user enter an amount, creates a recharge order for a group on the server, then hands
 * that order to PayActivity and shows a receipt when payment comes back OK. loadData takes groupId
 * from the intent. The button handler parses the amount as a BigDecimal, reads stored coordinates
 * from shared preferences, and posts them together with the city from AppConfig. A status-0 reply
 * stores the amount and starts PayActivity with request code 10100. The result for that code fills
 * the receipt views and swaps the entry layout for the done layout.
 */
package com.belvezo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.net.service.model.enums.PayModeEnum;
import com.belvezo.bean.redenvelope.RedEnvelopeInfo;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.RequestCallback2;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class RechargeActivity extends BaseActivity {

    private String groupId;
    /**
     * Set only once the server accepts the order, and read when the payment result returns. It is
     * kept in saved instance state because the activity can be recreated while PayActivity is in
     * front.
     */
    private BigDecimal rechargeAmount;

    private Toolbar toolbar;
    private RelativeLayout backLayout;
    private Button rechargeButton;
    private EditText amountInput;

    private TextView amountText;
    private TextView payTypeText;
    private TextView orderTimeText;

    private ConstraintLayout doRechargeLayout;
    private ConstraintLayout doneRechargeLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        //获取toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        //设置图标
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        backLayout = (RelativeLayout) findViewById(R.id.rl_left);
        //将toolbar设置为actionbar
        setSupportActionBar(toolbar);
        //设置回退按钮，默认没有，这里需要设置显示 actionbar.setDisplayHomeAsUpEnabled(true);设置之后但是没有
        // 监听到事件，最后复写onOptionsItemSelected方法监听
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = (EditText) findViewById(R.id.et_recharge);
        rechargeButton = (Button) findViewById(R.id.btn_recharge);

        // Both this layout and the toolbar's home arrow, handled in onOptionsItemSelected, finish
        // the activity.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String amountStr = amountInput.getText().toString();
                final BigDecimal amount;
                try {
                    // BigDecimal throws on text such as "" or "abc", and the catch turns that into
                    // an error dialog. Zero or negative input like "0" or "-5" still parses and
                    // goes on to the request.
                    amount = new BigDecimal(amountStr);
                } catch (Exception e) {
                    DialogUtils.show(RechargeActivity.this, R.string.tip_title, "充值金额错误");
                    return;
                }

                // Latitude and longitude are read as strings from two separate preference files,
                // each keyed by its file's name. Missing values become "".
                SharedPreferences sp = getSharedPreferences("mLatitude", Context.MODE_PRIVATE);
                String mLat = sp.getString("mLatitude", "");

                SharedPreferences sp_lng = getSharedPreferences("mLongitude", Context.MODE_PRIVATE);
                String mLng = sp_lng.getString("mLongitude", "");
                Map<String, Object> params = new HashMap<>();
                // groupId is whatever loadData read from the intent, so it is null if the caller
                // passed no "groupId" extra.
                params.put("groupId", groupId);
                params.put("amount", amount);
                params.put("lat", mLat);
                params.put("lng", mLng);
                params.put("city", AppConfig.get("CITY"));
                params.put("location", "");

                ApiClient.getInstance().postWithHeaders("/award/recharge", params, true, new RequestCallback2() {
                    @Override
                    public void Fail(String e) {
                        DialogUtils.show(RechargeActivity.this, R.string.tip_title, "充值处理失败");
                    }

                    @Override
                    public void Success(String res) {
                        RedEnvelopeInfo order = JsonUtils.fromJson(res, RedEnvelopeInfo.class);
                        // Only status 0 continues. Any other status, like a failed request, shows
                        // the same failure dialog.
                        if (order.getHeader().getStatus() == 0) {
                            // The amount is stored only now, so the receipt shows the amount of an
                            // order the server actually created.
                            rechargeAmount = amount;
                            Intent intent = new Intent(RechargeActivity.this, PayActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("id", order.getData().getId());
                            extras.putString("orderId", order.getData().getOrderId());
                            // The raw input text, not the parsed value, goes as "money", so
                            // "10.50" is passed on exactly as typed. All extras travel inside one
                            // Bundle under "order".
                            extras.putString("money", amountStr);
                            extras.putInt("type", 103);
                            extras.putBoolean("knock", false);
                            intent.putExtra("order", extras);
                            startActivityForResult(intent, 10100);
                        } else {
                            DialogUtils.show(RechargeActivity.this, R.string.tip_title, "充值处理失败");
                        }
                    }
                });
            }
        });

        amountText = (TextView) findViewById(R.id.tv_amount);
        payTypeText = (TextView) findViewById(R.id.tv_pay_type);
        orderTimeText = (TextView) findViewById(R.id.tv_order_time);
        doRechargeLayout = (ConstraintLayout) findViewById(R.id.do_recharge);
        doneRechargeLayout = (ConstraintLayout) findViewById(R.id.done_recharge);

        // The screen starts in entry state, with the input layout and button visible and the
        // receipt hidden; a successful payment result reverses this.
        rechargeButton.setVisibility(View.VISIBLE);
        doRechargeLayout.setVisibility(View.VISIBLE);
        doneRechargeLayout.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the amount of an order created before recreation, so the receipt can still
            // show it.
            rechargeAmount = (BigDecimal) savedInstanceState.getSerializable("rechargeAmount");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("rechargeAmount", rechargeAmount);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only request 10100 with RESULT_OK changes the screen; any other result leaves the
            // entry layout in place. The returned data is read for a "redEnvelope" bundle holding
            // "orderTime" and "payMode".
            case 10100:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle orderExtras = data.getBundleExtra("redEnvelope");
                    amountText.setText(rechargeAmount.toString());
                    orderTimeText.setText(orderExtras.getString("orderTime"));
                    // The integer pay mode is mapped through PayModeEnum.valueOf. WX and ACCOUNT
                    // get their own labels, and any other mode shows the unknown label.
                    PayModeEnum payMode = PayModeEnum.valueOf(orderExtras.getInt("payMode"));
                    switch (payMode) {
                        case WX:
                            payTypeText.setText("微信支付");
                            break;
                        case ACCOUNT:
                            payTypeText.setText("余额支付");
                            break;
                        default:
                            payTypeText.setText("未知");
                    }
                    doRechargeLayout.setVisibility(View.GONE);
                    doneRechargeLayout.setVisibility(View.VISIBLE);
                    rechargeButton.setVisibility(View.GONE);

                    orderExtras.containsKey("msg");
                }
        }
    }

    //监听actionbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow finishes the activity, and the super call still runs for every
        // item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
