/*
 * Shows the outcome of a pickup delivery confirmation for one order and lets the courier report an
 * exception. initData takes the order id from the launching Intent, and loadData posts it to the
 * confirm endpoint. The reply fills in the user's masked mobile, nickname, photo, status message
 * and order number. A status of -1 stores the server message in errorMessage, which the abnormal
 * button later sends with the order id to the exception endpoint. Both the confirm button and the
 * title's left area just close the screen.
 */
package com.belvezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.PickconData;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.XCRoundRectImageView;

import java.util.HashMap;
import java.util.Map;

public class SuccessfulActivity extends BaseActivity {

    private XCRoundRectImageView photoView;
    private String orderId;
    private Button confirmButton;
    private Button abnormalButton;
    private TextView orderNumberView;
    private TextView statusView;
    private TextView nameView;
    private TextView mobileView;
    /**
     * Written only by the status -1 branch of confirmDelivery; reportDeliverException sends it as
     * errMsg, so it is still null if no -1 reply has arrived yet.
     */
    private String errorMessage;
    private RelativeLayout leftOutLayout;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_successful;
    }

    @Override
    protected void initData() {
        // Requires the launching Intent to carry a Bundle under the key "red" holding "orderId";
        // without that Bundle, getString would be called on null.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("red");
        orderId = bundle.getString("orderId");
    }

    @Override
    protected void initView() {
        leftOutLayout = (RelativeLayout) findViewById(R.id.rl_left_out);
        mobileView = (TextView) findViewById(R.id.tv_view_number);
        nameView = (TextView) findViewById(R.id.tv_view_name);
        photoView = (XCRoundRectImageView) findViewById(R.id.xc_image);
        statusView = (TextView) findViewById(R.id.tv_view_success);
        orderNumberView = (TextView) findViewById(R.id.tv_view_order);
        confirmButton = (Button) findViewById(R.id.bt_button_determine);
        abnormalButton = (Button) findViewById(R.id.bt_buttonn_abnormal);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        abnormalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDeliverException();
            }
        });
        //点击标题左边取消
        leftOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        // Depends on orderId having been read by initData.
        confirmDelivery(orderId);
    }

    /**
     * Posts the order id to the delivery-confirm endpoint. On success it moves to the UI thread
     * before parsing and touching any view. A failure is only logged, so the views keep whatever
     * the layout gave them.
     */
    public void confirmDelivery(String orderId){
        Map<String,String> map = new HashMap<>();
        map.put("orderId",orderId);
        ApiClient.getInstance().post("/gb/pickup/deliverConfirm", map, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
            }

            @Override
            public void Success(String response) {
                Logger.info(response);
                SuccessfulActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Header and data are read without null checks for statuses 0 and -1, so
                        // the reply must contain both, including userInfo.
                        Gson gson = new Gson();
                        PickconData pacData = gson.fromJson(response,PickconData.class);
                        PickconData.HeaderBean header = pacData.getHeader();
                        PickconData.DataBean date = pacData.getData();

                        if (header.getStatus() == 0) {
                            // Masks the middle of the number: for 12345678901 the text becomes
                            // 1234***8901, that is characters 0-3, three stars, then characters
                            // 7-10. Numbers shorter than 11 characters leave the view unchanged,
                            // so substring never runs out of range.
                            if (date.getUserInfo().getMobile().length() >= 11) {
                                mobileView.setText(date.getUserInfo().getMobile().substring(0, 4) + "***" + date.getUserInfo().getMobile().substring(7, 11));
                            }
                            nameView.setText("(" + date.getUserInfo().getNickname() + ")");
                            Glide.with(getApplication()).load(date.getUserInfo().getPhotoUrl()).into(photoView);
                            statusView.setText(header.getMsg());
                            orderNumberView.setText("订单号:" + date.getOrderId());

                            // A successful confirmation leaves only the option of closing the
                            // screen.
                            confirmButton.setVisibility(View.VISIBLE);
                            abnormalButton.setVisibility(View.GONE);
                        } else if (header.getStatus() == -1) {
                            // Kept so that a later exception report can send the same message
                            // back.
                            errorMessage = header.getMsg();
                            boolean isSubmit = date.isCanSubmitException();
                            if (date.getUserInfo().getMobile().length() >= 11) {
                                mobileView.setText(date.getUserInfo().getMobile().substring(0, 4) + "***" + date.getUserInfo().getMobile().substring(7, 11));
                            }
                            nameView.setText("(" + date.getUserInfo().getNickname() + ")");
                            Glide.with(getApplication()).load(date.getUserInfo().getPhotoUrl()).into(photoView);
                            statusView.setText(header.getMsg());
                            orderNumberView.setText("订单号:" + date.getOrderId());

                            // The abnormal button appears only when the server allows an exception
                            // to be submitted; otherwise both buttons keep their current
                            // visibility.
                            if (isSubmit) {
                                confirmButton.setVisibility(View.GONE);
                                abnormalButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Any other status only shows the server message and leaves the user
                            // fields empty.
                            Toast.makeText(SuccessfulActivity.this, header.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }


    /**
     * Posts the order id and the stored error message to the delivery-exception endpoint. The
     * reply's message is shown as a toast whatever its status, and a failure is only logged.
     */
    public void reportDeliverException(){
        Map<String,String> map = new HashMap<>();
        map.put("orderId",orderId);
        map.put("errMsg",errorMessage);
        ApiClient.getInstance().post("/gb/pickup/deliverException", map, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
            }

            @Override
            public void Success(String response) {
                SuccessfulActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(response);
                        Gson gson = new Gson();
                        PickconData pacData = gson.fromJson(response,PickconData.class);
                        PickconData.HeaderBean header = pacData.getHeader();
                        int status = header.getStatus();
                        Toast.makeText(status == 0 ? context:context , header.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                });
                Logger.info(response);
            }
        });
    }
}
