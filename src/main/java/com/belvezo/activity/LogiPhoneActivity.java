/*
 * Signs the user in with a mobile number and a verification code. Tapping the send button starts a
 * one-second countdown on the button and requests a code for the typed number; the server's reply
 * supplies the sid that login() must send back. This means sendCode must succeed before login for
 * the sid to be set. The login POST sends mobile, sid and code, and on success stores the returned
 * tokens in AppConfig and in several single-key SharedPreferences files. It then opens
 * MainActivity and closes this screen. The back key is swallowed.
 */
package com.belvezo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.MainActivity;
import com.belvezo.R;
import com.belvezo.bean.DenData;
import com.belvezo.bean.LongData;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.util.HashMap;
import java.util.Map;

public class LogiPhoneActivity extends BaseActivity {
    private EditText phoneInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button loginButton;
    private String mobile;
    private String sid;
    /**
     * Static, so the count belongs to the class rather than to one screen instance. It is reset to
     * 60 on every send tap and decremented by each handler tick.
     */
    private static int countdownSeconds = 60;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so the button can be changed here directly. Each 899 message is one tick
     * that re-posts itself after 1000 ms. Trace from 60: the first tick shows 59, and the ticks
     * keep going until the one that shows 1. The next tick finds 1, which is not above 1, so it
     * re-enables the button and restores its label, roughly 59 seconds after the tap.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 899:
                    if (countdownSeconds > 1) {
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setText(--countdownSeconds + "秒后重新获取");
                        countdownHandler.sendEmptyMessageDelayed(899, 1000);
                    } else {
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText("获取验证码");
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_iphone;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void initView() {
        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_monbler);
        sendCodeButton = (Button) findViewById(R.id.bt_register_code);
        loginButton = (Button) findViewById(R.id.bt_lonin);

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneInput.length() == 0) {
                    Toast.makeText(getApplication(), "手机号码不能为空!!!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The reset must come before the first message is posted. The first tick runs at
                // once and disables the button, so a second tap cannot start a parallel tick
                // chain.
                countdownSeconds = 60;
                countdownHandler.sendEmptyMessage(899);
                // The countdown stops if the request itself fails.
                sendCode();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops when either field is empty; login() runs only with both filled.
                if (phoneInput.length() == 0 || codeInput.length() == 0) {
                    Toast.makeText(getApplication(), "输入框内容不能为空!!!", Toast.LENGTH_SHORT).show();
                    return;
                }
                login();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    /**
     * Takes the number from the input, puts it into the request path and sends a GET. A status of
     * 0 makes the data field the sid used later by login(); any other status shows the server
     * message as a toast.
     */
    public void sendCode() {
        mobile = phoneInput.getText().toString();
        ApiClient.getInstance().get("/user/identifyingCode/" + mobile, false, new RequestCallback2() {
            @Override
            public void Fail(final String errInfo) {
                Logger.error(errInfo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, errInfo, Toast.LENGTH_SHORT).show();
                        countdownHandler.removeMessages(899);
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText("获取验证码");
                    }
                });
            }

            @Override
            public void Success(String body) {
                Logger.info(body);
                Gson gson = new Gson();

                // The number is written to AppConfig before the header is checked, so it is stored
                // even when the server rejects the request.
                AppConfig.put("mobile", mobile, true);

                LongData longData = gson.fromJson(body, LongData.class);
                final LongData.HeaderBean header = longData.getHeader();
                if (header.getStatus() == 0) {
                    // Until this reply arrives, sid stays null, and login() will put null into its
                    // request map.
                    sid = longData.getData();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, header.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Re-reads both inputs and posts them with the sid from sendCode. The reply is handled on the
     * UI thread, where the tokens are saved and the screen moves on to MainActivity.
     */
    public void login() {
        mobile = phoneInput.getText().toString();
        final String code = codeInput.getText().toString();
        final Map onjs = new HashMap();
        onjs.put("mobile", mobile);
        onjs.put("sid", sid);
        onjs.put("code", code);
        ApiClient.getInstance().post("/user/aclogin", onjs, false, new RequestCallback2() {
            @Override
            public void Fail(final String errInfo) {
                Logger.error(errInfo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, errInfo, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void Success(final String body) {
                // Switches to the UI thread so that the dialog, the preference writes and
                // startActivity all run there, whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        DenData denData = gson.fromJson(body, DenData.class);
                        DenData.HeaderBean header = denData.getHeader();
                        if (header.getStatus() == 0) {
                            DenData.DataBean data = denData.getData();
                            String app_token = data.getApp_token();
                            String im_accid = data.getIm_accid();
                            String im_token = data.getIm_token();
                            String wxNickname = data.getWxNickname();
                            Object mobileNumber = data.getMobile();
                            // IM_TOKEN goes only to AppConfig; the other values are also saved
                            // below, each in its own preferences file whose name matches its key.
                            AppConfig.put("mobile", mobile, true);
                            AppConfig.put("Authorization", app_token, true);
                            AppConfig.put("IM_ACCID", im_accid, true);
                            AppConfig.put("IM_TOKEN", im_token, true);

                            // 保存手机号
                            SharedPreferences sp = getSharedPreferences("phone",
                                    MODE_PRIVATE);
                            // LoginActivity.initData reads this "phone" file to prefill its number
                            // field.
                            sp.edit().putString("phone", mobile + "").commit();

                            // 保存app_token
                            SharedPreferences sp2 = getSharedPreferences(
                                    "app_token", MODE_PRIVATE);
                            sp2.edit().putString("app_token", app_token)
                                    .commit();

                            // 保存im_accid
                            SharedPreferences sp3 = getSharedPreferences(
                                    "im_accid", MODE_PRIVATE);
                            sp3.edit().putString("im_accid", im_accid).commit();

                            // 保存微信昵称
                            SharedPreferences sp6 = getSharedPreferences(
                                    "wxNickname", MODE_PRIVATE);
                            sp6.edit().putString("wxNickname", wxNickname).commit();

                            // 保存手机号
                            SharedPreferences sp7 = getSharedPreferences(
                                    "mobile", MODE_PRIVATE);
                            // getMobile returns an Object; when it is null the typed number is
                            // stored instead.
                            sp7.edit().putString("mobile", mobileNumber != null ? mobileNumber + "" : mobile).commit();

                            // The result is set before finish so that a caller that started this
                            // screen for a result sees RESULT_OK.
                            setResult(RESULT_OK);
                            Intent intent = new Intent(LogiPhoneActivity.this,
                                    MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // A non-zero status keeps the user on this screen and shows the server
                            // message in a dialog.
                            DialogUtils.showMessage(LogiPhoneActivity.this, "提示", header.getMsg());
                        }
                    }
                });
            }
        });
    }

    /**
     * Empty, so the back key does nothing and a successful login is the only way out of this
     * screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
