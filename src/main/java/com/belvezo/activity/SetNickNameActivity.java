/*
 * Edits the user's nickname. loadData copies the "nickName" intent extra into the input, and the
 * save button sends the current text as "nickname" to "/user/info". A zero header status in the
 * reply clears the cached "mineSettingData" entry, returns the text to the caller as a RESULT_OK
 * "nickName" extra and closes the screen. A non-zero status shows the server's message, and a
 * request failure shows a fixed error dialog. The layout, views and initial data come through the
 * BaseActivity hooks getLayoutId, initView, initData and loadData.
 */
package com.belvezo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.net.service.model.Response;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.widget.TitleWidget;

import java.util.HashMap;
import java.util.Map;

public class SetNickNameActivity extends BaseActivity {
    private TitleWidget titleWidget;
    private EditText nickNameInput;
    private Button   saveButton;
    private String   accId;


    /**
     * 保存昵称
     */
    private void saveNickName() {
        Map<String, Object> params = new HashMap<>();
        // The text is read when the button is clicked, so an empty field is sent as an empty
        // nickname; nothing is checked first.
        params.put("nickname", nickNameInput.getText().toString());

        ApiClient.getInstance().post("/user/info", params, true, new RequestCallback2() {
            @Override
            public void Fail(String err) {
                Logger.error(err);
                DialogUtils.showMessage(getApplicationContext(), "错误信息", "修改昵称失败");
            }

            @Override
            public void Success(String data) {
                Logger.info(data);
                final Response response = new Gson().fromJson(data, Response.class);
                // Status 0 is the only success value; any other status posts a dialog with the
                // header message and returns, leaving the screen open.
                if (response.getHeader().getStatus() != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showMessage(getApplicationContext(), "错误信息", response.getHeader().getMsg());
                        }
                    });
                    return;
                }
                // Dropping the cached profile means anything that reads "mineSettingData" later
                // has to fetch it again; SettingActivity.loadHomeData is what stores it.
                AppConfig.remove("mineSettingData");
                Intent returnIntent = new Intent();
                // The input is read again here, so the caller gets whatever the field holds when
                // the reply arrives.
                returnIntent.putExtra("nickName", nickNameInput.getText().toString());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_nickname;
    }

    @Override
    protected void initData() {
        // The "im_accid" preference falls back to an empty string when nothing has been saved.
        accId = getSharedPreferences("im_accid", MODE_PRIVATE).getString("im_accid", "");

    }

    @Override
    protected void initView() {
        titleWidget = findViewById(R.id.tilte);
        titleWidget.setTitle("设置昵称");
        titleWidget.setBackVisible(true);
        saveButton = findViewById(R.id.bt_save);
        nickNameInput = findViewById(R.id.et_nickName);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNickName();
            }
        });
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        String nickName = intent.getStringExtra("nickName");
        // Depends on initView having bound nickNameInput; a missing extra gives null, which the
        // field shows as empty.
        nickNameInput.setText(nickName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
