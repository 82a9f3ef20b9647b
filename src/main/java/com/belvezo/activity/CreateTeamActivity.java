/*
 * Collects a group name and description, checks them on the device, and posts them with the stored
 * coordinates to the group-creation endpoint. initView builds the views and attaches the button
 * listener that does all the work; the other hooks are empty. The loading dialog is shown before
 * validation, so each rejected-input branch dismisses it before returning. The success callback
 * dismisses it after handling the reply. A zero status closes the screen with RESULT_OK, so the
 * launching screen can react to the new group.
 */
package com.belvezo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.net.service.model.Response;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.LoadingDialog;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.widget.ButtonWidget;
import com.belvezo.widget.TitleWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建群
 */
public class CreateTeamActivity extends BaseActivity {
    private EditText nameEditText;
    private EditText introEditText;
    private ButtonWidget createButton;
    private TitleWidget titleWidget;

    /**
     * One dialog is created in initView and reused on every tap, shared by the click listener and
     * the request callback.
     */
    private LoadingDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_team;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        progressDialog = new LoadingDialog(this, R.style.CustomDialog);

        titleWidget = (TitleWidget) findViewById(R.id.create_team_title);
        nameEditText = (EditText) findViewById(R.id.create_team_name);
        introEditText = (EditText) findViewById(R.id.create_team_intro);
        createButton = (ButtonWidget) findViewById(R.id.create_team_btn);

        titleWidget.showTitleText("创建群");
        titleWidget.setBackVisible(true);
        createButton.setText("创建群");

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at tap time, so edits made after a failed check are used on the
                // next tap; a name of only spaces is not empty and passes this check.
                String name = nameEditText.getText().toString();
                String intro = introEditText.getText().toString();
                progressDialog.show();
                if (name == null || name.isEmpty()) {
                    DialogUtils.showMessage(CreateTeamActivity.this, "提示", "请输入群名称");
                    progressDialog.dismiss();
                    return;
                }

                // Lengths count UTF-16 chars. A 10-character name passes and an 11-character one
                // is rejected; the description allows up to 70.
                if (name.length() > 10) {
                    DialogUtils.showMessage(CreateTeamActivity.this, "提示", "群名称过长");
                    progressDialog.dismiss();
                    return;
                }

                if (intro.length() > 70) {
                    DialogUtils.showMessage(CreateTeamActivity.this, "提示", "群描述过长");
                    progressDialog.dismiss();
                    return;
                }

                Map<String, Object> data = new HashMap<>();
                data.put("name", name);
                // intro comes from toString, so here it is always non-null and the key is always
                // sent, possibly as an empty string.
                if (intro != null) {
                    data.put("intro", intro);
                }

                // The coordinates are read from AppConfig under the LNG and LAT keys, as they are
                // stored at the moment of the tap.
                data.put("lng", AppConfig.get("LNG"));
                data.put("lat", AppConfig.get("LAT"));
                ApiClient.getInstance().post("/im/group/create", data, true, new RequestCallback2() {
                    @Override
                    public void Fail(String result) {
                        progressDialog.dismiss();
                        DialogUtils.showMessage(CreateTeamActivity.this, "提示", "创建群失败");

                    }

                    @Override
                    public void Success(String result) {
                        Response centerResponse = JsonUtils.fromJson(result, Response.class);
                        // Status 0 means the group was created. Any other status shows the
                        // server's message and leaves the screen open for another try.
                        if (centerResponse.getHeader().getStatus() == 0) {

                            // The button is made unclickable before finishing, so a second tap
                            // cannot post another create while the activity closes.
                            createButton.setClickable(false);

                            CreateTeamActivity.this.setResult(RESULT_OK);
                            CreateTeamActivity.this.finish();
                        } else {
                            DialogUtils.showMessage(CreateTeamActivity.this, "提示", centerResponse.getHeader().getMsg());
                        }

                        // This runs after both branches, so the dialog is dismissed whether the
                        // create succeeded or the server refused it.
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
