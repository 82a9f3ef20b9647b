/*
 * Screen for an order, identified by the "orderid" intent extra, that has a checkbox switching
 * which of two save buttons is visible. The second button posts a cancel request for that order. A
 * response with status 0 closes the screen, any other status toasts the server message, and a
 * failed request toasts its error text.
 */
package com.belvezo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.net.service.model.Response;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.util.HashMap;
import java.util.Map;

public class NoMoneyActivity extends BaseActivity {

    private Button firstSaveButton,secondSaveButton;
    private RelativeLayout leftLayout;
    private CheckBox bulkCheckBox;
    /**
     * Tracks the toggle separately from the checkbox, flipped on each click; false shows the first
     * button and true shows the second.
     */
    private Boolean bulkMode = false;
    private String orderId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_no_money;
    }

    @Override
    protected void initData() {
        orderId = getIntent().getStringExtra("orderid");
    }

    @Override
    protected void initView() {
        bulkCheckBox = (CheckBox)findViewById(R.id.cb_bulk);
        firstSaveButton = (Button)findViewById(R.id.bt_save1);
        secondSaveButton = (Button)findViewById(R.id.bt_save2);
        leftLayout = (RelativeLayout)findViewById(R.id.rl_left_out);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bulkCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bulkMode) {
                    firstSaveButton.setVisibility(View.GONE);
                    secondSaveButton.setVisibility(View.VISIBLE);
                    bulkMode = true;
                }else {
                    firstSaveButton.setVisibility(View.VISIBLE);
                    secondSaveButton.setVisibility(View.GONE);
                    bulkMode = false;
                }
            }
        });
        secondSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRequest();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    /**
     * Posts the order id under "orderId"; both callbacks switch to the UI thread before showing a
     * toast or finishing.
     */
    public void cancelRequest(){
        Map map = new HashMap<>();
        map.put("orderId",orderId);
        ApiClient.getInstance().requestWithParams("/groupbuying/order/request-cancel", map, true, new RequestCallback2() {
            @Override
            public void Fail(final String error) {
                Logger.error(error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void Success(final String body) {
                Logger.info(body);
                final Response response = new Gson().fromJson(body, Response.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-zero status keeps the screen open so the user sees the message and
                        // can try again.
                        if (response.getHeader().getStatus() != 0) {
                            Toast.makeText(getApplicationContext(), response.getHeader().getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        finish();
                    }
                });
            }
        });
    }
}
