/*
 * Shows a screen with a contact phone number and the app version, plus rows that open a feedback
 * screen and two web pages. The initData method takes "version" and "phone" from the launching
 * intent and the stored "appversion" from AppConfig. The loadData method then either fills the two
 * text views directly or, when phone or the stored version is empty, posts to "/home/contactUs"
 * and fills them from the response. The loadData method depends on initData and initView having
 * run first, because it reads the phone field and the text view fields.
 */
package com.belvezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.AboutData;
import com.belvezo.bean.HeaderBean;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.widget.TitleWidget;

import java.util.HashMap;
import java.util.Map;

public class RegardActivity extends BaseActivity {

    private TitleWidget titleWidget;

    private TextView phoneText;
    private TextView versionText;

    private RelativeLayout roidRow;

    private RelativeLayout agreementRow;
    private RelativeLayout privacyRow;

    /**
     * These three fields are only assigned from the contact response; nothing in this class
     * displays them.
     */
    private String address;
    private String email;
    private String latestVersion;

    private String appVersion;

    /**
     * These empty defaults are overwritten in initData by the intent extras, which are null when
     * the sender did not supply them.
     */
    private String phone = "";
    private String version = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regard;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initData()
    {

        // With an empty default, a device that has no stored version always takes the network
        // branch in loadData.
        appVersion =  AppConfig.getString("appversion","");

        Intent intent = getIntent();
        // This is stored, but the version text view below shows appVersion, not this value.
        version =  intent.getStringExtra("version");
        phone = intent.getStringExtra("phone");

    }

    @Override
    protected void initView() {

        titleWidget = findViewById(R.id.tilte);

        phoneText = findViewById(R.id.view_phone);
        versionText = findViewById(R.id.view_version);

        roidRow = findViewById(R.id.rl_roid);

        agreementRow = findViewById(R.id.rl_yhu);
        privacyRow = findViewById(R.id.rl_yinsi);

        roidRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplication(),RoidActivity.class);
                startActivity(intent);
            }
        });

        agreementRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The agreement row and the privacy row each pass the page address as the "url"
                // extra, but they open different activities: WXActivity here and WebViewActivity
                // below.
                Intent intent = new Intent(RegardActivity.this,WXActivity.class);
                intent.putExtra("url","http://www.group-shop.example/Privacy.html");
                startActivity(intent);
            }
        });
        privacyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(RegardActivity.this,WebViewActivity.class);
                intent.putExtra("url","http://www.buyer-app.example/Privacy.html");
                startActivity(intent);
            }
        });
    }

    @Override
    public void loadData()
    {
        titleWidget.setTitle("关于我们");
        titleWidget.setBackVisible(true);
        // A network request is needed only if the intent gave no phone or no app version is
        // stored; otherwise the else branch shows both values with no request.
        if(phone.equals("") || appVersion.equals(""))
        {
            Map<String,Object> params = new HashMap<>();

            Map<String,String> headers = new HashMap<>();
            headers.put("os","android");

            ApiClient.getInstance().postWithCommonParams("/home/contactUs", headers, params, true, new RequestCallback2() {
                @Override
                public void Fail(String error)
                {
                    Logger.error(error);
                }
                @Override
                public void Success(final String response) {

                    // Posting through runOnUiThread lets the parsing and view updates run on the
                    // UI thread, whichever thread delivers Success.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Gson gson = new Gson();
                            AboutData data = gson.fromJson(response,AboutData.class);

                            HeaderBean headBean = data.getHeader();

                            // Status 0 means success. Any other status shows the server's message
                            // as a toast and leaves the text views unchanged.
                            if(headBean.getStatus() == 0)
                            {
                                AboutData.DataBean dataBean = data.getData();

                                address =  dataBean.getAddress();
                                email = dataBean.getEmail();
                                latestVersion = dataBean.getLastestVersion();
                                phone = dataBean.getTelephone();

                                // This code is already on the UI thread, so this inner
                                // runOnUiThread runs its body immediately.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Joining the value to the empty string turns a null
                                        // telephone into the text "null" rather than throwing.
                                        phoneText.setText(""+phone);
                                        versionText.setText(""+appVersion);
                                    }
                                });
                            }else
                            {
                                Toast.makeText(activity,headBean.getMsg(),Toast.LENGTH_SHORT).show();
                            }

                            Logger.info(response);
                        }
                    });
                }
            });
        }else
        {
            phoneText.setText(""+phone);
            versionText.setText(appVersion);
        }



    }
}
