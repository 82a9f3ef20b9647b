/*
 * Binds a mobile number to the current account. The phone field is prefilled from the "phone"
 * preferences file, which this class and LogiPhoneActivity both write. The send button runs the
 * same countdown-and-request cycle as the phone login screen and stores the returned sid.
 * bindMobile posts mobile, sid and code; on success it saves the number to AppConfig and the
 * "mobile" preferences file, then closes.
 */
package com.belvezo.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.DenData;
import com.belvezo.bean.LongData;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {
    private EditText phoneInput;
    private EditText codeInput;
    private RelativeLayout backLayout;
    private Button sendCodeButton;
    private Button loginButton;

    /**
     * 获取验证码时返回的sid
     */
    private String sid;
    /**
     * 倒计时秒数
     */
    private static int countdownSeconds = 60;
    /**
     * 保存的手机号码
     */
    private String savedPhone;
    /**
     * Re-read from the input before each request; the success callbacks save whatever this field
     * holds at that moment.
     */
    private String mobile;

    /**
     * Same tick chain as in LogiPhoneActivity, labelled with seconds only: it shows 59 down to 1
     * and then re-enables the button.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 899:
                    if (countdownSeconds > 1) {
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setText(--countdownSeconds + "秒");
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
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        // The default "" keeps savedPhone non-null, so the length check in initView works when
        // nothing has been saved; that check assumes this method has already run.
        SharedPreferences phonePrefs = getSharedPreferences("phone", MODE_PRIVATE);
        String bindedPhone = phonePrefs.getString("phone", "");
        savedPhone = bindedPhone;
    }

    @Override
    public void initView() {
        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_monbler);
        backLayout = (RelativeLayout) findViewById(R.id.title_back);
        sendCodeButton = (Button) findViewById(R.id.bt_register_code);
        loginButton = (Button) findViewById(R.id.bt_lonin);
        // An empty saved value leaves the field untouched.
        if (savedPhone.length() > 0) {
            phoneInput.setText(savedPhone + "");
        }
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneInput.length() == 0) {
                    Toast.makeText(getApplication(), "手机号码不能为空!!!", Toast.LENGTH_SHORT).show();
                    return;
                }
                countdownSeconds = 60;
                countdownHandler.sendEmptyMessage(899);
                sendCode();
                // Moves the cursor to the code field so the user can type the code as soon as it
                // arrives.
                codeInput.requestFocus();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either field being empty is rejected.
                if (phoneInput.length() == 0 || codeInput.length() == 0) {
                    Toast.makeText(getApplication(), "输入框内容不能为空!!!", Toast.LENGTH_SHORT).show();
                    return;
                }
                bindMobile();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    /**
     * The typed number is saved to the "phone" file before the request, so the next visit is
     * prefilled even if the request fails.
     */
    public void sendCode() {
        mobile = phoneInput.getText().toString();

        // 自动填充手机号
        SharedPreferences phonePrefs = getSharedPreferences(
                "phone", MODE_PRIVATE);
        phonePrefs.edit().putString("phone", mobile + "").commit();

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

                AppConfig.put("mobile", mobile, true);

                LongData longData = gson.fromJson(body, LongData.class);
                final LongData.HeaderBean header = longData.getHeader();
                // A status of 0 makes data the sid that bindMobile sends; otherwise the server
                // message is shown.
                if (header.getStatus() == 0) {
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
     * Sends the typed number and code together with the sid from sendCode; if no code reply has
     * arrived yet, sid is null.
     */
    public void bindMobile() {
        mobile = phoneInput.getText().toString();
        final String code = codeInput.getText().toString();

        final Map onjs = new HashMap();
        onjs.put("mobile", mobile);
        onjs.put("sid", sid);
        onjs.put("code", code);
        ApiClient.getInstance().post("/user/bindMobile", onjs, true, new RequestCallback2() {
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
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(body);
                        Gson gson = new Gson();

                        DenData denData = gson.fromJson(body, DenData.class);
                        DenData.HeaderBean header = denData.getHeader();
                        if (header.getStatus() == 0) {

                            // The number is also written to the same "mobile" preferences file
                            // that LogiPhoneActivity fills after login.
                            AppConfig.put("mobile", mobile, true);

                            // 保存手机号
                            SharedPreferences mobilePrefs = getSharedPreferences(
                                    "mobile", MODE_PRIVATE);
                            mobilePrefs.edit().putString("mobile", mobile + "").commit();

                            // Closes without setting a result, returning to whichever screen
                            // opened this one.
                            finish();
                        } else {
                            // On a non-zero status the screen stays open with the server message.
                            Toast.makeText(activity, header.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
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
