/*
 * A settings screen built on BaseActivity's hooks getLayoutId, initData, initView and loadData.
 * The knock and do-not-disturb switches are each a pair of buttons: whichever "open" button is
 * visible holds the switch state. A click swaps the pair, applies the matching NIM notification
 * and push settings, and posts the new value to the server. On success the HomeData cached under
 * "mineSettingData" is updated; on request failure refreshSwitchStates restores the buttons from
 * that cache. The screen also loads contact and version info and the bound mobile (again on each
 * onResume). The logout and delete dialogs both end in logout2, which clears the stored
 * credentials and restarts MainActivity in a fresh task.
 */
package com.belvezo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.MainActivity;
import com.belvezo.R;
import com.belvezo.bean.AboutData;
import com.belvezo.bean.HomeData;
import com.belvezo.bean.MobileData;
import com.belvezo.net.service.model.Response;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.widget.TitleWidget;

import java.util.HashMap;
import java.util.Map;

public class SetActivity extends BaseActivity {
    private RelativeLayout blackListLayout;
    private RelativeLayout versionLayout;
    private Button disturbCloseButton;
    private Button knockCloseButton;
    private Button disturbOpenButton;
    private Button knockOpenButton;
    private Button logoutButton;
    private RelativeLayout leftLayout;
    private TitleWidget titleWidget;
    private RelativeLayout numberLayout;
    private TextView numberText;
    private RelativeLayout deleteAccountLayout;
    private RelativeLayout contactLayout;
    Dialog logoutDialog;
    Dialog deleteDialog;
    private ImageView arrowImage;
    /**
     * Filled by loadContactInfo and passed to RegardActivity as the "version" extra. It stays null
     * until that request succeeds.
     */
    private String latestVersion;
    private TextView versionText;
    /**
     * The locally stored app version, shown in versionText. It is distinct from the server's
     * latestVersion.
     */
    private String appVersion;
    private String mobile;
    /**
     * The server-side bound number. When it is null, the row prompts the user to bind a number.
     */
    private String bindMobile;
    private String imAccid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set;
    }

    /**
     * Reads values from local storage, with "" as the default when a key is absent.
     */
    @Override
    protected void initData() {
        SharedPreferences sharedPreferences = getSharedPreferences("im_accid", Activity.MODE_PRIVATE);
        imAccid = sharedPreferences.getString("im_accid","");
        this.appVersion = AppConfig.getString("appversion", "");
        SharedPreferences sp = getSharedPreferences("mobile", Activity.MODE_PRIVATE);
        mobile = sp.getString("mobile", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        titleWidget = (TitleWidget) findViewById(R.id.tilte);
        contactLayout = (RelativeLayout) findViewById(R.id.rl_lainxi);
        deleteAccountLayout = (RelativeLayout) findViewById(R.id.rl_delete);
        versionText = (TextView) findViewById(R.id.view_version);
        blackListLayout = (RelativeLayout) findViewById(R.id.rl_set_black);
        versionLayout = (RelativeLayout) findViewById(R.id.rl_set_main);
        disturbCloseButton = (Button) findViewById(R.id.bt_set_disturb_close);
        knockCloseButton = (Button) findViewById(R.id.bt_set_knock_close);
        disturbOpenButton = (Button) findViewById(R.id.bt_set_disturb_open);
        numberText = (TextView) findViewById(R.id.tv_number);
        knockOpenButton = (Button) findViewById(R.id.bt_set_knock_open);
        logoutButton = (Button) findViewById(R.id.bt_loginout);
        numberLayout = (RelativeLayout) findViewById(R.id.rl_number);
        leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
        arrowImage = (ImageView) findViewById(R.id.im_images);

        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The number row opens LoginActivity. onResume reloads the bound mobile, so the row
        // reflects any change when the user returns.
        numberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        // A visible disturbOpenButton means do-not-disturb is on, so this click turns it off. The
        // buttons must be swapped before updateDisturbSetting, because that method reads the new
        // state from their visibility.
        disturbOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disturbOpenButton.setVisibility(View.GONE);
                disturbCloseButton.setVisibility(View.VISIBLE);
                updateDisturbSetting();
            }
        });

        disturbCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disturbOpenButton.setVisibility(View.VISIBLE);
                disturbCloseButton.setVisibility(View.GONE);
                updateDisturbSetting();
            }
        });

        // Turns knock off: the swap makes updateKnockSetting post false, and notifications are
        // then switched off.
        knockOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                knockOpenButton.setVisibility(View.GONE);
                knockCloseButton.setVisibility(View.VISIBLE);
                updateKnockSetting();
                NIMClient.toggleNotification(false);
            }
        });

        // Turns knock on and switches notifications on, whatever the do-not-disturb state is.
        knockCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                knockOpenButton.setVisibility(View.VISIBLE);
                knockCloseButton.setVisibility(View.GONE);
                updateKnockSetting();
                NIMClient.toggleNotification(true);
            }
        });

        blackListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), BlackActivity.class);
                startActivity(intent);
            }
        });

        deleteAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetActivity.this, RoidActivity.class);
                startActivity(intent);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
    }

    /**
     * refreshSwitchStates reads the cache synchronously. The two loads beside it update the screen
     * only when their requests come back.
     */
    @Override
    public void loadData() {
        titleWidget.setTitle("");
        titleWidget.setBackVisible(true);

        loadContactInfo();
        refreshSwitchStates();
        loadBindMobile();
    }

    /**
     * Posts the knock state taken from the button visibility. On Fail, the error is shown and
     * refreshSwitchStates restores the buttons from the cache, which still holds the old value. A
     * non-zero status shows the server message. Status 0 writes the new value into the cache so
     * later refreshes keep it.
     */
    private void updateKnockSetting() {
        Map data = new HashMap<>();
        data.put("isOpenKnock", knockOpenButton.getVisibility() == View.VISIBLE);
        ApiClient.getInstance().post("/home/knockSet", data, true, new RequestCallback2() {
            @Override
            public void Fail(String msgContent) {
                Logger.error(msgContent);
                DialogUtils.showMessage(getApplicationContext(), "错误信息", "设置敲门失败");
                SetActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSwitchStates();
                    }
                });
            }

            @Override
            public void Success(final String json) {
                SetActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Logger.info(json);
                        final Response response = new Gson().fromJson(json, Response.class);
                        if (response.getHeader().getStatus() != 0) {
                            SetActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.showMessage(getApplicationContext(), "错误信息", response.getHeader().getMsg());
                                }
                            });
                            return;
                        }
                        // Reads, changes and writes back the shared cache entry that
                        // refreshSwitchStates and updateDisturbSetting also use.
                        HomeData homeData = (HomeData) AppConfig.get("mineSettingData");
                        homeData.getData().setIsOpenKnock(knockOpenButton.getVisibility() == View.VISIBLE);
                        AppConfig.put("mineSettingData", homeData, false);
                        homeData.getData().isIsOpenKnock();
                    }
                });
            }
        });
    }

    /**
     * The local NIM changes are applied before the request, and whatever the server replies, they
     * are not undone. With do-not-disturb on, the chatting account is cleared and notifications
     * and push are turned off. With it off, both are turned back on. Then isOpenNotDisturb is
     * posted.
     */
    private void updateDisturbSetting() {
        if (disturbOpenButton.getVisibility() == View.VISIBLE) {
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
            NIMClient.toggleNotification(false);
            NIMClient.getService(MixPushService.class).enable(false);
        } else {
            NIMClient.toggleNotification(true);
            NIMClient.getService(MixPushService.class).enable(true);
        }

        final Map params = new HashMap<>();
        params.put("isOpenNotDisturb", disturbOpenButton.getVisibility() == View.VISIBLE);
        ApiClient.getInstance().post("/home/disturbSet", params, true, new RequestCallback2() {
            @Override
            public void Fail(String msgContent) {
                Logger.error(msgContent);
                DialogUtils.showMessage(getApplicationContext(), "错误信息", "设置消息免打扰失败");
                SetActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSwitchStates();
                    }
                });
            }

            @Override
            public void Success(String json) {
                Logger.info(json);
                Log.e("开关设置:",""+params);
                final Response response = new Gson().fromJson(json, Response.class);
                if (response.getHeader().getStatus() != 0) {
                    SetActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showMessage(getApplicationContext(), "错误信息", response.getHeader().getMsg());
                        }
                    });
                    return;
                }
                HomeData homeData = (HomeData) AppConfig.get("mineSettingData");
                homeData.getData().setIsOpenNotDisturb(disturbOpenButton.getVisibility() == View.VISIBLE);
                AppConfig.put("mineSettingData", homeData, false);
            }
        });
    }

    /**
     * Posts os=android with an empty header map and parses the reply twice: first as Response to
     * check the status, then as AboutData for the fields. The version row gets its click listener
     * only after this succeeds, so until then tapping it does nothing.
     */
    private void loadContactInfo() {
        final HashMap header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        params.put("os", "android");
        ApiClient.getInstance().postWithCommonParams("/home/contactUs", params, header, true, new RequestCallback2() {

            @Override
            public void Fail(String msgContent) {
                Logger.error(msgContent);
            }

            @Override
            public void Success(final String json) {
                final Response response = new Gson().fromJson(json, Response.class);
                if (response.getHeader().getStatus() != 0) {
                    Logger.info(json);
                    return;
                }
                final AboutData aboutData = new Gson().fromJson(json, AboutData.class);
                final AboutData.DataBean dataBean = aboutData.getData();
                latestVersion = dataBean.getLastestVersion();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the local appVersion. The server's latestVersion is only passed on
                        // to RegardActivity.
                        versionText.setText("版本" + appVersion);
                        versionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplication(), RegardActivity.class);
                                intent.putExtra("version", latestVersion);
                                intent.putExtra("phone", dataBean.getTelephone());
                                startActivity(intent);
                            }
                        });
                    }
                });

                Logger.info(json);

            }
        });
    }

    /**
     * Sets both switches and the NIM state from the cached HomeData. Notifications end up on only
     * when knock is on and do-not-disturb is off. For example, knock on with do-not-disturb off
     * calls toggleNotification(true). Knock off with do-not-disturb off calls
     * toggleNotification(false) twice. Do-not-disturb on leaves them off whatever knock is.
     */
    private void refreshSwitchStates() {
        HomeData homeData = (HomeData) AppConfig.get("mineSettingData");
        HomeData.DataBean dataBean = homeData.getData();
        if (dataBean.isIsOpenKnock()) {
            knockOpenButton.setVisibility(View.VISIBLE);
            knockCloseButton.setVisibility(View.GONE);
        } else {
            knockOpenButton.setVisibility(View.GONE);
            knockCloseButton.setVisibility(View.VISIBLE);
            NIMClient.toggleNotification(false);
        }

        if (dataBean.isIsOpenNotDisturb()) {
            disturbOpenButton.setVisibility(View.VISIBLE);
            disturbCloseButton.setVisibility(View.GONE);
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
            NIMClient.toggleNotification(false);
            NIMClient.getService(MixPushService.class).enable(false);
        } else {
            disturbOpenButton.setVisibility(View.GONE);
            disturbCloseButton.setVisibility(View.VISIBLE);
            NIMClient.toggleNotification(dataBean.isIsOpenKnock());
            NIMClient.getService(MixPushService.class).enable(true);
        }
    }

    /**
     * A GET request whose status-0 reply updates the number row on the UI thread. Other statuses
     * and Fail leave the row as it was.
     */
    public void loadBindMobile() {
        ApiClient.getInstance().get("/user/getBindMobile", true, new RequestCallback2() {

            @Override
            public void Fail(String msgContent) {
                Logger.error(msgContent);
            }

            @Override
            public void Success(final String json) {
                Logger.info(json);
                final MobileData mobileData = new Gson().fromJson(json, MobileData.class);
                MobileData.HeaderBean headerBean = mobileData.getHeader();
                int status = headerBean.getStatus();
                if (status == 0) {
                    SetActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MobileData.DataBean mobileDataBean = mobileData.getData();
                            bindMobile = mobileDataBean.getMobile();
                            // A missing number shows a bind prompt and the arrow that hints the
                            // row is tappable. A bound number hides the arrow.
                            if (bindMobile == null) {
                                numberText.setText("请绑定手机号");
                                arrowImage.setVisibility(View.VISIBLE);
                            } else {
                                numberText.setText(bindMobile);
                                arrowImage.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBindMobile();
    }


    /**
     * Uses the activity_dele layout. Confirming runs logout2, the same as the logout dialog, and
     * cancel only dismisses.
     */
    public void showDeleteDialog() {
        deleteDialog = new Dialog(SetActivity.this, R.style.edit_AlertDialog_stylee);
        deleteDialog.setContentView(R.layout.activity_dele);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv_close = (TextView) deleteDialog.findViewById(R.id.sure);
                TextView tv_close_alert = (TextView) deleteDialog.findViewById(R.id.cancel);

                tv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        logout2();
                        deleteDialog.dismiss();
                    }
                });

                tv_close_alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteDialog.dismiss();
                    }
                });

                deleteDialog.show();
                deleteDialog.setCanceledOnTouchOutside(false);//点击外部Dialog不消失
                WindowManager.LayoutParams params = deleteDialog.getWindow().getAttributes();
                params.x = 0;
                params.y = 40;
                deleteDialog.onWindowAttributesChanged(params);//设置生效
            }
        });

    }

    /**
     * The same structure as showDeleteDialog, with the activity_delee layout. Outside touches
     * don't close it, and it is offset 40 pixels along y.
     */
    public void showLogoutDialog() {
        logoutDialog = new Dialog(SetActivity.this, R.style.edit_AlertDialog_stylee);
        logoutDialog.setContentView(R.layout.activity_delee);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv_close = (TextView) logoutDialog.findViewById(R.id.sure);
                TextView tv_close_alert = (TextView) logoutDialog.findViewById(R.id.cancel);

                tv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        logout2();
                        logoutDialog.dismiss();
                    }
                });

                tv_close_alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logoutDialog.dismiss();
                    }
                });

                logoutDialog.show();
                logoutDialog.setCanceledOnTouchOutside(false);//点击外部Dialog不消失
                WindowManager.LayoutParams params = logoutDialog.getWindow().getAttributes();
                params.x = 0;
                params.y = 40;
                logoutDialog.onWindowAttributesChanged(params);//设置生效
            }
        });
    }

    /**
     * Removes the authorization token and IM credentials from AppConfig and logs out of NIM. It
     * then starts MainActivity with NEW_TASK and CLEAR_TASK, which empties the back stack, so this
     * screen can't be reached with Back.
     */
    private void logout2() {
        AppConfig.remove("Authorization");
        AppConfig.remove("IM_ACCID");
        AppConfig.remove("IM_TOKEN");
        NIMClient.getService(AuthService.class).logout();

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }


}
