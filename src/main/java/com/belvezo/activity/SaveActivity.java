/*
 * Shows a screen that receives an order's products, group-buying id, total price, order id and
 * creation time in a bundle stored under "red". A checkbox switches which of two buttons is
 * visible. The second button forwards most of those values to GroupUnderActivity in a new "red"
 * bundle and stores "countt3" in AppConfig. View lookups and listeners are set up in loadData,
 * because initView is empty.
 */
package com.belvezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.ListProductDtoBean;

import java.util.ArrayList;

public class SaveActivity extends BaseActivity{

    private TextView logText;
    private Button saveButton1;
    private Button saveButton2;
    private CheckBox bulkCheck;
    private RelativeLayout leftOutRow;

    private String groupBuyingId;
    private int totalPrice;
    private String orderId;
    private ArrayList<ListProductDtoBean> products;
    /**
     * Tracks the checkbox with its own flag instead of reading bulkCheck. Starting at false, the
     * first click hides saveButton1 and shows saveButton2, and the next click reverses this.
     */
    private Boolean bulkChecked = false;
    private String createTime;

    @Override
    protected int getLayoutId() {

        return R.layout.activity_save;
    }

    @Override
    protected void initData()
    {
        // All values come from the nested bundle under "red", not from top-level intent extras.
        Bundle bdl = getIntent().getBundleExtra("red");

        // The sender must have put an ArrayList of ListProductDtoBean under "data" for this cast
        // to hold.
        products  = (ArrayList<ListProductDtoBean>)  bdl.getSerializable("data");
        groupBuyingId = bdl.getString("groupBuyingId");
        // Bundle.getInt returns 0 when "totalPrice" is absent.
        totalPrice = bdl.getInt("totalPrice");
        orderId = bdl.getString("orderId");
        createTime = bdl.getString("create");
    }

    @Override
    protected void initView()
    {

    }

    @Override
    protected void loadData()
    {
        logText = findViewById(R.id.tv_log);
        bulkCheck = findViewById(R.id.cb_bulk);
        // Only saveButton2 gets a listener here.
        saveButton1  = findViewById(R.id.bt_save1);
        saveButton2 = findViewById(R.id.bt_save2);
        leftOutRow = findViewById(R.id.rl_left_out);
        leftOutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bulkCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                if(bulkChecked == false)
                {
                    saveButton1.setVisibility(View.GONE);
                    saveButton2.setVisibility(View.VISIBLE);
                    bulkChecked = true;
                }else
                {
                    saveButton1.setVisibility(View.VISIBLE);
                    saveButton2.setVisibility(View.GONE);

                    bulkChecked = false;
                }
            }
        });

        saveButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();

                bundle.putString("groupBuyingId",groupBuyingId);
                // createNew is always false from this screen. The creation time read in initData
                // is not forwarded.
                bundle.putBoolean("createNew",false);
                bundle.putSerializable("data",products);
                bundle.putString("orderId",orderId);
                bundle.putInt("totalPrice",totalPrice);

                Intent intent = new Intent(getApplication(), GroupUnderActivity.class);
                intent.putExtra("red",bundle);
                AppConfig.put("countt3",3,true);

                startActivity(intent);
            }
        });

    }
}
