/*
 * Edits one field of a group, either its name (type 0) or its intro (type 1). loadData reads the
 * "info" bundle from the intent for the type, current text and group id, then pre-fills the editor
 * and sets the title. Saving posts the group id plus the edited field to /im/group/save. On header
 * status 0 it returns the type and the new text in an "info" bundle with RESULT_OK and finishes;
 * otherwise it shows the server message or failure text.
 */
package com.belvezo.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.net.service.model.Response;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.widget.ButtonWidget;
import com.belvezo.widget.TitleWidget;

import java.util.HashMap;
import java.util.Map;

public class UpdateTeamInfoActivity extends BaseActivity {

    private TitleWidget titleWidget;
    private EditText contentEdit;
    private ButtonWidget saveButton;
    private int type;
    private String content;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_team_info;
    }

    @Override
    protected void initData() {
        titleWidget = findViewById(R.id.update_team_info_title);
        contentEdit = findViewById(R.id.editContent);
        saveButton = findViewById(R.id.update_team_info_save);

        titleWidget.setBackVisible(true);
        saveButton.setText("保存");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("id", groupId);
                // Any type other than 0 or 1 sends only the id, with no field to change.
                switch (type) {
                    case 0:
                        params.put("name", contentEdit.getText().toString());
                        break;
                    case 1:
                        params.put("intro", contentEdit.getText().toString());
                        break;
                }
                ApiClient.getInstance().post("/im/group/save", params, true, new RequestCallback2() {
                    @Override
                    public void Success(String body) {
                        final Response response = JsonUtils.fromJson(body, Response.class);
                        if (response.getHeader().getStatus() == 0) {
                            // The type is echoed back so the caller knows whether the returned
                            // content is the new name or the new intro.
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", type);
                            bundle.putString("content", contentEdit.getText().toString());
                            Intent intent = new Intent();
                            intent.putExtra("info", bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.showMessage(UpdateTeamInfoActivity.this, "提示", response.getHeader().getMsg());
                                }
                            });
                        }
                    }

                    @Override
                    public void Fail(final String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showMessage(UpdateTeamInfoActivity.this, "提示", msg);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void loadData() {
        // All three values come from the "info" bundle extra; type defaults to 0, the name, when
        // the key is absent.
        Bundle bundle = getIntent().getBundleExtra("info");
        type = bundle.getInt("type");
        content = bundle.getString("content");
        groupId = bundle.getString("groupId");
        contentEdit.setText(content);
        // Only types 0 and 1 set a title; any other value leaves the title unset.
        switch (type) {
            case 0:
                titleWidget.setTitle("修改群名称");
                break;
            case 1:
                titleWidget.setTitle("修改群描述");
                break;
        }
        titleWidget.setBackVisible(true);
    }
}
