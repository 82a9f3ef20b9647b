/*
 * Lets the user edit profile details: avatar, sex and region. Click listeners set up in initViews
 * open bottom popups or a dialog. Sex choices are posted to "/user/info". Region choices come from
 * "/address/getAreas", loaded level by level into three cascading lists. The combined name is then
 * sent back through getCity. A camera or album image is saved locally in onActivityResult and
 * uploaded on a background thread. The popups share the popupWindow field, and the address dialog,
 * its listeners and the network callbacks share the selected ids, names and area lists.
 */
package com.belvezo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.belvezo.AppConfig;
import com.belvezo.R;
import com.belvezo.bean.Address;
import com.belvezo.bean.Address.DataBean;
import com.belvezo.bean.HeaderBean;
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

/**
 * Implementing CityPickerListener lets the cityPicker built in onCreate deliver its choice through
 * getCity, which the address dialog's OK button also calls.
 */
public class GroupTeamActivity extends AppCompatActivity implements me.leefeng.citypicker.CityPickerListener {
    private RelativeLayout cityLayout;
    private TitleWidget titleWidget;
    private RelativeLayout photoLayout;
    private RelativeLayout codeLayout;
    private RelativeLayout nickNameLayout;
    private RelativeLayout signLayout;
    private String accountId;
    private String sex;
    private String imagePath;
    private String sign;
    private Activity activity;
    private XCRoundRectImageView avatarImage;
    private EditText nickNameEdit;
    private EditText signEdit;
    private TextView cityText;
    private PopupWindow popupWindow;
    /**
     * Folder handed to FileUploader.saveBitmap for both camera and album images.
     */
    private String imageFolder = "com.belvezo/image/suggest";
    /**
     * Local path of the most recently saved image. An empty value means there is nothing to
     * upload, and onActivityResult returns early in that case. It is cleared on the UI thread
     * after a successful upload, but only if no newer image replaced it.
     */
    private String uploadPath = "";
    /**
     * Loaded from the "photoUrl" preference in onCreate. The upload thread parses a file name out
     * of it and, when the server accepts the upload, replaces it with a "/upload/get" URL.
     */
    private String photoPath;
    /**
     * Reused by ProvinceAdapter.getView for whichever row it is currently binding.
     */
    private ProvinceHolder holder = null;
    /**
     * Backing list of ProvinceAdapter. Only setData fills it, by copying the given areas.
     */
    private List<DataBean> provinces = new ArrayList<DataBean>();
    /**
     * Area id of the tapped province, read by loadSecondAreas as the "cityId" parameter.
     */
    private String provinceId;
    private ListView secondList;
    private List<DataBean> cities = new ArrayList<DataBean>();
    private List<DataBean> districts = new ArrayList<DataBean>();
    private RelativeLayout sexLayout;
    private TextView sexText;

    /**
     * Decodes the image behind a content Uri and writes it with FileUploader.saveBitmap under a
     * random UUID name, so each pick gets its own file. Returns null when opening or reading the
     * stream throws IOException. The caller maps null to an empty uploadPath.
     */
    private Uri saveImage(Uri source) {
        ContentResolver cr = this.getContentResolver();
        Random rand = new Random();
        try (InputStream in = cr.openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // BitmapFactory.decodeStream returns null when the data is not a decodable image.
            return FileUploader.saveBitmap(bitmap, imageFolder, UUID.randomUUID().toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the upload query and delegates to FileUploader.upload with the form field "file" and
     * the token. For example, fileName "a.jpg" and directory "user" give
     * "/upload/put?fodler=user&fileName=a.jpg". The caller treats an empty result as a failed
     * upload.
     */
    private String uploadFile(String fileName, String directory, String uploadPath, String accessToken) {
        String url = "/upload/put?fodler=" + directory + "&fileName=" + fileName;
        return FileUploader.upload(url, uploadPath, "file", accessToken);
    }

    /**
     * Sends the sex code from the popup (1 or 2) to "/user/info". Only after a zero status does it
     * store the label and code locally and update sexText. A failure or a non-zero status shows an
     * error dialog instead.
     */
    private void setSex(int sex) {
        // A final copy, so the anonymous callback can read the code after the method has returned.
        final int value = sex;
        Map<String, Object> params = new HashMap<>();
        params.put("sex",sex);
        ApiClient.getInstance().post("/user/info", params, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
                DialogUtils.show(getApplicationContext(),"错误信息","设置性别失败");
            }

            @Override
            public void Success(String body) {
                Logger.info(body);
                Response response = new Gson().fromJson(body, Response.class);
                // A non-zero header status means the server rejected the change. Its message is
                // shown and nothing local is updated.
                if(response.getHeader().getStatus() != 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.show(getApplicationContext(),"错误信息",response.getHeader().getMsg());
                        }
                    });
                }else {
                    // Code 1 maps to "男" and every other code to "女". With the popup only sending
                    // 1 or 2, that gives two labels.
                    String sex = "男";
                    if(value != 1){
                        sex = "女";
                    }
                    final String finalSex = sex;
                    AppConfig.put("USER_SEX",sex,false);
                    // Stored as the string "1" or "2". onCreate reads it back into the sex field.
                    getSharedPreferences("sex", MODE_PRIVATE).edit().putString("sex", String.valueOf(value)).commit();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sexText.setText(finalSex);
                        }
                    });
                }
            }
        });
    }
    /**
     * Returns the value of the last "fileName=" parameter, made of word characters and dots, or
     * null when there is none. For example, "/upload/get?fodler=user&fileName=abc.jpg&t=5" gives
     * "abc.jpg". Since find does not need to reach the end, "fileName=a-b" gives "a", and a bare
     * "fileName=" gives "". The pattern always has two groups, so the count check passes whenever
     * find succeeds.
     */
    private String parseFileName(String path){
        Pattern pattern = Pattern.compile(".*fileName=([\\w.]*)(&t=.*){0,1}");
        Matcher matcher = pattern.matcher(path);
        if(matcher.find() && matcher.groupCount() > 1){
            return matcher.group(1);
        }
        return null;
    }

    /**
     * Must run after setContentView, because every findViewById here looks up the inflated layout.
     * The code row's listener does nothing.
     */
    private void initViews() {
        cityLayout = (RelativeLayout) findViewById(R.id.rl_set_city);
        photoLayout = (RelativeLayout) findViewById(R.id.rl_userPhoto);
        avatarImage = (XCRoundRectImageView) findViewById(R.id.iv_userPhoto);
        nickNameEdit = (EditText) findViewById(R.id.tv_sett_name);
        signEdit = (EditText) findViewById(R.id.tv_sign);
        codeLayout = (RelativeLayout) findViewById(R.id.rl_sett_code);
        nickNameLayout = (RelativeLayout) findViewById(R.id.rl_niceName);
        signLayout = (RelativeLayout) findViewById(R.id.rl_sign);
        cityText = (TextView) findViewById(R.id.tv_set_city);
        sexLayout=(RelativeLayout)findViewById(R.id.rl_sex);
        sexText = (TextView) findViewById(R.id.tv_sex);
        codeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoMenu();
            }
        });
        /**
         * 地区选择
         */
        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only starts a network request. The address dialog appears once the response
                // arrives.
                loadProvinces();
            }
        });
        /*
        性别选择
         */
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSexPopup();
            }
        });
    }

    /**
     * Inflates the photo menu into a focusable, full-width popup at the bottom of the window. It
     * dims the window to 0.5, and the dismiss listener brings it back to 1.0. The new popup is
     * stored in popupWindow, which openCamera and openAlbum dismiss.
     */
    private void showPhotoMenu() {
        View view = LayoutInflater.from(activity).inflate(R.layout.popupdow_mine, null, false);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1.0f);
            }
        });
        setWindowAlpha(activity, 0.5f);
        View rootview = getWindow().getDecorView();
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permission is missing, requestCamera returns before openCamera runs, so
                // the popup stays open. The alpha is reset either way.
                requestCamera();
                setWindowAlpha(activity, 1.0f);
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAlbum();
                setWindowAlpha(activity, 1.0f);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                setWindowAlpha(activity, 1.0f);
            }
        });
    }

    private void requestCamera() {
        // Runtime permission checks apply from API 23, hence "> 22". Older devices go straight to
        // openCamera.
        if (Build.VERSION.SDK_INT > 22) {
            int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // Only CAMERA is checked, but all three permissions are requested under code 100.
                // Nothing reopens the camera after the user answers.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                return;
            }
        }
        openCamera();
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 调用系统相机，结果中的"data"为缩略图
        startActivityForResult(intent, 1);
        // popupWindow here is whichever popup was shown last, normally the photo menu that called
        // this.
        popupWindow.dismiss();
    }

    private void requestAlbum() {
        // Same API split as requestCamera, but only READ_EXTERNAL_STORAGE is checked, and the
        // request code is 200.
        if (Build.VERSION.SDK_INT > 22) {
            int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                return;
            }
        }
        openAlbum();
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 2000 routes the picked Uri to the album branch of onActivityResult.
        startActivityForResult(intent, 2000);
        popupWindow.dismiss();
    }
    /**
     * Follows the same popup and dim pattern as showPhotoMenu, and overwrites popupWindow too. The
     * two buttons pass 1 or 2 to setSex before dismissing.
     */
    private void showSexPopup(){
        View view =  LayoutInflater.from(activity).inflate(R.layout.popupdow_sex, null,false);
        popupWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setOutsideTouchable(true) ;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1.0f);
            }
        });
        setWindowAlpha(activity, 0.5f);
        View rootview =  getWindow().getDecorView();
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0,0 );
        Button btnMan=(Button)view.findViewById(R.id.bt_man);
        Button btnWomen=(Button)view.findViewById(R.id.bt_women);
        btnMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSex(1);
                popupWindow.dismiss();
                setWindowAlpha(activity, 1.0f);
            }
        });
        btnWomen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSex(2);
                popupWindow.dismiss();
                setWindowAlpha(activity, 1.0f);
            }
        });
    }

    /**
     * @desc 监听用户返回键
     */
    @Override
    public void onBackPressed() {
        //监听返回键，先判断城市选择框的状态
        if (cityPicker.isShow()) {
            cityPicker.close();
        } else {
            super.onBackPressed();
        }
    }
//选择地区
public void loadProvinces() {
        Map<String, Object> params = new HashMap<>();
    params.put("cityId", "1");
    ApiClient.getInstance().post("/address/getAreas", params, true, new RequestCallback2() {
        @Override
        public void Fail(String error) {
            Logger.error(error);
        }
        @Override
        public void Success(String body) {
            Address address = new Gson().fromJson(body, Address.class);
            final List<DataBean> areas = address.getData();
            Logger.info(body);
            if (areas == null) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAddressDialog(areas);
                }
            });
        }
    });
}

    /**
     * Changes the alpha of the whole activity window, not only what lies behind a popup.
     * FLAG_DIM_BEHIND is added on every call, including the calls that restore 1.0.
     */
    public void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    private TextView addressText;
    private TextView closeText;
    private TextView okText;
    private Dialog addressDialog;
    private ProvinceAdapter provinceAdapter;
    /**
     * Created in onCreate with this activity as its listener. onBackPressed asks it whether it is
     * showing.
     */
    private me.leefeng.citypicker.CityPicker cityPicker;

    @Override
    public void getCity(String s) {
        cityText.setText(s);
        if (!StringUtil.isEmpty(s)) {
          final String city = s;
            Map<String, Object> params = new HashMap<>();
            params.put("region", s);
            ApiClient.getInstance().post("/user/info", params, true, new RequestCallback2() {
                @Override
                public void Fail(String error) {
                    Logger.error(error);
                    DialogUtils.show(getApplicationContext(),"错误信息","设置所在地区失败");
                }

                @Override
                public void Success(String body) {
                    Logger.info(body);
                    final Response response = new Gson().fromJson(body, Response.class);
                    if(response.getHeader().getStatus() != 0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.show(getApplicationContext(),"错误信息",response.getHeader().getMsg());
                            }
                        });
                    }else {
                        AppConfig.put("USER_REGION",city,false);
                    }
                }
            });
        }
    } public void showAddressDialog(List<DataBean> data) {
        addressDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_address_first, null);
        ListView provinceList;
        addressText = (TextView) view.findViewById(R.id.tv_text);
        closeText = (TextView) view.findViewById(R.id.tvClose);
        okText = (TextView) view.findViewById(R.id.tvOk);
        okText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String cityString = addressText.getText().toString();
                getCity(cityString);
                cityText.getText().toString();
                // The joined name goes to getCity and into the "set_city" preference, which
                // onCreate reads back into imagePath.
                getSharedPreferences("set_city", MODE_PRIVATE).edit().putString("set_city", ""+cityText.getText().toString()).commit();
                addressDialog.dismiss();
            }
        });
        closeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addressDialog.dismiss();
            }
        });
        provinceList = (ListView) view.findViewById(R.id.lvAddressFirst);
        provinceAdapter = new ProvinceAdapter();
        provinceList.setAdapter(provinceAdapter);
        /**
         *点击省份，选择市区
         */
        secondList = (ListView) view.findViewById(R.id.lvAddressSecond);
        thirdList = (ListView) view.findViewById(R.id.lvAddressThird);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Leaves exactly one item marked, so the adapter colours only the tapped row.
                for ( int i=0;i<provinces.size();i++){
                    if(i == position){
                        provinces.get(i).setSelected(true);
                    }else{
                        provinces.get(i).setSelected(false);
                    }
                }
                provinceAdapter.notifyDataSetChanged();
                // Set before loadSecondAreas, which reads this field rather than taking a
                // parameter.
                provinceId = provinces.get(position).getAreaId();
                provinceName = provinces.get(position).getAreaName();
                // Tapping a province resets the text to its name alone. The earlier city and
                // district names stay in their fields until tapped again.
                addressText.setText(provinceName);
                loadSecondAreas();
                /**
                 * 市区城市选择
                 */
                secondList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        for ( int i=0;i<secondAreas.size();i++){
                            if(i == position){
                                secondAreas.get(i).setSelected(true);
                            }else{
                                secondAreas.get(i).setSelected(false);
                            }
                        }
                        secondAdapter.notifyDataSetChanged();
                        // Set before loadThirdAreas, which posts this id.
                        secondAreaId = secondAreas.get(position).getAreaId();
                        secondAreaName = secondAreas.get(position).getAreaName();
                        addressText.setText(provinceName+secondAreaName);
                        loadThirdAreas();
                        /**
                         * 区县选择
                         */
                        thirdList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                for ( int i=0;i<thirdAreas.size();i++){
                                    if(i == position){
                                        thirdAreas.get(i).setSelected(true);
                                    }else{
                                        thirdAreas.get(i).setSelected(false);
                                    }
                                }
                                ((BaseAdapter) thirdList.getAdapter()).notifyDataSetChanged();
                                thirdAreaName = thirdAreas.get(position).getAreaName();
                                thirdAreaId = thirdAreas.get(position).getAreaId();
                                addressText.setText(provinceName + secondAreaName + thirdAreaName);
                                addressText.toString();
                            }
                        });
                    }
                });
            }
        });
        ListView thirdListView = (ListView) view.findViewById(R.id.lvAddressThird);
        addressDialog.setContentView(view);
        Window window = addressDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        // With bottom gravity, y lifts the dialog 20 pixels above the bottom edge.
        params.y = 20;
        window.setAttributes(params);
        addressDialog.show();
        // Called after show, so the list fills in once the dialog is visible. A null or empty list
        // leaves the previous provinces in place.
        provinceAdapter.setData(data);
    }
    /**
     * Null until the first city load succeeds. SecondAdapter reads it directly.
     */
    private List<DataBean> secondAreas;
    private SecondAdapter secondAdapter;
    private String secondAreaId;
    private String secondAreaName;
    private String provinceName;
    private String thirdAreaId;
    private String thirdAreaName;
    private List<DataBean> thirdAreas;
    private ListView thirdList;

    //获取市
    public void loadSecondAreas(){
        Map<String,Object> params = new HashMap<>();
        params.put("cityId", provinceId);
        ApiClient.getInstance().post("/address/getAreas", params,true,new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
            }
            @Override
            public void Success(String body) {
                Logger.info(body);
                Address addressInfo = new Gson().fromJson(body,Address.class);
                final List<DataBean> areas = addressInfo.getData();
                if(areas == null){
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list and adapter are replaced together on the UI thread, so the
                        // ListView never sees the new list through the old adapter.
                        secondAreas = areas;
                        secondAdapter = new SecondAdapter();
                        secondList.setAdapter(secondAdapter);
                    }
                });
            }
        });
    }
    //获取县
    public void loadThirdAreas(){
        Map<String,Object> params = new HashMap<>();
        params.put("cityId", secondAreaId);
        ApiClient.getInstance().post("/address/getAreas", params,true,new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
            }
            @Override
            public void Success(String body) {
                Logger.info(body);
                Address addressInfo = new Gson().fromJson(body, Address.class);
                final List<DataBean> areas = addressInfo.getData();
                if(areas == null){
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        thirdAreas = areas;
                        thirdList.setAdapter(new ThirdAdapter());
                    }
                });
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Random rand = new Random();
        if (requestCode == 200 && resultCode == RESULT_OK) {
            // With request code 200, the returned "nickName" extra replaces the nickname field.
            String nickName = data.getStringExtra("nickName");
            nickNameEdit.setText(nickName);
        }
        if (requestCode == 1) {
            /**
             * 相机
             */
            if (data == null) {
                return;
            }
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap bitmap = extras.getParcelable("data");
                // The thumbnail is saved under a random name, and the saved Uri's string becomes
                // uploadPath.
                uploadPath = FileUploader.saveBitmap(bitmap, imageFolder, UUID.randomUUID().toString()).toString();
                avatarImage.setImageBitmap(bitmap);
            }
        } else if (requestCode == 2000) {
            /**
             * 相册
             */
            if (data == null) {
                return;
            }
            Uri source = data.getData();
            Uri saved = saveImage(source);
            // A failed save yields "", which stops before the upload step.
            uploadPath = saved == null ? "" : saved.toString();
            ContentResolver cr = this.getContentResolver();
            // The stream is opened again because saveImage closed the one it read. A failure here
            // only skips the preview.
            try (InputStream in = cr.openInputStream(source)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (avatarImage != null)
                    avatarImage.setImageBitmap(bitmap);
            } catch (IOException e1) {
            }
        }if (uploadPath.equals("")){
            return;
        }
        if(uploadPath.contains("file:"))
        {
            uploadPath=uploadPath.substring(7);
        }
        // Captured by the thread. Comparing it with uploadPath later shows whether a newer image
        // has replaced it.
        final String path = uploadPath;
        // 后台线程上传头像
        new Thread(new Runnable() {
            @Override
            public void run() {
                String accessToken= AppConfig.get("Authorization").toString();
                Log.e("图片路径",photoPath);
                // The name comes from photoPath, not from the image path. Without a "fileName="
                // match, the text after the last "=" is used. When there is no "=" at all,
                // lastIndexOf gives -1 and substring(0) keeps the whole string.
                String fileName = parseFileName(photoPath);
                if(fileName == null){
                    int index = photoPath.lastIndexOf("=");
                    fileName = photoPath.substring(index+1);
                }
                String responseToJson = uploadFile(fileName,"user", path, accessToken);
                // An empty reply means the upload failed. The thread stops silently and leaves
                // uploadPath set.
                if (responseToJson.equals(""))
                    return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread, where uploadPath is also written. Clearing only
                        // an unchanged value keeps a newer pick pending.
                        if (path.equals(uploadPath)) {
                            uploadPath = "";
                        }
                    }
                });
                UploadData response = new Gson().fromJson(responseToJson, UploadData.class);
                HeaderBean header = response.getHeader();
                if (header.getStatus() == 0) {
                    String fileId = String.valueOf(response.getData());
                    // The replace turns "fname" into "user". For example, fileId 42 gives
                    // "/upload/get?fodler=user&fileName=42", which the next upload parses back to
                    // "42".
                    String photoPath1 = "/upload/get?fodler=fname&fileName=".replace("fname", "user") + fileId;
                    photoPath = photoPath1;
                } else {
                    final String message = header.getMsg();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this,false);
        setContentView(R.layout.activity_group_team);
        activity = this;
        accountId=getSharedPreferences("im_accid", MODE_PRIVATE).getString("im_accid", "");
        sex=getSharedPreferences("sex", MODE_PRIVATE).getString("sex", "");
        // imagePath holds the "set_city" value that the address dialog saved.
        imagePath=getSharedPreferences("set_city", MODE_PRIVATE).getString("set_city", "");
        photoPath=getSharedPreferences("photoUrl", MODE_PRIVATE).getString("photoUrl", "");
        Log.e("登录之后保存的im_accid值:",accountId);
        sign=getSharedPreferences("sign", MODE_PRIVATE).getString("sign", "");
        titleWidget=(TitleWidget)findViewById(R.id.tilte);
        //城市选择器
        cityPicker = new me.leefeng.citypicker.CityPicker(this, GroupTeamActivity.this);
        initViews();
    }
    /**
     * Adapter for the province list, backed by provinces. It caches each row's TextView in the
     * view's tag.
     */
    private class ProvinceAdapter extends BaseAdapter {
        public void setData(List<DataBean> areas) {
            if (areas == null) {
                return;
            }
            // An empty response is ignored, so the earlier list stays visible.
            if (areas.size() <= 0) {
                return;
            }
            provinces.clear();
            provinces.addAll(areas);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return provinces.size();
        }

        @Override
        public Object getItem(int position) {
            return provinces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(GroupTeamActivity.this, R.layout.add_dialog_list_layout, null);
                // The holder goes into the shared field and into the row's tag. A recycled row
                // gets it back from the tag.
                holder = new ProvinceHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tvAddName);
                convertView.setTag(holder);
            } else {
                holder = (ProvinceHolder) convertView.getTag();
            }
            DataBean data = provinces.get(position);
            holder.nameText.setText(""+data.getAreaName());
            // The marked row uses the highlight colour, and every other row is black.
            holder.nameText.setTextColor(getResources().getColor(data.isSelected()? R.color.colorPrimaryDarkk: R.color.black));
            return convertView;
        }
    }
    /**
     * Caches the row's TextView so findViewById runs only once per inflated row.
     */
    private class ProvinceHolder {
        private TextView nameText;
    }

    /**
     * Reads secondAreas directly. It is only created after that list has been assigned, so the
     * list is not null here.
     */
    private class SecondAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return secondAreas.size();
        }

        @Override
        public Object getItem(int position) {
            return secondAreas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SecondHolder holder;
            if (convertView == null) {
                convertView = View.inflate(GroupTeamActivity.this, R.layout.add_dialog_list_layout, null);
                holder = new SecondHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tvAddName);
                convertView.setTag(holder);
            } else {
                holder = (SecondHolder) convertView.getTag();
            }
            DataBean data = secondAreas.get(position);
            holder.nameText.setText("" + data.getAreaName());
            holder.nameText.setTextColor(getResources().getColor(data.isSelected()?R.color.colorPrimaryDarkk:R.color.black));
            return convertView;
        }
    }
    private class SecondHolder {
        private TextView nameText;
    }

    /**
     * Reads thirdAreas directly. Like SecondAdapter, it is created only after its list has been
     * assigned.
     */
    private class ThirdAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return thirdAreas.size();
        }

        @Override
        public Object getItem(int position) {
            return thirdAreas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThirdHolder holder;
            if (convertView == null) {
                convertView = View.inflate(GroupTeamActivity.this, R.layout.add_dialog_list_layout, null);
                holder = new ThirdHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tvAddName);
                convertView.setTag(holder);
            } else {
                holder = (ThirdHolder) convertView.getTag();
            }
            DataBean data = thirdAreas.get(position);
            holder.nameText.setText("" + data.getAreaName());
            holder.nameText.setTextColor(getResources().getColor(data.isSelected()?R.color.colorPrimaryDarkk:R.color.black));
            return convertView;
        }
    }

    /**
     * Caches the district row's TextView, the same way the other holders do.
     */
    private class ThirdHolder {
        private TextView nameText;
    }
}
