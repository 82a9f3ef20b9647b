/*
 * Shows a user's home page. initData reads the account id from the intent, initView looks up the
 * title and fields, and loadData posts it as userId to /home/homepage. The reply is parsed where
 * the callback runs, then handed to the UI thread. A zero status with data fills the fields, any
 * other reply shows the server's message as a toast, and a failed request is only logged.
 */
package com.belvezo.activity;

import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.HomeData;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.widget.TitleWidget;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 用户主页: the home page of the user whose IM account id comes in the extra "accId"
 * (avatar, nickname, sign, sex, region and red-envelope totals from /home/homepage).
 */
public class HomeActivity extends BaseActivity {

    private String accId;
    private ImageView photoView;
    private TextView nameView;
    private TextView signView;
    private TextView sexView;
    private TextView regionView;
    private TextView grabView;
    private TextView sendView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initData() {
        accId = getIntent().getStringExtra("accId");
    }

    @Override
    protected void initView() {
        TitleWidget titleWidget = (TitleWidget) findViewById(R.id.tilte);
        titleWidget.setTitle("个人主页");
        titleWidget.setBackVisible(true);
        photoView = (ImageView) findViewById(R.id.iv_home_photo);
        nameView = (TextView) findViewById(R.id.tv_home_name);
        signView = (TextView) findViewById(R.id.tv_home_sign);
        sexView = (TextView) findViewById(R.id.tv_home_sex);
        regionView = (TextView) findViewById(R.id.tv_home_region);
        grabView = (TextView) findViewById(R.id.tv_home_grab);
        sendView = (TextView) findViewById(R.id.tv_home_send);
    }

    @Override
    protected void loadData() {
        Map<String, Object> params = new HashMap<>();
        // A missing extra leaves accId null, and it is still sent.
        params.put("userId", accId);
        ApiClient.getInstance().post("/home/homepage", params, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
            }

            @Override
            public void Success(String result) {
                Logger.info(result);
                // Parsed before switching threads; final so the Runnable can read it.
                final HomeData homeData = new Gson().fromJson(result, HomeData.class);
                // The views may be touched only on the main thread; runOnUiThread runs the
                // Runnable at once when already on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply can arrive after the screen was closed, and then nothing is
                        // shown.
                        if (isFinishing()) {
                            return;
                        }
                        // Status 0 alone is not enough: a null data also falls through to the
                        // toast.
                        if (homeData.getHeader().getStatus() == 0 && homeData.getData() != null) {
                            showHome(homeData.getData());
                        } else {
                            Toast.makeText(HomeActivity.this, homeData.getHeader().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    private void showHome(HomeData.DataBean data) {
        Glide.with(this).load(data.getPhotoUrl()).into(photoView);
        nameView.setText(data.getNickname() == null ? "" : data.getNickname());
        // Only null gets the default sign; an empty sign is shown as empty.
        signView.setText(data.getSign() == null ? "群够够,福多多" : data.getSign());
        // "1" shows 男, "2" shows 女, and any other code or null shows 保密.
        sexView.setText("1".equals(data.getSex()) ? "男" : "2".equals(data.getSex()) ? "女" : "保密");
        regionView.setText(data.getRegion() == null ? "" : data.getRegion());
        // Two decimals: a total of 12.5 is shown as 抢到红包 12.50 元.
        grabView.setText(String.format(Locale.CHINA, "抢到红包 %.2f 元", data.getGrabMoney()));
        sendView.setText(String.format(Locale.CHINA, "发出红包 %.2f 元", data.getSendMoney()));
    }
}
