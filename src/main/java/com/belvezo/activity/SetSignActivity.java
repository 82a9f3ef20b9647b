/*
 * Edits the user's personal signature on a screen built directly in onCreate on AppCompatActivity.
 * The input starts with the "sign" intent extra, or with fixed default text when the extra is
 * absent. Saving posts the text as "sign" to "/user/info". A zero status stores it under
 * "USER_SIGN" in AppConfig and in the "signn" preferences, returns it as a RESULT_OK "sign" extra
 * and finishes. A non-zero status or a request failure only shows an error dialog.
 */
package com.belvezo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.belvezo.AppConfig;
import com.belvezo.R;
import com.belvezo.net.service.model.Response;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.StatusBarUtil;
import com.belvezo.widget.TitleWidget;

import java.util.HashMap;
import java.util.Map;

public class SetSignActivity extends AppCompatActivity {

    private TitleWidget titleWidget;
    private EditText signInput;
    private Button saveButton;
    private String accId;

    private void initTitle() {
        titleWidget.setTitle("设置个性签名");
        titleWidget.setBackVisible(true);
    }

    private void initViews() {

        saveButton = findViewById(R.id.bt_save);
        signInput = findViewById(R.id.et_sign);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSign();
            }
        });
    }

    private void fillSign() {
        Intent intent = getIntent();
        String sign = intent.getStringExtra("sign");
        // Only a null extra brings in the default text; an empty string extra is shown as empty.
        if (sign == null) {
            signInput.setText("群够够,福多多");
        } else {
            signInput.setText(sign);
        }
    }


    /**
     * 保存个性签名
     */
    private void saveSign() {
        Map<String, Object> params = new HashMap<>();
        // The current field text is sent as is, with no length or emptiness check.
        params.put("sign", signInput.getText().toString());

        ApiClient.getInstance().post("/user/info", params, true, new RequestCallback2() {
            @Override
            public void Fail(String err) {
                Logger.error(err);
                DialogUtils.showMessage(getApplicationContext(), "错误信息", "修改个性签名失败");
            }

            @Override
            public void Success(String data) {
                Logger.info(data);
                final Response response = new Gson().fromJson(data, Response.class);

                // Only status 0 counts as success; otherwise the header message is shown and the
                // screen stays open with nothing stored.
                if (response.getHeader().getStatus() != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showMessage(getApplicationContext(), "错误信息", response.getHeader().getMsg());
                        }
                    });
                    return;
                }
                AppConfig.put("USER_SIGN", signInput.getText().toString(), false);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("sign", signInput.getText().toString());
                setResult(Activity.RESULT_OK, returnIntent);
                // SettingActivity reads this same "signn" file and key into its signCache when it
                // is created.
                SharedPreferences.Editor sa = getSharedPreferences("signn", MODE_PRIVATE).edit();
                sa.putString("signn", signInput.getText().toString() + "");
                // commit writes synchronously, so the value is saved before finish runs.
                sa.commit();
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this, false);
        setContentView(R.layout.activity_set_sign);
        accId = getSharedPreferences("im_accid", MODE_PRIVATE).getString("im_accid", "");
        // titleWidget has to be found after setContentView and before initTitle uses it. initViews
        // must bind signInput before fillSign writes to it.
        titleWidget = findViewById(R.id.tilte);
        initTitle();
        initViews();
        fillSign();
    }


}
