/*
 * Shows and edits the user's profile. onCreate reads saved values from several preference files
 * and AppConfig, binds the views, fills them from the cached "mineSettingData" HomeData, then
 * refreshes from "/home/homepage", which caches that object again. Sex, region, nickname and
 * signature changes go to "/user/info". Avatar pictures come from the camera (request 1) or the
 * gallery (2000), are copied into local storage and are uploaded on a background thread that
 * rewrites photoUrl. Fields such as sex, sign, photoUrl and imagePath are shared between onCreate,
 * network callbacks, activity results and that thread, so the order in which they are set matters.
 */
package com.belvezo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.belvezo.AppConfig;
import com.belvezo.R;
import com.belvezo.bean.Address;
import com.belvezo.bean.HomeData;
import com.belvezo.bean.UploadData;
import com.belvezo.net.service.model.Response;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.FileUploader;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.StatusBarUtil;
import com.belvezo.utils.XCRoundRectImageView;
import com.belvezo.widget.TitleWidget;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.leefeng.citypicker.CityPicker;
import me.leefeng.citypicker.CityPickerListener;
import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

public class SettingActivity extends AppCompatActivity implements CityPickerListener {

    private TitleWidget titleWidget;
    private RelativeLayout avatarLayout;
    private RelativeLayout codeLayout;
    private RelativeLayout nickNameLayout;
    private RelativeLayout signLayout;
    private Button logoutButton;
    private String setCity;
    private String sign;
    /**
     * Sex code as stored in the "sex" preferences: "1", "2" or anything else. It is read once in
     * onCreate and must be non-null before showLocalInfo runs.
     */
    private String sex;
    /**
     * Relative directory handed to FileUploader.saveBitmap for both camera and gallery pictures.
     */
    private String imageDir = "com.belvezo/image/suggest";
    /**
     * Local path of a picture waiting to be uploaded; the empty string means nothing is pending.
     * onActivityResult sets it, and the upload thread clears it once the server returns a
     * non-empty reply.
     */
    private String imagePath = "";
    private UnusedHolder holder = null;
    /**
     * Signature last saved under the "signn" preferences by this screen or by SetSignActivity.
     */
    private String signCache;

    private void initTitle() {
        titleWidget.setTitle("个人信息");
        titleWidget.setBackVisible(true);
    }


    /**
     * Sends the signature and nickname inputs together in one "/user/info" request, triggered by
     * the bottom button. On status 0 it stores the signature in AppConfig and the "signn"
     * preferences and drops the cached "mineSettingData" so it is fetched again. It then finishes
     * with a result carrying both texts.
     */
    private void saveProfile() {
        Map<String, Object> params = new HashMap<>();
        params.put("sign", signInput.getText().toString());
        params.put("nickname", nickNameInput.getText().toString());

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

                // On a non-zero status the header message is shown and the screen stays open
                // without touching any stored value.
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
                // This result is replaced by the setResult call below. Only the last intent set
                // before finish is delivered, and that one carries both extras.
                setResult(Activity.RESULT_OK, returnIntent);
                SharedPreferences.Editor sa = getSharedPreferences("signn", MODE_PRIVATE).edit();
                sa.putString("signn", signInput.getText().toString() + "");
                sa.commit();

                AppConfig.remove("mineSettingData");
                Intent returnIntent1 = new Intent();
                returnIntent1.putExtra("sign", signInput.getText().toString());
                returnIntent1.putExtra("nickName", nickNameInput.getText().toString());
                setResult(Activity.RESULT_OK, returnIntent1);

                finish();
            }
        });
    }

    private RelativeLayout sexLayout;
    private TextView sexText;
    private TextView cityText;
    private RelativeLayout addressLayout;
    private String accId;
    /**
     * 累计发出分益
     */
    private double sendMoney;
    /**
     * 累计收到分益
     */
    private double grabMoney;

    /**
     * URL of the current avatar. It is filled from the cache and replaced by loadHomeData and by a
     * successful upload. It is used both to display the avatar and to choose the upload file name.
     */
    private String photoUrl;

    private class UnusedHolder {
    }

    private List<Address.DataBean> provinces = new ArrayList<>();
    private List<Address.DataBean> cities = new ArrayList<>();
    private List<Address.DataBean> districts = new ArrayList<>();

    /**
     * Copies the picture behind a content Uri into local storage: the stream is decoded to a
     * Bitmap and saved under imageDir with a random UUID name. Returns the Uri from
     * FileUploader.saveBitmap, or null when opening the stream throws; the stream is closed in
     * every case.
     */
    private Uri saveImageUri(Uri uri) {
        ContentResolver c = this.getContentResolver();

        Random random = new Random();
        Uri imagePath = null;
        InputStream in = null;
        try {
            in = c.openInputStream(uri);
            imagePath = FileUploader.saveBitmap(BitmapFactory.decodeStream(in), imageDir, UUID.randomUUID().toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }

        return imagePath;
    }

    /**
     * Accepts null and swallows the IOException from close, so it can sit in a finally block
     * without throwing from there.
     */
    private void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
        }
    }

    /**
     * 上传图片
     */
    private String uploadFile(String fname, String fodler, String img, String mAuth) {
        // Folder "user" and name "a.jpg" give "/upload/put?fodler=user&fileName=a.jpg"; the values
        // go in as given, without URL encoding. The returned string is the raw server reply, which
        // onActivityResult parses as UploadData.
        String action = String.format("/upload/put?fodler=%s&fileName=%s", fodler, fname);
        return FileUploader.upload(action, img, "file", mAuth);
    }

    private CityPicker cityPicker;


    private XCRoundRectImageView avatarImage;
    private EditText nickNameInput;
    private EditText signInput;

    /**
     * 显示本地头像和基本信息
     */
    public void showLocalInfo() {
        // Reads the HomeData that loadHomeData cached. onCreate calls this before the network
        // refresh, so the screen first shows whatever was cached.
        Object data = AppConfig.get("mineSettingData");
        HomeData homeData = (HomeData) data;
        HomeData.DataBean bean = homeData.getData();
        String nickName = this.getIntent().getStringExtra("nickName");
        // The field takes the cached nickname, and that is what the input shows.
        this.nickName = bean.getNickname();
        photoUrl = bean.getPhotoUrl();
        grabMoney = bean.getGrabMoney();
        sendMoney = bean.getSendMoney();
        bean.getSign();

        nickNameInput.setText(this.nickName);

        /**
         * 读取性别
         */
        if (sex.equals("1")) {
            // sex holds the preference string read in onCreate. "1" maps to the male label and "2"
            // to the female label; anything else, including the empty default, maps to the
            // undisclosed label.
            sexText.setText("男");
        } else if (sex.equals("2")) {
            sexText.setText("女");
        } else {
            sexText.setText("保密");
        }
        cityText.setText(bean.getRegion());
        // Glide is bound to the application context, so this load is not tied to the activity's
        // lifecycle.
        Glide.with(this.getApplication()).load(photoUrl).into(avatarImage);
    }

    private String nickName;

    private String accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this, false);
        setContentView(R.layout.activity_setting);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        // Kept for the permission checks and for posting UI work from loadHomeData's callback.
        activity = this;
        SharedPreferences accIdPrefs = getSharedPreferences("im_accid", MODE_PRIVATE);
        accId = accIdPrefs.getString("im_accid", "");

        // The sex preference is read here, before showLocalInfo uses it; the "" default keeps it
        // non-null.
        SharedPreferences sex = getSharedPreferences("sex", MODE_PRIVATE);
        this.sex = sex.getString("sex", "");

        SharedPreferences setCity = getSharedPreferences("set_city", MODE_PRIVATE);
        this.setCity = setCity.getString("set_city", "");

        Log.e("登录之后保存的im_accid值:", accId);
        SharedPreferences signnPrefs = getSharedPreferences("signn", MODE_PRIVATE);
        signCache = signnPrefs.getString("signn", "");

        // The IM account id from AppConfig becomes accountId, the userId that loadHomeData sends.
        // It is converted with toString, so the entry has to exist.
        Object acc = AppConfig.get("IM_ACCID");
        String accIdS = acc.toString();
        accountId = accIdS;
        SharedPreferences sign = getSharedPreferences("sign", MODE_PRIVATE);
        this.sign = sign.getString("sign", "");
        titleWidget = findViewById(R.id.tilte);
        // The picker gets this activity as both context and listener, so picks arrive in getCity;
        // onBackPressed closes it while it is shown.
        cityPicker = new CityPicker(this, this);
        initTitle();
        // Order matters: bindViews assigns the views that showLocalInfo fills, and showLocalInfo
        // shows cached data before loadHomeData replaces parts of it from the server.
        bindViews();
        showLocalInfo();
        loadHomeData();
    }

    private RelativeLayout cityLayout;

    private void bindViews() {
        cityLayout = findViewById(R.id.rl_set_city);
        avatarLayout = findViewById(R.id.rl_userPhoto);
        avatarImage = findViewById(R.id.iv_userPhoto);
        nickNameInput = findViewById(R.id.tv_sett_name);
        signInput = findViewById(R.id.tv_sign);
        codeLayout = findViewById(R.id.rl_sett_code);
        nickNameLayout = findViewById(R.id.rl_niceName);
        signLayout = findViewById(R.id.rl_sign);
        cityText = findViewById(R.id.tv_set_city);
        sexLayout = findViewById(R.id.rl_sex);
        sexText = findViewById(R.id.tv_sex);
        logoutButton = findViewById(R.id.bt_loginout);
        // The single PromptDialog is created here and shared by the avatar and sex action sheets;
        // loadingDuration 3 * 1000 is 3000 ms.
        promptDialog = new PromptDialog(this);
        promptDialog.getDefaultBuilder().touchAble(true).round(3f).loadingDuration(3 * 1000);
        codeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), CodeActivity.class);
                startActivity(intent);
            }
        });
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel carries a null listener. The other two buttons go through the permission
                // checks before opening the gallery or the camera.
                PromptButton promptButton = new PromptButton("取消", null);
                promptButton.setTextColor(Color.parseColor("#47DACA"));
                PromptButton promptButton3 = new PromptButton("从相册中选择", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton promptButton) {
                        checkGalleryPermission();
                    }
                });

                PromptButton promptButton1 = new PromptButton("拍照", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton promptButton) {
                        checkCameraPermission();
                    }
                });
                promptDialog.showAlertSheet("请选择", true, promptButton, promptButton3, promptButton1);
            }
        });

        nickNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        addressLayout = findViewById(R.id.rl_address);
        // Both the address row and the code row above open CodeActivity.
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), CodeActivity.class);
                startActivity(intent);
            }
        });
        signLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCityPicker();
            }
        });
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptButton promptButton = new PromptButton("取消", null);
                promptButton.setTextColor(Color.parseColor("#47DACA"));

                // Female maps to sex code 2 and male to 1, matching the labels in showLocalInfo.
                PromptButton promptButton3 = new PromptButton("女", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton promptButton) {
                        updateSex(2);
                    }
                });

                PromptButton promptButton1 = new PromptButton("男", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton promptButton) {
                        updateSex(1);
                    }
                });
                promptDialog.showAlertSheet("请选择性别", true, promptButton, promptButton3, promptButton1);
            }

        });

        // This button submits the nickname and signature through saveProfile.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }

        });
    }

    /**
     * 更新性别信息
     */

    private void updateSex(final int index) {
        // Sends the numeric code as an int under "sex". On status 0, index 1 becomes the male
        // label and any other index the female label. The label goes to AppConfig "USER_SEX" and
        // the code to the "sex" preferences as a string, so 2 is stored as "2". The label is then
        // shown on the UI thread, but the sex field itself is not updated.
        Map<String, Object> params = new HashMap<>();
        params.put("sex", index);
        ApiClient.getInstance().post("/user/info", params, true, new RequestCallback2() {
            @Override
            public void Fail(String err) {
                Logger.error(err);
                DialogUtils.showMessage(getApplicationContext(), "错误信息", "设置性别失败");
            }

            @Override
            public void Success(String data) {
                Logger.info(data);
                final Response response = new Gson().fromJson(data, Response.class);

                if (response.getHeader().getStatus() != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showMessage(getApplicationContext(), "错误信息", response.getHeader().getMsg());
                        }
                    });
                } else {
                    final String sex_s = index == 1 ? "男" : "女";
                    AppConfig.put("USER_SEX", sex_s, false);
                    getSharedPreferences("sex", MODE_PRIVATE).edit().putString("sex", String.valueOf(index)).commit();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sexText.setText(sex_s);
                        }
                    });
                }
            }
        });
    }

    private PromptDialog promptDialog;

    private String extractFileName(String url) {
        // Takes the value after "fileName=" and stops at the first character that is not a letter,
        // digit, underscore or dot. For example, "/upload/get?fodler=user&fileName=abc.jpg&t=1"
        // gives "abc.jpg". With no "fileName=" the find fails and null is returned.
        String regex = ".*fileName=([\\w.]*)(&t=.*){0,1}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);

        // groupCount reports the pattern's two groups, so the outcome depends on find alone. Group
        // 1 may be empty when nothing usable follows "fileName=".
        if (matcher.find() && matcher.groupCount() > 1) {
            return matcher.group(1);
        } else {
            return null;
        }
    }

    private Activity activity;

    private void checkCameraPermission() {
        // Runtime permissions apply above API 22. If CAMERA is missing, camera and both storage
        // permissions are requested with code 100, and the camera is not opened on this call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                return;
            }
        }

        openCamera();
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No output Uri is given, so the camera returns only a thumbnail Bitmap in the "data"
        // extra, which onActivityResult reads under request code 1.
        startActivityForResult(cameraIntent, 1);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void checkGalleryPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Only WRITE_EXTERNAL_STORAGE is checked. When it is missing, the same three
            // permissions are requested with code 200 and the gallery is not opened on this call.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                return;
            }
        }

        openGallery();
    }

    private void openGallery() {

        Intent picture = new Intent(Intent.ACTION_GET_CONTENT);
        picture.setType("image/*");
        // Request code 2000 sends the chosen content Uri to the gallery branch of
        // onActivityResult.
        startActivityForResult(picture, 2000);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void loadHomeData() {
        // Fetches the profile for accountId. A request failure does nothing, so the values shown
        // from the cache stay.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", accountId);
        ApiClient.getInstance().post("/home/homepage", params, true, new RequestCallback2() {
            @Override
            public void Fail(String err) {

            }

            @Override
            public void Success(String data) {
                final HomeData homeData = new Gson().fromJson(data, HomeData.class);
                HomeData.DataBean dataBean = homeData.getData();
                final HomeData.HeaderBean headerBean = homeData.getHeader();
                if (headerBean.getStatus() == 0) {
                    // On status 0 the fields nickName, photoUrl and sign are replaced, and the
                    // server's sex code is written to the "sex" preferences. The sex field and the
                    // on-screen sex, nickname and avatar are not refreshed here, so only the
                    // signature input changes now.
                    nickName = dataBean.getNickname();
                    photoUrl = dataBean.getPhotoUrl();
                    getSharedPreferences("sex", MODE_PRIVATE).edit().putString("sex", dataBean.getSex()).commit();
                    sign = dataBean.getSign();


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null signature shows fixed placeholder text instead of an empty
                            // field.
                            if (sign == null) {
                                signInput.setText("该用户很懒，还没有设置个性签名哦。");
                            } else {
                                signInput.setText(sign);
                            }

                        }
                    });


                    // The whole reply is cached under "mineSettingData", which showLocalInfo reads
                    // the next time this screen is created.
                    AppConfig.put("mineSettingData", homeData, false);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-zero status shows the header message as a toast.
                            Toast.makeText(activity, headerBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 地址选择
     */
    @Override
    public void getCity(String address) {
        // The label is shown before the empty check, so an empty pick clears the text but sends
        // nothing.
        cityText.setText(address);
        if (StringUtil.isEmpty(address)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("region", address);
        ApiClient.getInstance().post("/user/info", params, true, new RequestCallback2() {
            @Override
            public void Fail(String err) {
                Logger.error(err);
                DialogUtils.showMessage(getApplicationContext(), "错误信息", "设置所在地区失败");
            }

            @Override
            public void Success(String data) {
                Logger.info(data);
                final Response response = new Gson().fromJson(data, Response.class);

                if (response.getHeader().getStatus() != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showMessage(getApplicationContext(), "错误信息", response.getHeader().getMsg());
                        }
                    });
                    return;
                }
                // Only on status 0 is the region stored under "USER_REGION" in AppConfig.
                AppConfig.put("USER_REGION", address, false);


            }
        });


    }

    /**
     * 打开地区选择页面
     */
    public void openCityPicker() {
        // The chosen area comes back under request code 3000 as the "areaName" extra.
        // onActivityResult only displays it, while getCity also posts it.
        Intent i = new Intent(this, ChooseAddressActivity.class);
        i.putExtra("cityId", "1");
        startActivityForResult(i, 3000);
    }

    private PopupWindow popupWindow;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap img;
        Uri imgPath = null;
        Random random = new Random();
        // Request 3000 returns from ChooseAddressActivity; its data is read only on RESULT_OK.
        if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {
            String areaName = data.getStringExtra("areaName");
            cityText.setText(areaName);
        }
        // Code 200 with RESULT_OK is read as a returned "nickName" extra.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            String nickName = data.getStringExtra("nickName");
            nickNameInput.setText(nickName);
        }
        // Camera branch: a null intent means no picture. Otherwise the thumbnail is saved under
        // imageDir with a random UUID name, its path becomes imagePath and it is shown at once.
        if (requestCode == 1) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                img = (Bitmap) bundle.getParcelable("data");

                //保存图片到本地

                imgPath = FileUploader.saveBitmap(img, imageDir, UUID.randomUUID().toString());
                imagePath = imgPath.toString();
                avatarImage.setImageBitmap(img);

            }
        } else if (requestCode == 2000) {
            // Gallery branch: saveImageUri first copies the picked Uri locally, returning early if
            // that fails. The same Uri is then decoded a second time for the preview.
            if (data == null) {
                return;
            }
            Uri destinationUri = null;
            destinationUri = data.getData();
            //保存图片到本地
            imgPath = saveImageUri(destinationUri);
            if (imgPath == null) {
                return;
            }
            imagePath = imgPath.toString();
            //获取Bitmap
            ContentResolver cr = this.getContentResolver();
            InputStream in = null;
            try {
                in = cr.openInputStream(destinationUri);
                img = BitmapFactory.decodeStream(in);
                if (avatarImage != null) {
                    avatarImage.setImageBitmap(img);
                }
            } catch (IOException e) {
            } finally {
                closeQuietly(in);
            }
        }

        // Every request code reaches this point, so a path left by an earlier upload with an empty
        // reply is retried on any later result. An empty path means there is nothing to upload.
        if (imagePath.equals("")) {
            return;
        }
        if (imagePath.contains("file:")) {
            imagePath = imagePath.substring(7);
        }

        // The upload runs off the main thread. It needs the "Authorization" entry in AppConfig,
        // and it reads and writes imagePath and photoUrl, which the UI thread also uses.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object oData = AppConfig.get("Authorization");
                String mAuth = oData.toString();

                Log.e("图片路径", photoUrl);
                // The new picture is uploaded under the current avatar's file name. When the URL
                // has no fileName parameter, the text after its last "=" is used instead, so
                // "/a?id=x7" gives "x7". With no "=" at all, lastIndexOf returns -1 and the whole
                // URL is used.
                String filename = extractFileName(photoUrl);
                String extName = null;
                if (filename == null) {
                    int dotPos = photoUrl.lastIndexOf("=");
                    extName = photoUrl.substring(dotPos + 1);
                    filename = extName;
                }
                String fileId = uploadFile(filename, "user", imagePath, mAuth);
                // An empty reply keeps imagePath, so the upload is tried again on the next
                // activity result.
                if (fileId.equals("")) {
                    return;
                }
                // Any non-empty reply clears the pending path before its status is checked.
                imagePath = "";
                UploadData data = new Gson().fromJson(fileId, UploadData.class);
                if (data.getHeader().getStatus() == 0) {
                    String relPath = String.valueOf(data.getData());
                    // Both replace calls yield fixed text: the folder becomes "user" and fullPath
                    // "/upload/get?fodler=user&fileName=". A reply data of "abc.jpg" therefore
                    // gives "/upload/get?fodler=user&fileName=abc.jpg".
                    String folder = "fname".replace("fname", "user");
                    String fullPath = "/upload/get?fodler=fname&fileName=".replace("fname", folder);
                    fullPath += relPath;
                    // Only the field is updated; this thread neither redraws the avatar nor sends
                    // the URL to "/user/info".
                    photoUrl = fullPath;
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // A city picker that is showing is closed first, so back dismisses it instead of leaving
        // the screen.
        if (cityPicker.isShow()) {
            cityPicker.close();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
