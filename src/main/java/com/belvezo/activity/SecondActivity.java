/*
 * Hosts a QR-code scanner and routes each decoded result by the "type" query parameter it carries.
 * onCreate puts a CaptureFragment into the layout and hands it scanCallback. A successful decode
 * is split into parameters by UrlParser and then handled by type: type 1 opens a user's
 * HomeActivity, type 2 joins a group, type 3 claims a shop red packet. A result with no type is
 * posted back as a URL to checkPickUrl. Server replies come through RequestCallback2 and are
 * handled on the UI thread before the screen finishes. A failed decode returns result_type 2 and
 * an empty string to the caller.
 */
package com.belvezo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gyf.barlibrary.ImmersionBar;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.view.ViewfinderView;
import com.belvezo.AppConfig;
import com.belvezo.R;
import com.belvezo.bean.GroupData;
import com.belvezo.bean.PickData;
import com.belvezo.bean.ShopRrdData;
import com.belvezo.bean.common.Header;
import com.belvezo.im.session.ChatLauncher;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.UrlParser;
import com.belvezo.utils.XCRoundRectImageView;

import cn.yhq.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondActivity extends AppCompatActivity {

    private ImageView flashImage;
    /**
     * Static, so every instance and any other class share one torch flag. onCreate resets it to
     * false, so each new scan screen starts with the torch assumed off.
     */
    public static boolean flashOn = false;
    private ViewfinderView viewfinderView;


    /**
     * Set by showShopDialog and dismissed by its two buttons, each of which also finishes the
     * activity.
     */
    Dialog resultDialog;


    private CaptureFragment captureFragment;

    /**
     * Registered on captureFragment in onCreate before the fragment is committed, so the first
     * decode already reaches it.
     */
    CodeUtils.AnalyzeCallback scanCallback = new CodeUtils.AnalyzeCallback() {

        @Override
        public void onAnalyzeFailed() {
            // The result code is still RESULT_OK, so the failure is carried only by result_type 2
            // and the empty result_string in the returned extras.
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 2);
            bundle.putString("result_string", "");
            resultIntent.putExtras(bundle);
            SecondActivity.this.setResult(RESULT_OK, resultIntent);
            SecondActivity.this.finish();
        }

        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
            // Only the keys "type", "accid" and "groupid" are read from this map. For example, a
            // map with type "2" and groupid "77" runs joinGroup("77") and then finish().
            Map<String, String> queryMap = UrlParser.parse(result);
            String type = null;
            if (queryMap.containsKey("type"))
                type = queryMap.get("type");

            // With no type, the whole scanned text is treated as a pick URL. The method returns
            // without finishing because checkPickUrl finishes from its own callback.
            if (null == type) {
                checkPickUrl(result);
                return;
            }

            // type 1: user card, type 2: group invitation, type 3: shop red packet
            switch (type) {
                // Opens HomeActivity with the "accid" value as the "accId" extra. Without that
                // key, only the unrecognized-code toast is shown, and the screen still finishes
                // below.
                case "1":
                    String accid;
                    if (queryMap.containsKey("accid")) {
                        accid = queryMap.get("accid");
                        Intent intent = new Intent(getApplication(), HomeActivity.class);
                        intent.putExtra("accId", accid);
                        startActivity(intent);
                    } else {
                        ToastUtil.show(SecondActivity.this, "未识别的二维码");
                    }
                    break;
                // joinGroup only starts the request, and its reply is handled after this activity
                // has finished.
                case "2":
                    String groupId;
                    if (queryMap.containsKey("groupid")) {
                        groupId = queryMap.get("groupid");
                        joinGroup(groupId);
                    } else {
                        ToastUtil.show(SecondActivity.this, "未识别的二维码");
                    }
                    break;
                // Returns instead of breaking so the screen stays open while the red-packet
                // request runs. The dialog buttons or the failure path close it later.
                case "3":
                    loadShopRedPacket(result);
                    return;
                // An unknown type leaves the activity open, unlike types 1 and 2.
                default:
                    return;
            }
            // Reached only by types 1 and 2, including their unrecognized-code branches.
            finish();
        }
    };

    private void initView() {
        RelativeLayout rl_return = (RelativeLayout) findViewById(R.id.rl_return);
        TextView tv_text = (TextView) findViewById(R.id.tv_text);
        flashImage = (ImageView) findViewById(R.id.im_image);
        flashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the new state before flipping the flag. For example, flashOn false calls
                // isLightEnable(true), then sets flashOn to true.
                CodeUtils.isLightEnable(!flashOn);
                flashOn = !flashOn;
            }
        });
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        rl_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Posts to the scanned text as a URL with no parameters and treats header status 0 as a valid
     * pick code. A reply that Gson can't parse, or one with no header, shows the unrecognized-code
     * toast. Every branch of the success handler finishes the activity. The Fail path only logs,
     * so the scanner stays open.
     */
    public void checkPickUrl(final String url) {



        ApiClient.getInstance().post(url, null, true, new RequestCallback2() {

            @Override
            public void Fail(String msg) {
                Logger.error(msg);
            }

            @Override
            public void Success(final String data) {
                SecondActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.error(data);
                        PickData pickData = null;
                        try {
                            pickData = new Gson().fromJson(data, PickData.class);
                        } catch (JsonSyntaxException e) {
                            Logger.error(e.getMessage());
                        }
                        if (pickData == null || pickData.getHeader() == null) {
                            ToastUtil.show(SecondActivity.this, "未识别的二维码");
                            finish();
                            return;
                        }
                        if (pickData.getHeader().getStatus() == 0) {
                            // Keeps the scanned URL under "result" and also passes it to
                            // PickActivity as the "url" extra.
                            AppConfig.put("result", url, false);
                            Intent intent = new Intent(getApplication(), PickActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }else {
                            // A non-zero status shows the server's own message instead of the
                            // generic toast.
                            ToastUtil.show(SecondActivity.this, pickData.getHeader().getMsg());
                        }
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Builds the red-packet result dialog from item_shop and fills it on the UI thread. Only a
     * grabRed of exactly "success" selects the success text and image; any other value shows the
     * failure variant. Both the confirm button and the close icon dismiss the dialog and finish
     * the activity.
     */
    public void showShopDialog(final String message, final String name, final String pic, final String  amount,final String grabRed) {
        resultDialog = new Dialog(SecondActivity.this, R.style.edit_AlertDialog_stylee);
        resultDialog.setContentView(R.layout.item_shop);
        SecondActivity.this.runOnUiThread(new Runnable() {
            private XCRoundRectImageView xc_image;
            private TextView tv_view_name;
            private TextView tv_money;
            private TextView tv_view_yes;
            private TextView tv_view_text;
            private Button bt_button_determine;
            private ImageView im_cuowu;
            private ImageView xc_image_yes;
            private ImageView xc_image_no;

            @Override
            public void run() {

                xc_image = (XCRoundRectImageView) resultDialog.findViewById(R.id.xc_image);
                tv_view_name = (TextView) resultDialog.findViewById(R.id.tv_view_name);
                tv_money = (TextView) resultDialog.findViewById(R.id.tv_money);
                tv_view_yes = (TextView) resultDialog.findViewById(R.id.tv_view_yes);
                tv_view_text = (TextView) resultDialog.findViewById(R.id.tv_view_text);
                bt_button_determine = (Button) resultDialog.findViewById(R.id.bt_button_determine);
                im_cuowu = (ImageView) resultDialog.findViewById(R.id.im_cuowu);
                xc_image_yes=(ImageView) resultDialog.findViewById(R.id.xc_image_yes);
                xc_image_no=(ImageView) resultDialog.findViewById(R.id.xc_image_no);

                SecondActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Glide loads pic into the rounded image asynchronously, so the text
                        // fields are filled without waiting for the image.
                        Glide.with(SecondActivity.this.getApplication())
                                .load(pic)
                                .into(xc_image);
                        tv_view_name.setText(name);
                        tv_money.setText(amount);
                        tv_view_text.setText("提示信息:" + message);
                        // The comparison is case-sensitive, so "Success" takes the failure branch.
                        if(grabRed.equals("success")){

                            tv_view_yes.setText("发放成功");
                            xc_image_yes.setVisibility(View.VISIBLE);
                            xc_image_no.setVisibility(View.GONE);
                        }
                        else{
                            tv_view_yes.setText("发放失败");
                            xc_image_yes.setVisibility(View.GONE);
                            xc_image_no.setVisibility(View.VISIBLE);}

                    }
                });

                bt_button_determine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Dismisses before finishing so the dialog is not left attached to a
                        // finishing activity.
                        resultDialog.dismiss();
                        finish();
                        finish();
                    }
                });
                im_cuowu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resultDialog.dismiss();
                        finish();
                    }
                });
                resultDialog.show();
                resultDialog.setCanceledOnTouchOutside(false);//点击外部Dialog不消失
                // The attributes are read after show(), when the dialog window exists. The offset
                // moves the window 40 pixels along y from its gravity position.
                WindowManager.LayoutParams params = resultDialog.getWindow().getAttributes();
                params.x = 0;
                params.y = 40;
                resultDialog.onWindowAttributesChanged(params);//设置生效
            }
        });
    }

    /**
     * Posts to the scanned URL itself with no parameters. On Fail the error text is toasted and
     * the screen finishes. On success with status 0, the data fields go to showShopDialog. Any
     * other status leaves the screen open with nothing shown.
     */
    public void loadShopRedPacket(String Url) {

        ApiClient.getInstance().post(Url, null, true, new RequestCallback2() {
            @Override
            public void Fail(final String msgContent) {
                Logger.error(msgContent);
                SecondActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SecondActivity.this.getApplication(), msgContent, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void Success(final String json) {
                SecondActivity.this.runOnUiThread(new Runnable() {
                    private String msg;
                    private String name;
                    private String pic;
                    private String amount;
                    private String grabRed;

                    @Override
                    public void run() {

                        Logger.info(json);
                        ShopRrdData shopRrdData = new Gson().fromJson(json, ShopRrdData.class);
                        if (shopRrdData.getHeader().getStatus()==0) {
                            ShopRrdData.DataBean dataBean = shopRrdData.getData();
                            grabRed=dataBean.getGrabRed();
                            msg = dataBean.getMsg();
                            name = dataBean.getName();
                            pic = dataBean.getPic();
                            amount = dataBean.getAmount();
                            showShopDialog(msg, name, pic, amount,grabRed);
                        }
                    }
                });

            }
        });

    }

    /**
     * Joins a group by id through /im/group/join. The reply is read twice: Gson reads the header
     * and groupId, and org.json reads the raw "data" object to check for a "validate" key. If that
     * key is present, its text is shown as a message. Otherwise the team chat for the returned
     * groupId opens. A non-zero status toasts the server message, and Fail only logs.
     */
    public void joinGroup(final String str) {
        Map data = new HashMap<>();
        data.put("groupId", str);
        ApiClient.getInstance().post("/im/group/join", data, true, new RequestCallback2() {
            @Override
            public void Fail(String msgContent) {
                Logger.error(msgContent);
            }

            @Override
            public void Success(final String json) {
                SecondActivity.this.runOnUiThread(new Runnable() {

                    private String groupId;
                    private JSONObject dataObject;

                    @Override
                    public void run() {
                        Logger.info(json);
                        GroupData groupData = new Gson().fromJson(json, GroupData.class);
                        try {
                            // If this throws, dataObject stays null, which sends a successful join
                            // straight to the team-chat branch.
                            JSONObject jsonObject = new JSONObject(json);
                            dataObject = jsonObject.getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Header header = groupData.getHeader();
                        if (header.getStatus() == 0) {
                            groupId = groupData.getData().getGroupId();
                            if (dataObject != null && dataObject.has("validate")) {
                                // Stays "" if the "validate" value can't be read as a string, so
                                // an empty message is shown.
                                String message = "";
                                try {
                                    message = dataObject.getString("validate");
                                } catch (JSONException e) {
                                }

                                // the scanner has closed (finish() right after joinGroup): shown on the app, as a toast
                                DialogUtils.showMessage(getApplication(), "提示", message);
                            } else {
                                ChatLauncher.startTeamChat(SecondActivity.this, groupId);
                            }
                        } else {
                            Toast.makeText(SecondActivity.this.getApplication(), header.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }


    /**
     * Order matters here: the layout must be set before the fragment is placed into
     * fl_my_container, and the callback must be attached before the commit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        flashOn = false;

        captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
        captureFragment.setAnalyzeCallback(scanCallback);
        // Switches the status bar to dark text to suit the light scanner layout.
        ImmersionBar.with(this).statusBarDarkFont(true,0.2f).init();

        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
        initView();
    }

}
