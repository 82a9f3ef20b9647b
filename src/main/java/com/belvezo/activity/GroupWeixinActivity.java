/*
 * Shows a group offer screen for a group whose id arrives in a "red" bundle, loads that group's
 * details from /market/wxTeam/{id}, and lets the user order it. loadGroupInfo fills the shared
 * fields for thumbnail, name, member count, description, images, price and productId, and paints
 * them into the views. createOrder later sends productId and price to /market/order. On success it
 * hands the order id and price to payWxActivity in another "red" bundle and closes this screen. A
 * checkbox swaps which of two button layouts is visible, tapping the root layout closes the
 * screen, and the agreement text opens a web page.
 */
package com.belvezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.GroupWx;
import com.belvezo.bean.XiaData;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupWeixinActivity extends BaseActivity {

    private CheckBox bulkCheckBox;
    private LinearLayout suggestsLayout,suggestsGoodLayout;
    /**
     * Decides what the next checkbox click does: when false, the click shows suggestsLayout and
     * hides suggestsGoodLayout, then sets it to true; when true, the click does the reverse.
     */
    private Boolean expanded = false;
    private RelativeLayout rootLayout;
    private ImageView image1,image2,image3,image4,groupBgImage;
    /**
     * Only loadGroupInfo fills these, from the response's data object. productId is the data's own
     * id and is what createOrder sends; groupId comes from the launching intent and is used only
     * to build the load path.
     */
    private String  thumbnail,groupName,description,productId,groupId;
    private int memberCount;
    private List<String> images;
    /**
     * Set from the loaded data and reused twice: as the order amount and as the price string
     * passed on to the payment screen.
     */
    private double price;
    private TextView nameText,infoText,priceText;
    private TextView agreementText;

    @Override
    protected int getLayoutId() {
        return R.layout.aa;
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        priceText = (TextView) findViewById(R.id.tv_under_pages);
        groupBgImage = (ImageView) findViewById(R.id.im_group_bg);
        nameText = (TextView) findViewById(R.id.tv_view);
        agreementText = (TextView) findViewById(R.id.tv_xieyi);
        infoText = (TextView) findViewById(R.id.tv_imfo);
        bulkCheckBox = (CheckBox) findViewById(R.id.cb_bulk);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_lay_out);
        image1 = (ImageView) findViewById(R.id.im_image1);
        image2 = (ImageView) findViewById(R.id.im_image2);
        image3 = (ImageView) findViewById(R.id.im_image3);
        image4 = (ImageView) findViewById(R.id.im_image4);
        suggestsLayout = (LinearLayout) findViewById(R.id.btn_suggests);
        suggestsGoodLayout = (LinearLayout) findViewById(R.id.btn_suggests_good);

        // The launcher must supply a Bundle under "red" holding a "groupid" string, because
        // loadGroupInfo appends this value to its request path.
        Bundle red = this.getIntent().getBundleExtra("red");
        groupId =  red.getString("groupid");



        // The whole root layout acts as a dismiss area: any tap on it that no child consumes
        // closes the screen.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bulkCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The branch is chosen by the expanded flag rather than by
                // bulkCheckBox.isChecked(), so the flag alone keeps the two layouts in step.
                if (!expanded){
                    suggestsLayout.setVisibility(View.VISIBLE);
                    suggestsGoodLayout.setVisibility(View.GONE);
                    expanded = true;

                }else {
                    suggestsLayout.setVisibility(View.GONE);
                    suggestsGoodLayout.setVisibility(View.VISIBLE);
                    expanded = false;

                }
            };
        });
        // This is the only path to createOrder, and it is reachable once the checkbox has made
        // suggestsLayout visible.
        suggestsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebViewActivity receives the page to show under the "url" extra.
                Intent intent =new Intent(GroupWeixinActivity.this,WebViewActivity.class);
                intent.putExtra("url","http://www.groupshop.example/market/WxTeam.html");
                startActivity(intent);
            }
        });

    }

    @Override
    protected void loadData() {
        // Loading starts here and builds its path from groupId, so initView must already have read
        // the intent.
        loadGroupInfo();
    }

    /**
     * Sends the order as type "wxTeam" with the loaded productId and price. Until loadGroupInfo
     * has succeeded, these fields still hold their defaults, null and 0.0.
     */
    public void createOrder(){
        Map<String, Object> param = new HashMap<>();
        param.put("type", "wxTeam");
        param.put("productId", productId);
        param.put("amount", price);

        ApiClient.getInstance().requestWithParams("/market/order", param, true,new RequestCallback2() {
            @Override
            public void Success(final String success) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(success);
                        Gson gson = new Gson();
                        XiaData reply = gson.fromJson(success,XiaData.class);
                        String orderId =  reply.getData();
                        // A status of 0 in the response header is the only case that moves on. The
                        // order id is the plain data string of the reply.
                        if (reply.getHeader().getStatus() == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("orderId",orderId);
                            // Concatenating the double yields text like "9.9" for 9.9, or "10.0"
                            // for 10.
                            bundle.putString("price", price + "");
                            bundle.putString("teamId", getIntent().getBundleExtra("red").getString("teamId"));
                            Intent intent = new Intent(GroupWeixinActivity.this.getApplication(), payWxActivity.class);
                            intent.putExtra("red",bundle);
                            startActivity(intent);
                            // The screen finishes after starting payment, so going back from the
                            // payment screen does not return here.
                            finish();
                        } else {
                            Toast.makeText(GroupWeixinActivity.this, "下单失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                    };
                });
            }
            @Override
            public void Fail(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GroupWeixinActivity.this, "下单失败,请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void loadGroupInfo(){
        ApiClient.getInstance().request("/market/wxTeam/"+ groupId, true ,new RequestCallback2() {
            @Override
            public void Success(final String success) {
                // Moves to the UI thread with runOnUiThread before parsing and touching views,
                // since every view update below must happen there.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        Logger.info(success);
                        Gson gson = new Gson();
                        GroupWx result = gson.fromJson(success,GroupWx.class);
                        GroupWx.DataBean dd = result.getData();

                        thumbnail= dd.getThumbnail();
                        groupName = dd.getName();
                        memberCount = dd.getMemberCnt();
                        description = dd.getDescription();
                        images = dd.getImages();
                        price = dd.getPrice();
                        productId = dd.getId();

                        Glide.with(getApplication()).load(thumbnail).into(groupBgImage);

                        // For example, the name "A" with 12 members shows "A(12人)".
                        nameText.setText(groupName+"("+memberCount+"人)");
                        infoText.setText("群公告:"+description);
                        // Uses the same double-to-text form as the order, so a price of 10 shows
                        // "¥10.0".
                        priceText.setText("¥"+price);

                        int size  = images.size();

                        // Loads exactly as many preview images as the list holds, into image1 up
                        // to image4 in order. For example, 3 images fill image1 to image3. A list
                        // of 0 images, or of more than 4, matches no case, so no preview is
                        // loaded.
                        switch (size){
                            case 1:
                                Glide.with(getApplication()).load(images.get(0)).into(image1);
                                break;
                            case 2:
                                Glide.with(getApplication()).load(images.get(0)).into(image1);
                                Glide.with(getApplication()).load(images.get(1)).into(image2);
                                break;
                            case 3:
                                Glide.with(getApplication()).load(images.get(0)).into(image1);
                                Glide.with(getApplication()).load(images.get(1)).into(image2);
                                Glide.with(getApplication()).load(images.get(2)).into(image3);
                                break;
                            case 4:
                                Glide.with(getApplication()).load(images.get(0)).into(image1);
                                Glide.with(getApplication()).load(images.get(1)).into(image2);
                                Glide.with(getApplication()).load(images.get(2)).into(image3);
                                Glide.with(getApplication()).load(images.get(3)).into(image4);
                                break;
                        }
                    };
                });
            }
            @Override
            public void Fail(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GroupWeixinActivity.this, "加载失败,请重试", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }

}
