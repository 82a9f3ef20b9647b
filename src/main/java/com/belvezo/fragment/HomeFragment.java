/*
 * Builds the screen for creating a location-tagged red envelope. The user enters an amount, a
 * count, a link, a description and an optional square-cropped picture, and the screen checks these
 * against limits fetched from the server before posting them to "/sendredenvelope/lbs" and opening
 * PayActivity with the returned ids. Several fields are filled asynchronously and read later.
 * loadSettings fills the limits, loadGroups fills groups for GroupAdapter, and the upload thread
 * fills uploadedPicId, which submitRedEnvelope sends and then clears. bindInputViews re-reads the
 * text inputs into fields before every send, and the visibility of paired buttons acts as the
 * on/off state of each switch.
 */
package com.belvezo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.belvezo.MainActivity;
import com.belvezo.R;
import com.belvezo.activity.PayActivity;
import com.belvezo.activity.XCDropDownListView;
import com.belvezo.base.OldBaseFragment;
import com.belvezo.bean.HeaderBean;
import com.belvezo.bean.HtaData;
import com.belvezo.bean.SetModel;
import com.belvezo.bean.UploadData;
import com.belvezo.bean.im.IMGroupDto;
import com.belvezo.bean.redenvelope.Setting;
import com.belvezo.utils.AmountChecker;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.FileUploader;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends OldBaseFragment {

    private PopupWindow   popupWindow;
    private RelativeLayout outLayout;
    private EditText moneyEdit;
    private EditText numberEdit;
    private EditText urlEdit;
    private EditText descriptionEdit;
    private ImageView titleBackImage;
    private  TextView moneyText;
    /**
     * Snapshots of the input boxes. bindInputViews refreshes them, and submitRedEnvelope sends
     * them as typed, so they are only current right after a send or check tap.
     */
    private String amount;
    private String number;
    private String description;
    private String linkUrl;
    private ImageView commerImage;
    /**
     * Only read and trimmed in onActivityResult; it starts as "", so the non-crop branch returns
     * early unless something else sets it.
     */
    private String imagePath = "";
    private String appToken;
    /**
     * Gains one relative download URL per successful upload and is never cleared here.
     */
    private List<String> imageUrls = new ArrayList<>();
    private Button sendButton;
    private Button checkButton;
    private SetModel setModel;
    private Button openButton;
    private Button upButton;
    private View rootView;
    private RelativeLayout openLayout;
    private TextView  groupNameText;

    private List<IMGroupDto.Data> groups;

    private String redEnvelopeId;
    private String orderId;
    private Button openButton1;

    private Button openButton2;

    /**
     * Id of the last uploaded picture, sent as "pic1"; "" means no picture. It is written on the
     * upload thread and reset to "" after every submit attempt, whether it succeeds or fails.
     */
    private String uploadedPicId = "";

    private Button upButton1;

    private Button upButton2;

    private TextView removeText;

    private ImageView commerErrImage;

    /**
     * Limits from loadSettings. Until that response arrives they keep their defaults: 0 for the
     * ints and null for the BigDecimals.
     */
    private int minNumberLimit;
    private int maxNumberLimit;
    private BigDecimal amountLimit;
    private BigDecimal avgAmountLimit;
    private int descriptionLength;

    private ListView listView;

    /**
     * Set when a row in the group list is tapped; while null, submitRedEnvelope falls back to the
     * group id stored in SharedPreferences.
     */
    private String selectedGroupId;
    private RelativeLayout upLayoutTitle;
    private RelativeLayout upLayout;
    /**
     * Location values copied from the fragment arguments in bindViews and sent unchanged with the
     * envelope.
     */
    private String lng;
    private String lat;
    private String city;
    private String location;
    private RelativeLayout qunLayout;
    private RelativeLayout qiangLayout;
    private RelativeLayout zhiLayout;
    private TextView viewQunText;
    private TextView viewQingText;
    private TextView viewZhiText;
    private ImageView downImage;
    private ImageView upImage;
    private String groupUseGrab;
    private String grabIntervalDay;
    XCDropDownListView dropDownListView;
    private String parentData;
    private String groupUseGrabArg;
    private String grabIntervalDayArg;
    private Boolean flag = false;
    private ImageView popwImage;
    private String sendType = "suggest";
    /**
     * Kept so bindInputViews can remove the previous watcher before adding a new one.
     * bindInputViews runs on every send or check tap, so without this the watchers would pile up
     * on moneyEdit.
     */
    private TextWatcher moneyWatcher;

    /**
     * Filled once, while the fragment object is being constructed, by a blocking query to the NIM
     * team service.
     */
    List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();


    /**
     * Blocking upload of a local file under the given folder. It returns the raw response body,
     * which uploadPickedImage treats as failure when it is "", so call it only off the UI thread.
     */
    private String uploadFile(final String folder,  final String fileLocalPath,final String token) {
        return FileUploader.upload("/upload/post?fodler=" + folder, fileLocalPath, "file", token);
    }
    /**
     * Shows the camera/gallery/cancel sheet and dims the window to half alpha, and the dismiss
     * listener restores it to 1. Camera and photo taps restore brightness right away. If a
     * permission has to be requested, the sheet stays open; otherwise takePhoto or openGallery
     * dismisses it.
     */
    private void showPhotoPopup() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popupdow_mine,null,false);
        popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setOutsideTouchable(true);
        //关闭时恢复屏幕亮度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(activity,1f);

            }
        });
        // rootView is the anchor for showAtLocation, so this must run after onCreateView has
        // inflated it.
        View parent = rootView;
//      设置屏幕变暗
        setWindowAlpha(activity,0.5f);
//      显示在什么控件上面（popupWindow出现的位置）,这里是在底部出现。
        popupWindow.showAtLocation(parent, Gravity.BOTTOM,0,0);
//      控件的单击事件
        Button buttonCamera = (Button)contentView.findViewById(R.id.item_popupwindows_camera);
        Button buttonPhoto = (Button)contentView.findViewById(R.id.item_popupwindows_Photo);
        Button buttonCancel = (Button)contentView.findViewById(R.id.item_popupwindows_cancel);
       // 相机按钮设置监听器
        buttonCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                checkCameraPermission();
                // 恢复屏幕亮度
                setWindowAlpha(activity, 1f);
            }
        });

        // 照片按钮设置监听器
        buttonPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                checkGalleryPermission();
                // 恢复屏幕亮度
                setWindowAlpha(activity, 1f);
            }
        });
        // 取消按钮设置监听
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popupWindow.dismiss();
                // 恢复屏幕亮度
                setWindowAlpha(activity, 1f) ;
            }
        });
    }

    /**
     * Runtime permissions exist from API 23, hence "> 22". Only CAMERA is checked, but all three
     * permissions are requested with code 100, and no photo is taken in that branch; on older APIs
     * or with CAMERA granted, the camera opens at once.
     */
    private void checkCameraPermission() {

        if ( Build.VERSION.SDK_INT > 22&& ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)  != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 100);
        } else
            takePhoto();
    }

    /**
     * The camera app writes into a fixed cache file through a FileProvider Uri, so each shot
     * overwrites the previous one. The authority string must match a provider declared by the app,
     * or getUriForFile throws IllegalArgumentException. Request code 1 is matched in
     * onActivityResult, which rebuilds the same Uri because the capture result carries no data.
     */
    private void takePhoto() {
        File photo = new File(activity.getCacheDir() + "/qungougou_shot.jpg");
        Uri photoUri = FileProvider.getUriForFile(activity, "com.belvezo.fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
        startActivityForResult(intent, 1);
        popupWindow.dismiss();
    }
    /**
     *读取本地相册
     **/
    private void checkGalleryPermission() {

        // Same gate as the camera check, but keyed on READ_EXTERNAL_STORAGE and using request code
        // 200.
        if (Build.VERSION.SDK_INT > 22&& ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 200);
        } else {
            openGallery();
        }
    }

    /**
     * Request code 300 is handled in onActivityResult, which reads the picked image's Uri from
     * data.getData().
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");// 开启Pictures画面Type设定为image
        startActivityForResult(intent, 300); // 打开相册
        popupWindow.dismiss();


    }

    /**
     * Runs once from onCreateView and again at the start of each send or check tap. It re-finds
     * the input views, copies their text into the string fields, and re-reads the two switch
     * arguments. The watcher writes into moneyText, which bindViews assigns, so onCreateView calls
     * bindViews first.
     */
    public void bindInputViews() {
        titleBackImage = (ImageView) rootView.findViewById(R.id.title_back);
        outLayout = (RelativeLayout) rootView.findViewById(R.id.rl_out);
        moneyEdit = (EditText) rootView.findViewById(R.id.et_money);
        amount = moneyEdit.getText().toString();
        Log.e("输入红包的金额为：",amount);
        numberEdit = (EditText) rootView.findViewById(R.id.et_nober);
        number = numberEdit.getText().toString();
        Log.e("输入红包个数为：",number);

        urlEdit = (EditText) rootView.findViewById(R.id.et_url);
        linkUrl = urlEdit.getText().toString();
        Log.e("输入图片链接地址：",linkUrl);
        descriptionEdit = (EditText) rootView.findViewById(R.id.et_shart);
        description = descriptionEdit.getText().toString();
        Log.e("红包描述：",description);
        // Unlike the block in bindViews, getArguments() is not null-checked here.
        Bundle lbsBundle =  getArguments();
        groupUseGrabArg = lbsBundle.getString("isGroupUseGrab");
        grabIntervalDayArg = lbsBundle.getString("grabIntervalDay");
        Log.e("从上个界面传递的值bundle：", "" + lbsBundle);

        if (moneyWatcher != null) {
            moneyEdit.removeTextChangedListener(moneyWatcher);
        }
        moneyWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // Mirrors the typed amount with two decimals. "" or spaces become "0" and show "0.00",
            // and "12.5" shows "12.50". Input that BigDecimal cannot parse, such as ".", throws,
            // is caught, and leaves the old text in place.
            public void afterTextChanged(Editable s) {
                String temp=s.toString();
                temp= "".equals(temp.trim())?"0":temp;
                try {
                    moneyText.setText(new DecimalFormat("0.00").format(new BigDecimal(temp)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        moneyEdit.addTextChangedListener(moneyWatcher);




        // Registering even an empty listener makes the layout clickable, so taps on it are
        // consumed here rather than passing to views behind it.
        outLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // Starts MainActivity and then pops the current back-stack entry. onResume gives the
        // hardware back key the same behaviour.
        titleBackImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
                getActivity().onBackPressed();
            }
        });


    }


    /**
     * Alpha 0.5f dims the window and 1f restores it. The change only takes effect once
     * setAttributes is called with the modified params.
     */
    public void setWindowAlpha(Activity context, float f) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = f;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }



    /**
     * Crops to a 1:1 square of at most 800×800 into a fixed cache file. Because UCrop is started
     * with the Activity, the crop result is delivered to the hosting activity's onActivityResult
     * rather than to this fragment's.
     */
    public void startCrop(Uri uri) {
        UCrop.of(uri, Uri.fromFile(new File(activity.getCacheDir() + "/qungougou_cut.jpg")))
                .withAspectRatio(1, 1)
                .withMaxResultSize(800, 800)
                .start(activity);
    }


    /**
     * Finds the views, wires every click handler, and copies the location and switch values from
     * the arguments. It has to run before bindInputViews and submitRedEnvelope, which read views
     * assigned here.
     */
    public void bindViews() {
        // 取消选中的图片
        removeText = (TextView) rootView.findViewById(R.id.tv_quchu);
        commerErrImage = (ImageView) rootView.findViewById(R.id.iv_commerr);
        downImage = (ImageView) rootView.findViewById(R.id.im_xia);
        upImage = (ImageView) rootView.findViewById(R.id.im_shang);
        moneyText = (TextView) rootView.findViewById(R.id.tv_money);
        listView = (ListView) rootView.findViewById(R.id.lv_list);
        groupNameText = (TextView) rootView.findViewById(R.id.et_text);
        dropDownListView = (XCDropDownListView) rootView.findViewById(R.id.drop_down_list_view);
        popwImage = (ImageView) rootView.findViewById(R.id.im_popw);

        // Clears only the preview and shows the placeholder again; uploadedPicId is left as it
        // was.
        removeText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                commerImage.setImageBitmap(null);
                commerErrImage.setVisibility(View.VISIBLE);
                removeText.setVisibility(View.GONE);
            }
        });

        // 显示群列表
        groupNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.VISIBLE);
            }
        });
        // isGroupUseGrab 开关
        upButton = (Button) rootView.findViewById(R.id.bt_up);
        upButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openButton.setVisibility(View.VISIBLE);
                upButton.setVisibility(View.GONE);
            }
        });

        // grabIntervalDay 开关
        upButton1 = (Button) rootView.findViewById(R.id.bt_up1);
        upButton1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                upButton1.setVisibility(View.GONE);
                openButton1.setVisibility(View.VISIBLE);
            }
        });

        // 下拉列表开关
        upButton2 = (Button) rootView.findViewById(R.id.bt_up2);
        upButton2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                upButton2.setVisibility(View.GONE);
                groupNameText.setVisibility(View.GONE);
                popwImage.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                dropDownListView.setVisibility(View.GONE);
                openButton2.setVisibility(View.VISIBLE);
            }
        });



        // isGroupUseGrab 开关
        openButton = (Button) rootView.findViewById(R.id.bt_open);
        openButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openButton.setVisibility(View.GONE);
                upButton.setVisibility(View.VISIBLE);
            }
        });

        // grabIntervalDay 开关
        openButton1 = (Button) rootView.findViewById(R.id.bt_open1);
        openButton1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openButton1.setVisibility(View.GONE);
                upButton1.setVisibility(View.VISIBLE);
            }
        });


        // 下拉列表开关
        openButton2 = (Button) rootView.findViewById(R.id.bt_open2);
        openButton2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openButton2.setVisibility(View.GONE);
                upButton2.setVisibility(View.VISIBLE);
                groupNameText.setVisibility(View.GONE);
                popwImage.setVisibility(View.GONE);
                dropDownListView.setVisibility(View.VISIBLE);
            }
        });




        commerImage = (ImageView) rootView.findViewById(R.id.iv_commer);
        commerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出框
                showPhotoPopup();
            }
        });


        openLayout = (RelativeLayout) rootView.findViewById(R.id.rl_layout_open);
        sendButton = (Button) rootView.findViewById(R.id.bt_layout);
        // 发送红包按钮

        sendButton.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                bindInputViews();
                if (amount.equals("")) {
                    Toast.makeText(activity, "请输入红包金额!!!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (number.length() == 0) {
                    Toast.makeText(activity, "输入框内容不能为空!!!", Toast.LENGTH_SHORT).show();
                } else {
                    int number2 = Integer.valueOf(number);
                    double money = Double.parseDouble(amount);
                    // BigDecimal.valueOf goes through Double.toString, so "10" becomes 10.0 with
                    // scale 1.
                    BigDecimal money2 = BigDecimal.valueOf(money);


                    if (AmountChecker.checkNumberRange(number2,minNumberLimit, maxNumberLimit,activity)) {
                        return;
                    }
                    if (AmountChecker.checkAmount(money2,amountLimit,activity)) {
                        return;
                    }
                    if (AmountChecker.checkAverageAmount(money2,number2,avgAmountLimit,activity)) {
                        return;
                    }

                    submitRedEnvelope();
                }
            }
        });
        // 校验红包个数后发送红包
        checkButton = (Button) rootView.findViewById(R.id.bt_laout);
        // This path checks only the lower bound on the count. With minNumberLimit 3, a count of 2
        // shows the warning and 3 submits; the amount and the upper limits are not checked.
        checkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bindInputViews();
                if (number.length() == 0) {
                    Toast.makeText(activity, "输入框内容不能为空!!!", Toast.LENGTH_SHORT).show();
                } else {
                    // 校验红包个数
                    int number2 = Integer.valueOf(number);
                    if (number2>=minNumberLimit) {

                        submitRedEnvelope();
                    } else {
                        Toast.makeText(activity, "红包个数不能少于"+minNumberLimit+"个", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        {
            // Arguments are optional here: when absent, the location and switch fields stay null.
            Bundle lbsBundle =  getArguments();

            if (lbsBundle!=null) {
                lng = lbsBundle.getString("lng");
                lat = lbsBundle.getString("lat");
                city= lbsBundle.getString("city");
                location = lbsBundle.getString("location");
                groupUseGrab = lbsBundle.getString("isGroupUseGrab");
                grabIntervalDay = lbsBundle.getString("grabIntervalDay");
            }
        }

        //显示按钮
        upLayout = (RelativeLayout) rootView.findViewById(R.id.rl_layout_up);
        upLayoutTitle = (RelativeLayout) rootView.findViewById(R.id.tv_up);

        upLayout = (RelativeLayout) rootView.findViewById(R.id.rl_layout_up);
        qunLayout = (RelativeLayout) rootView.findViewById(R.id.rl_qun);
        qiangLayout = (RelativeLayout) rootView.findViewById(R.id.rl_qiang);
        zhiLayout = (RelativeLayout) rootView.findViewById(R.id.rl_zhi);
        viewQunText = (TextView) rootView.findViewById(R.id.tv_view_qun);
        viewQingText = (TextView) rootView.findViewById(R.id.tv_view_qing);
        viewZhiText = (TextView) rootView.findViewById(R.id.tv_view_zhi);


        // isUpTitle lives in this listener instance and starts false, matching onCreateView hiding
        // upLayout. Odd taps expand the advanced section, hide openLayout and show checkButton;
        // even taps reverse this. Both branches set a fresh GroupAdapter so the list shows
        // whatever loadGroups has stored by then.
        upLayoutTitle.setOnClickListener(new OnClickListener() {
            boolean isUpTitle = false;
            @Override
            public void onClick(View v) {

                if (!isUpTitle){
                    isUpTitle = true;
                    upLayout.setVisibility(View.VISIBLE);
                    qunLayout.setVisibility(View.VISIBLE);
                    viewQunText.setVisibility(View.VISIBLE);
                    viewQingText.setVisibility(View.VISIBLE);
                    viewZhiText.setVisibility(View.VISIBLE);
                    qiangLayout.setVisibility(View.VISIBLE);
                    zhiLayout.setVisibility(View.VISIBLE);

                    openLayout.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    downImage.setVisibility(View.GONE);
                    upImage.setVisibility(View.VISIBLE);
                    listView.setAdapter(new GroupAdapter());

                }else {
                    isUpTitle=false;
                    upLayout.setVisibility(View.GONE);
                    qunLayout.setVisibility(View.GONE);
                    qiangLayout.setVisibility(View.GONE);
                    zhiLayout.setVisibility(View.GONE);
                    viewQunText.setVisibility(View.GONE);
                    viewQingText.setVisibility(View.GONE);
                    viewZhiText.setVisibility(View.GONE);

                    openLayout.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.GONE);
                    downImage.setVisibility(View.VISIBLE);
                    upImage.setVisibility(View.GONE);
                    listView.setAdapter(new GroupAdapter());
                }
            }
        });








    }




    /**
     * Decodes the image on the calling thread for the preview, then uploads on a new thread.
     * uri.getPath() is passed as the local file path, so this expects a file Uri such as the crop
     * output. If openInputStream throws, including FileNotFoundException, no preview is set and
     * nothing is uploaded.
     */
    public void uploadPickedImage(final Uri uri) {
        {
            try {
                InputStream inputStream = getActivity()
                        .getContentResolver().openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                commerImage.setImageBitmap(bitmap);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String fileName = uri.getPath();
                        String redEnvelope = "redenvelope";
                        String token=   com.belvezo.AppConfig.get("Authorization").toString();
                        // Blocking network call; this is why the upload runs on its own thread.
                        String strData = uploadFile(redEnvelope, fileName, token);
                        if (strData.equals("")) {
                            return;
                        }

                        Gson gson = new Gson();
                        UploadData objData = gson.fromJson(strData, UploadData.class);
                        HeaderBean header = objData.getHeader();
                        if (header.getStatus() == 0) {
                            String dataId = String.valueOf(objData.getData());
                            // The folder placeholder is replaced, and then the id is appended; for
                            // example, id 42 gives "/upload/get?fodler=redenvelope&fileName=42".
                            String imgurl = "/upload/get?fodler=fname&fileName="
                                    .replace("fname", "redenvelope") + dataId;
                            imageUrls.add(imgurl);
                            uploadedPicId = dataId;
                            System.out.print("\nimgurl:" + imgurl.toString());
                            Log.e("上传获取返回图片\nimgurl:", imgurl.toString());
                        } else {
                            final String msg = header.getMsg();
                            // Dialogs must be shown on the UI thread, so the error message is
                            // posted there from the upload thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.showDialog(activity, "提示", msg);
                                }
                            });
                        }
                    }
                }).start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches the send limits with no request body. On a non-zero status it shows a toast, and on
     * transport failure it only logs; either way the limits keep their defaults. Called from
     * onCreate so the limits are usually present before the first tap.
     */
    public void loadSettings() {
        HashMap<String,String> hashMap = new HashMap<>();

        ApiClient.getInstance().post("/sendredenvelope/setting", null, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
            }

            @Override
            public void Success(String result) {
                Logger.info(result);
                Setting setting = JsonUtils.fromJson(result, Setting.class);

                if (setting.getHeader().getStatus() == 0) {
                    Setting.DataBean dataBean = setting.getData();

                    maxNumberLimit = dataBean.getMaxNumberLimit();
                    minNumberLimit = dataBean.getMinNumberLimit();
                    amountLimit = dataBean.getAmountLimit();
                    avgAmountLimit = dataBean.getAvgAmountLimit();
                    descriptionLength = dataBean.getDescriptionLength();
                } else {
                    Toast.makeText(getActivity(), "网络请求失败，请刷新重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Collects the snapshot fields, the picture id, the chosen group and the switch states into
     * the request for "/sendredenvelope/lbs". On status 0 it opens PayActivity with the returned
     * envelope id and order id; otherwise the server's message is shown in a dialog. The amount
     * and count are sent as the strings typed, without reformatting.
     */
    public void submitRedEnvelope( ) {

        SharedPreferences sp = activity.getSharedPreferences("groupId", Context.MODE_PRIVATE);
        // Group precedence: a row tapped in this screen wins; otherwise the "groupId" key from the
        // "groupId" preferences file is used, defaulting to "".
        String groupId = selectedGroupId != null ? selectedGroupId : sp.getString("groupId", "");


        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("amount", amount);
        params.put("number", number);
        params.put("lng", lng);
        params.put("lat", lat);
        params.put("city", city);
        params.put("location", location);
        params.put("linkUrl", linkUrl);
        params.put("pic1", uploadedPicId);
        params.put("shortDescribe", description);
        params.put("groupId", groupId);


        params.put("payMode", "0");
        // The switch state is read from which button of the pair is visible; see the comments in
        // bindViews.
        params.put("isGroupUseGrab", upButton.getVisibility()==View.VISIBLE?false:true);
        int type = 0;
        if (openButton1.getVisibility()==View.VISIBLE) {
            type = 1;
        } else {
            type=0;
        }

        params.put("grabIntervalDay", type);

        Map<String, String>  rootMap = new HashMap<>();

        String string = new Gson().toJson(rootMap);

        Log.e("Json串",string);


        // Both callbacks clear uploadedPicId, so the next envelope does not reuse this picture
        // unless a new upload sets it. The failure callback only logs.
        ApiClient.getInstance().post("/sendredenvelope/lbs", params, true,
                new RequestCallback2() {
                    @Override
                    public void Fail(String error) {
                        Logger.error(error);
                        uploadedPicId = "";
                    }

                    @Override
                    public void Success(String result) {
                        Logger.info(result);
                        uploadedPicId = "";
                        Gson gson = new Gson();
                        HtaData objData = gson.fromJson(result, HtaData.class);
                        HtaData.HeaderBean header = objData.getHeader();

                        if (header.getStatus() == 0) {
                            Log.e("开关设置:", "" + params);
                            int status = header.getStatus();
                            String msg = header.getMsg();
                            HtaData.DataBean dataBean = objData.getData();
                            String appOrderId = dataBean.getOrderId();
                            redEnvelopeId = dataBean.getId();
                            orderId = dataBean.getOrderId();

                            // 跳入支付页面
                            Intent intent = new Intent(activity, PayActivity.class);
                            Bundle bundle1 = new Bundle();

                            bundle1.putString("id", redEnvelopeId);
                            bundle1.putString("orderId", orderId);
                            bundle1.putInt("type", 1);
                            bundle1.putString("money", amount);

                            intent.putExtra("order", bundle1);
                            getActivity().startActivityForResult(intent, 400);


                        } else {
                            // 发送失败
                            DialogUtils.showDialog(activity, "提示", header.getMsg());
                        }


                    }
                });

    }

    /**
     * Stores the groups created by the user in the groups field on success; GroupAdapter reads
     * that field lazily, so a later adapter reset shows them. On failure it shows the generic
     * system error dialog.
     */
    public void loadGroups() {
        ApiClient.getInstance().post("/im/group/getCreateGroups", null, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {

                Logger.error(error);
                DialogUtils.showDialog(getActivity(), "提示", getResources().getString(R.string.system_error));
            }

            @Override
            public void Success(String result) {
                Logger.info(result);
                IMGroupDto dto = JsonUtils.fromJson(result, IMGroupDto.class);

                if (dto.getHeader().getStatus() == 0) {
                    groups = dto.getData();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 拍照选择
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) return;
            Uri photoUri;
            File photo = new File(activity.getCacheDir() + "/qungougou_shot.jpg");
            photoUri = FileProvider.getUriForFile(activity, "com.belvezo.fileprovider", photo);
            startCrop(photoUri);
         } else{
            if (requestCode == 300) {
             // A cancelled gallery pick returns null data, so this stops before getData() is
             // called.
             if (data == null) {
                 return;
             }
             Uri uri = data.getData();
             startCrop(uri);
         } else {
                if (imagePath.equals(""))
                    return;

                if (imagePath.contains("file:"))
                    imagePath = imagePath.substring(7);
                return;
            }
         }
        if (imagePath.contains("file:"))
            imagePath = imagePath.substring(7);

    }

    /**
     * Caches the name TextView of a recycled row so getView avoids calling findViewById again.
     */
    static class ViewHolder {
        public TextView nameText;
    }


    /**
     * Reads the fragment's groups field on every call rather than copying it. getCount returns 0
     * while groups is null, so getItem and getView are not asked for rows before loadGroups
     * succeeds.
     */
    class GroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_list, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById((R.id.tv_local_name));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText("" + groups.get(position).getName());
            // The listener is replaced on every bind, so a recycled row captures its current
            // position. A tap stores the group id for submitRedEnvelope, shows the group's name
            // and closes the list.
            holder.nameText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedGroupId = groups.get(position).getGroupId();
                    String groupName = groups.get(position).getName();
                    groupNameText.setText("" + groupName);
                    listView.setVisibility(View.GONE);
                }
            });

            return convertView;
        }

    }

    /**
     * The host must be MainActivity; any other context throws ClassCastException at this cast.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MainActivity mainActivity = (MainActivity) context;
        parentData = mainActivity.getParentData();


    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadSettings();

    }


    /**
     * Order matters: activity and rootView are set first, bindViews wires views and listeners, and
     * then bindInputViews can rely on moneyText. upLayout starts hidden to agree with the title
     * toggle's initial false state. The token is logged only as present or absent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_home_layout, container, false);
        bindViews();
        loadGroups();
        bindInputViews();
        appToken = activity.getSharedPreferences("app_token", activity.MODE_PRIVATE).getString
                ("app_token", "");
        Log.e("登录之后保存的app_token值:", appToken.isEmpty() ? "" : "***");
        setModel=new SetModel();

        upLayout.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Each time the fragment becomes visible again, it clears the amount, count and picture
     * preview. Clearing the amount also resets the mirrored total to "0.00" through the watcher.
     * The link and description are left as they were.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);


        if (!hidden) {
            // 重新显示时清空输入和图片
            moneyEdit.setText("");
            numberEdit.setText("");
            commerImage.setImageBitmap(null);
            commerErrImage.setVisibility(View.VISIBLE);
            removeText.setVisibility(View.GONE);
        }

    }

    /**
     * The root view must be focusable and focused to receive key events. Only ACTION_DOWN is
     * handled so one back press acts once, and returning true consumes it so the default back
     * handling does not run as well.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 返回键重写
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_DOWN){
                    if( keyCode == KeyEvent.KEYCODE_BACK ){
                        Intent intent = new Intent(activity, MainActivity.class);
                        startActivity(intent);
                        getActivity().onBackPressed();
                        return true;
                    }
                }
                return false;
            }
        });

    }

    }
