/*
 * Signs the user in through WeChat and stores the returned session. onCreate asks for the
 * phone-state permission, reads the device id only if that permission is already held, and writes
 * fixed app and device values into AppConfig. The WeChat button sends an authorization request to
 * the WeChat app. When the screen resumes and AppConfig holds a wxCode, onResume posts it to the
 * login endpoint, saves tokens and profile data to shared preferences and AppConfig, opens
 * MainActivity with any jump bundle passed in, and closes itself.
 */
package com.belvezo.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.MainActivity;
import com.belvezo.MyApp;
import com.belvezo.R;
import com.belvezo.bean.WxLoginResp;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.util.HashMap;
import java.util.Map;

public class LogActivity extends BaseActivity {
    private EditText etPhone, etMobile;
    private TextView tvBootPage, tvUser;
    private String appVersion;
    private String imei;
    private String versionName;
    private String channel;
    private Button btnGetCode, btnWeixin;
    /**
     * Static, so the remaining seconds are shared by every instance of this screen and are not
     * reset by this code; a count that has run down to 1 stays there.
     */
    private static int countdown = 60;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_log;
    }

    /**
     * Writes app and device values into AppConfig, each with true as the third argument. It
     * returns null on both paths, so callers use it only for those writes. A missing package info
     * throws before any write, so none of them happen.
     */
    public String addAppHeaders(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        String version_name;
        int version_code;
        try {
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            version_name = pi.versionName;
            version_code = pi.versionCode;

            AppConfig.put("appversion", version_name, true);
            AppConfig.put("os", "Android", true);
            AppConfig.put("osversion", Build.VERSION.RELEASE, true);
            // Both company and device take the model name here.
            AppConfig.put("company", Build.MODEL, true);
            AppConfig.put("device", Build.MODEL, true);
            AppConfig.put("api-version", "v1.0.0", true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Drives the resend countdown with message 899: each message lowers countdown, shows it, and
     * schedules the next one a second later. From 60 the button shows 59 down to 1; the message
     * after that finds 1 and re-enables the button with its original text.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 899:
                    if (countdown > 1) {
                        btnGetCode.setEnabled(false);
                        btnGetCode.setText(--countdown + "秒后重新获取");
                        countdownHandler.sendEmptyMessageDelayed(899, 1000);
                    } else {
                        btnGetCode.setEnabled(true);
                        btnGetCode.setText("获取验证码");
                    }
                    break;
            }
        }
    };

    @Override
    protected void initData() {

    }

    @Override
    public void initView() {
        tvBootPage = findViewById(R.id.text_boot_page);
        etPhone = findViewById(R.id.et_phone);
        etMobile = findViewById(R.id.et_monbler);
        btnWeixin = findViewById(R.id.im_weixin);
        tvUser = findViewById(R.id.tv_user);
        // Opens the privacy policy page in the in-app WebView.
        tvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webviewIntent = new Intent(LogActivity.this,WebViewActivity.class);
                webviewIntent.putExtra("url", "http://www.privacy-site.example/Privacy.html");
                startActivity(webviewIntent);
            }
        });
        channel = AppConfig.get("CHANNEL").toString();
        // The phone login entry reacts to taps only when MyApp allows phone login.
        if (MyApp.isPhoneLoginEnabled(this)) {
            tvBootPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent LoginIntent = new Intent(getApplication(), LogiPhoneActivity.class);
                    startActivity(LoginIntent);
                }
            });
        }
        btnWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without WeChat installed, a toast is shown and no request is sent.
                if (MyApp.wxApi.isWXAppInstalled()) {
                    final SendAuth.Req req = new SendAuth.Req();
                    // The scope asks WeChat for the user's profile. The state string is fixed here
                    // and comes back with WeChat's response.
                    req.scope = "snsapi_userinfo";
                    req.state = "belvezo";
                    MyApp.wxApi.sendReq(req);
                } else {
                    Toast.makeText(LogActivity.this,"您还未安装微信",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    /**
     * An empty override without the super call makes the back key do nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission request is asynchronous, so on a first launch the check below still sees
        // it as denied, and imei stays null until a later creation.
        if (ContextCompat.checkSelfPermission(LogActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LogActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId is called only when the permission is held.
        imei = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ? tm.getDeviceId() : null;
        appVersion = AppConfig.get("appversion").toString();
        // activity is the field from BaseActivity, passed as the context for the package lookup.
        addAppHeaders(activity);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // wxCode is consumed once: it is removed before the request, so a later resume does not
        // send the same code again.
        if (AppConfig.contains("wxCode")) {
            Map<String, Object> params = new HashMap<>();
            params.put("code", AppConfig.get("wxCode"));
            AppConfig.remove("wxCode");
            // Login always sends coordinates of 0.
            params.put("lng", 0);
            params.put("lat", 0);
            Map<String, String> headers = new HashMap<>();
            if (imei != "") {
                headers.put("imei", imei);
            }
            if (appVersion != "") {
                headers.put("appversion", appVersion);
            }
            // The mobile header comes from the value saved by an earlier login and is empty on a
            // first one.
            SharedPreferences mobilePrefecrnces = getSharedPreferences("mobile", Context.MODE_PRIVATE);
            String mobile = mobilePrefecrnces.getString("mobile", "");
            headers.put("mobile", mobile);
            headers.put("os", "Android");
            if (Build.VERSION.SDK != "") {
                headers.put("osversion", Build.VERSION.SDK);
            }
            headers.put("company", Build.MODEL);
            if (AppConfig.get("CHANNEL").toString() != "") {
                headers.put("channel", AppConfig.get("CHANNEL").toString());
            }
            if (Build.VERSION.RELEASE != "") {
                headers.put("device", Build.VERSION.RELEASE);
            }
            ApiClient.getInstance().postWithHeaders("/user/wx_login", headers, params, new RequestCallback2() {
                // Failure only logs the error and shows a toast on the main thread; the screen
                // stays open.
                @Override
                public void Fail(String err) {
                    Logger.error(err);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LogActivity.this, "微信授权失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void Success(final String json) {
                    Logger.info(json);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing and storage run on the main thread because the success path
                            // starts an activity and finishes this one.
                            Gson gson = new Gson();
                            WxLoginResp data = gson.fromJson(json, WxLoginResp.class);
                            if (data.getHeader().getStatus().intValue() == 0) {
                                WxLoginResp.DataBean userData = data.getData();
                                String app_token = userData.getApp_token();
                                String im_accid = userData.getIm_accid();
                                String im_token = userData.getIm_token();
                                String userMobile = userData.getMobile();
                                // Each value goes to its own preference file named after its key,
                                // and commit writes synchronously before the next screen starts.
                                // String concatenation turns a null field into the text null.
                                SharedPreferences mobilePrefecrnces = getSharedPreferences("mobile", Context.MODE_PRIVATE);
                                mobilePrefecrnces.edit().putString("mobile", userData.getMobile() + "").commit();
                                SharedPreferences im_accidPrefecrnces = getSharedPreferences("im_accid", Context.MODE_PRIVATE);
                                im_accidPrefecrnces.edit().putString("im_accid", userData.getIm_accid() + "").commit();
                                SharedPreferences im_tokenPrefecrnces = getSharedPreferences("im_token", Context.MODE_PRIVATE);
                                im_tokenPrefecrnces.edit().putString("im_token", userData.getIm_token() + "").commit();
                                SharedPreferences app_tokenPrefecrnces = getSharedPreferences("app_token", Context.MODE_PRIVATE);
                                app_tokenPrefecrnces.edit().putString("app_token", userData.getApp_token() + "").commit();
                                SharedPreferences wxNicknamePrefecrnces = getSharedPreferences("wxNickname", Context.MODE_PRIVATE);
                                wxNicknamePrefecrnces.edit().putString("wxNickname", userData.getWxNickname() + "").commit();
                                // Old session entries are removed before the new ones are written.
                                AppConfig.remove("Authorization");
                                AppConfig.remove("IM_ACCID");
                                AppConfig.remove("IM_TOKEN");
                                AppConfig.put("api-version", "v1.0.0", true);
                                AppConfig.put("os", "Android", true);
                                AppConfig.put("osversion", Build.VERSION.RELEASE, true);
                                AppConfig.put("company", Build.MODEL, true);
                                AppConfig.put("device", Build.MODEL, true);
                                AppConfig.put("Authorization", userData.getApp_token(), true);
                                AppConfig.put("app_token", userData.getApp_token(), true);
                                AppConfig.put("IM_ACCID", userData.getIm_accid(), true);
                                AppConfig.put("IM_TOKEN", userData.getIm_token(), true);
                                AppConfig.put("USER_SIGN",userData.getSign(),true);
                                AppConfig.put("USER_REGION",userData.getRegion(),true);
                                AppConfig.put("mobile",userData.getMobile(),true);
                                // A sex value of 1 is stored as male, and any other value as
                                // female.
                                AppConfig.put("USER_SEX",userData.getSex().equals("1") ? "男":"女",true);
                                AppConfig.remove("wxCode");
                                // RESULT_OK tells a caller that started this screen for a result
                                // that login succeeded.
                                setResult(RESULT_OK);
                                Intent intent = new Intent(getApplication(), MainActivity.class);
                                // The jump bundle given to this screen is passed to MainActivity
                                // unchanged, or null if none was given.
                                Bundle bundle2 = getIntent().getBundleExtra("jump");
                                intent.putExtra("jump", bundle2);
                                startActivity(intent);
                                finish();
                            } else {
                                // A non-zero status shows the server's message and keeps the user
                                // on this screen.
                                Toast.makeText(activity, data.getHeader().getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }
}
