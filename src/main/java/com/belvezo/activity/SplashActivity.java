/*
 * Shows a splash ad with a one-second skip countdown, then opens MainActivity and forwards the
 * "jump" bundle extra. The starting count comes from the AppConfig "adLoadTime" value, and the
 * server response replaces the ad image, link and jump type. Tapping the ad stops the countdown,
 * saves the seconds left in the "time" preferences and opens the link. When the screen resumes,
 * onResume restarts the countdown from the saved value. The skip row leaves at once, and onDestroy
 * drops the pending tick.
 */
package com.belvezo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.MainActivity;
import com.belvezo.R;
import com.belvezo.bean.AdvData;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

public class SplashActivity extends BaseActivity {
    private String picUrl,adLoadTimeText,linkUrl,jumpType,adImageUrl;
    private RelativeLayout skipLayout;
    private ImageView adImage;
    private TextView skipText;
    /**
     * countdown holds the seconds left; the tick runnables and the ad tap handler all read and
     * change it.
     */
    private int loadTime,countdown;
    private Handler handler = new Handler();
    private Runnable r;
    /**
     * Set once the ad is tapped; it stops the first runnable from navigating and makes onResume
     * restart the countdown.
     */
    private Boolean clicked = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }


    @Override
    protected void initData() {
        picUrl = (String)AppConfig.get("adImgUrl");
    }

    @Override
    protected void initView() {
        skipLayout = (RelativeLayout) findViewById(R.id.rl_tiao);
        skipText = (TextView) findViewById(R.id.text_boot_page_daojishi);
        adImage = (ImageView) findViewById(R.id.image_activity_main);
        Glide.with(getApplication()).load(picUrl).into(adImage);
    }

    @Override
    protected void loadData() {
        loadScreenAdv();

        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                i.putExtra("jump",getIntent().getBundleExtra("jump"));
                startActivity(i);
                finish();
            }
        });

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the pending tick so the countdown pauses while the link is open.
                handler.removeCallbacks(r);
                Log.e("jjjjj",String.valueOf(countdown));
                // commit writes synchronously, so onResume can read the saved value back.
                getSharedPreferences("time", MODE_PRIVATE).edit().putString("time", String.valueOf(countdown)).commit();
                clicked = true;
                // An empty or missing link opens nothing, and the countdown goes on.
                if(linkUrl == null || "".equals(linkUrl)){
                    clicked = false;
                    handler.postDelayed(r, 1000);
                }else{
                if(clicked=true){
                    // Jump type "1" hands the link to any app that can view it; other values open
                    // WebViewActivity with request code 88, passing the url and the jump type as
                    // "target".
                    if("1".equals(jumpType)){
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(linkUrl));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("url",linkUrl);
                        intent.putExtra("target",jumpType);
                        intent.setClass(SplashActivity.this , WebViewActivity.class);
                        startActivityForResult(intent, 88);
                    }
                }
            }
            }
        });

        // Each run lowers countdown by one and reschedules itself a second later. For example,
        // from 3 it shows "跳过 2", then 1, then 0, and the next run navigates, unless the ad was
        // tapped.
        r= new Runnable() {
                @Override
                public void run() {
                        if(countdown>0){
                            countdown--;
                            skipText.setText("跳过 "+ countdown);
                            handler.postDelayed(this, 1000);
                        }else{
                            if(clicked==true){

                            }else {
                                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                                i.putExtra("jump",getIntent().getBundleExtra("jump"));
                                startActivity(i);
                                finish();
                            }
                        }
                    }
                };
        handler.post(r);

    }

    /**
     * Sends no parameters; only a status of 0 applies the ad's link, image, load time and jump
     * type, on the UI thread.
     */
    public void loadScreenAdv(){
        Log.e("开屏广告","88888888888");
        ApiClient.getInstance().post("/adv/getScreenAdv",null, true, new RequestCallback2() {
            @Override
            public void Fail(String message) {
                Logger.error(message);
            }

            @Override
            public void Success(String result) {
                Logger.info(result);
                Gson gson = new Gson();
                AdvData advData = gson.fromJson(result, AdvData.class);
                final AdvData.DataBean data = advData.getData();
                int code = advData.getHeader().getStatus();
                if(code==0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            linkUrl = data.getLinkUrl();
                            picUrl = data.getPicUrl();
                            loadTime = data.getLoadTime();
                            jumpType = data.getJumpType();
                            Glide.with(getApplication()).load(picUrl).into(adImage);
                        }
                    });
                }
            }
        });
    }

    @Override
        public void onActivityReenter(int resultCode, Intent data) {
            super.onActivityReenter(resultCode, data);
            // Navigation happens only when the result code equals 88, the same number used as the
            // request code for WebViewActivity.
            if (resultCode == 88) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("jump",getIntent().getBundleExtra("jump"));
                startActivity(intent);
                finish();
            }
        }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adLoadTimeText = (String) AppConfig.get("adLoadTime");
        try {
            // A null or non-numeric config value makes valueOf throw, and the count falls back to
            // 3.
            countdown= Integer.valueOf(adLoadTimeText);
        } catch (Exception e) {
            countdown = 3;
        }
        Log.e("时间配置",""+countdown);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes only the runnable currently held in r, which the tap path replaces in onResume.
        if(handler!=null){
            handler.removeCallbacks(r);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved time is always present here, because the tap handler writes it before setting
        // clicked.
        if (clicked){
            String time = getSharedPreferences("time", MODE_PRIVATE).getString("time", "");
            countdown = Integer.valueOf(time);
            handler.removeCallbacks(r);
            // Unlike the first runnable, this one navigates at zero without checking clicked, so
            // the app always moves on after the ad.
            r= new Runnable() {
                @Override
                public void run() {
                    if(countdown>0){
                        countdown--;
                        skipText.setText("跳过 "+ countdown);
                        handler.postDelayed(this, 1000);
                    }else{
                        Intent i = new Intent(SplashActivity.this, MainActivity.class);
                        i.putExtra("jump",getIntent().getBundleExtra("jump"));
                        startActivity(i);
                        finish();
                    }
                }
            };
            handler.post(r);
        }
    }
}
