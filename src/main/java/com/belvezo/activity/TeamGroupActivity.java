/*
 * Builds the screen for creating a group. It collects a name, an intro, an avatar, album images
 * and a visibility range, then posts them to "/im/group/create". Each image pick first records its
 * target through onPick and then opens ImageHelper's pick dialog. onActivityResult sends camera
 * (10000) and gallery (11000) results to one crop call. The crop result either uploads the avatar
 * or opens a popup that uploads an album image with a link. visibleRange and region are shared
 * between the visibility controls and the submit request, and updateVisibleRange repaints the
 * controls from visibleRange.
 */
package com.belvezo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.net.service.model.Response;
import com.belvezo.bean.im.GroupImg;
import com.belvezo.im.album.GroupAlbumAdapter;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.ImageHelper;
import com.belvezo.utils.LoadingDialog;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.widget.AddressDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

public class TeamGroupActivity extends BaseActivity implements GroupAlbumAdapter.OnPickListener {
    private RelativeLayout backButton;

    private RelativeLayout returnButtonLayout;
    private Toolbar toolbar;
    private EditText teamNameInput;
    private EditText introInput;
    private ImageView photoView;
    private Button submitButton;
    private PopupWindow albumPopup;
    private EditText albumUrlInput;
    private ImageView popupPhotoView;

    private Button confirmButton;
    private Button cancelButton;
    private GroupAlbumAdapter imageAdapter;
    /**
     * Set by onPick just before a pick dialog opens; all three result branches in onActivityResult
     * switch on it to decide where the image goes.
     */
    private GroupAlbumAdapter.PickType pickTarget;
    /**
     * Display URL of the last uploaded avatar; it is written on upload success but not read in
     * this class.
     */
    private String photoPreviewUrl;
    /**
     * Filename returned by the avatar upload; null until one succeeds. It is sent as "photoUrl" on
     * submit and passed back into the next avatar upload.
     */
    private String photoKey;
    private String albumTargetUrl;
    /**
     * Latest album crop result, read when the popup's confirm button is clicked. If the image is
     * re-picked before confirming, the newer crop is the one uploaded.
     */
    private Uri albumCroppedUri;
    private GridView albumGrid;
    private CheckBox visibleCheckBox;
    private PromptDialog promptDialog;
    private LinearLayout visibilityPanel;
    private ConstraintLayout visibilityButton;
    private TextView currentRegionText;
    private TextView oneKmText;
    private TextView fiveKmText;
    private TextView regionLabelText;
    private ImageView pinIcon;
    private ImageView grayPinIcon;
    private TextView regionText;
    private ConstraintLayout regionLayout;
    private ConstraintLayout fiveKmLayout;
    private ConstraintLayout oneKmLayout;
    /**
     * Area names joined by spaces, or the nationwide label; null until the address dialog is
     * confirmed, and sent as is.
     */
    private String region;
    private LoadingDialog loadingDialog;
    private ConstraintLayout visibilityContainer;
    private ScrollView scrollView;
    private View dividerView;
    /**
     * Starts at the one-kilometre value; in this class the custom choice only ever sets 1.
     */
    private int visibleRange = 1000; /* 1000:一公里可见，5000:五公里可见 1-4:自定义地区可见 */

    private void setHintColor(TextView text) {
        text.setTextColor(getResources().getColor(R.color.textColorHint));
    }

    private void setAccentColor(TextView text) {
        text.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Greys all four labels and shows the grey pin, then highlights only the selection. The 1000
     * and 5000 cases also hide the panel and write the summary text. Cases 1-4 leave the summary
     * alone until the address dialog confirms. Any other value leaves everything grey.
     */
    private void updateVisibleRange() {
        setHintColor(oneKmText);
        setHintColor(fiveKmText);
        setHintColor(regionLabelText);
        setHintColor(regionText);

        pinIcon.setVisibility(View.GONE);
        grayPinIcon.setVisibility(View.VISIBLE);

        switch (visibleRange) {
            case 1:
            case 2:
            case 3:
            case 4:
                setAccentColor(regionLabelText);
                setAccentColor(regionText);
                pinIcon.setVisibility(View.VISIBLE);
                grayPinIcon.setVisibility(View.GONE);
                break;
            case 1000:
                visibilityPanel.setVisibility(View.GONE);
                setAccentColor(oneKmText);
                currentRegionText.setText("周围一公里可见");
                break;
            case 5000:
                visibilityPanel.setVisibility(View.GONE);
                setAccentColor(fiveKmText);
                currentRegionText.setText("周围五公里可见");
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_info;
    }

    /**
     * Dims or restores the whole activity window; it is set to 0.5 while the album popup shows and
     * back to 1 when the popup is dismissed.
     */
    public void setWindowAlpha(float a) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = a;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Only records the target; onActivityResult reads it later, so this must run before the pick
     * dialog is shown.
     */
    @Override
    public void onPick(GroupAlbumAdapter.PickType target) {
        pickTarget = target;
    }

    @Override
    protected void initData() {

    }

    /**
     * Several listeners use views that are looked up further down, such as currentRegionText and
     * the km labels. This works because those listeners only fire on clicks, after initView has
     * finished.
     */
    @Override
    protected void initView() {

        loadingDialog = new LoadingDialog(this, R.style.CustomDialog);

        backButton = (RelativeLayout) findViewById(R.id.rl_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        teamNameInput = (EditText) findViewById(R.id.gl_team_member);
        returnButtonLayout = (RelativeLayout) findViewById(R.id.rl_layout_return);
        returnButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        introInput = (EditText) findViewById(R.id.gl_team_memberr);
        visibilityContainer = (ConstraintLayout) findViewById(R.id.con_out);
        scrollView = (ScrollView) findViewById(R.id.sc_view);
        dividerView = (View) findViewById(R.id.iv_view);
        visibleCheckBox = (CheckBox) findViewById(R.id.cb_team_rp_show);
        // Checking always resets the range to one kilometre, but keeps region. Unchecking only
        // hides the controls, so submit still sends the last visibleRange.
        visibleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    visibilityContainer.setVisibility(View.VISIBLE);
                    visibilityButton.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    visibleRange = 1000;
                    updateVisibleRange();
                } else {
                    visibilityContainer.setVisibility(View.GONE);
                    visibilityButton.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                }
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        photoView = (ImageView) findViewById(R.id.iv_photo);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPick(GroupAlbumAdapter.PickType.HEAD);
                ImageHelper.showPickDialog(TeamGroupActivity.this);
            }
        });
        visibilityPanel = (LinearLayout) findViewById(R.id.panel_qun_ke_jian_xing);
        visibilityButton = (ConstraintLayout) findViewById(R.id.button_qun_ke_jian_xing);
        // Opens a sheet offering cancel, custom region, five km and one km.
        visibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PromptButton cancelItem = new PromptButton("取消", null);
                cancelItem.setTextColor(Color.parseColor("#47DACA"));

                promptDialog.showAlertSheet("群可见性设置", true,
                        cancelItem,
                        new PromptButton("自定义", new PromptButtonListener() {
                            @Override
                            public void onClick(PromptButton button) {
                                // The range and its highlight switch to custom before the dialog
                                // opens. Cancelling the dialog therefore leaves visibleRange at 1,
                                // with region unchanged and possibly still null.
                                visibleRange = 1;
                                updateVisibleRange();
                                AddressDialog.show(TeamGroupActivity.this, new AddressDialog.OnAddressSelectListener() {
                                    @Override
                                    public void onConfirm(List<AddressDialog.Area> units, int start, int end) {
                                        // When start > -1, every area name is appended with a
                                        // trailing space, so areas A and B give "A B ". Otherwise
                                        // the nationwide label is used. The same text goes to both
                                        // region labels, and the panel is hidden.
                                        String regionString = "";
                                        if (start > -1) {
                                            for (AddressDialog.Area area : units) {
                                                regionString += area.getName() + " ";
                                            }
                                        } else {
                                            regionString = "全国";
                                        }
                                        region = regionString;

                                        regionText.setText(region);
                                        currentRegionText.setText(region);
                                        visibilityPanel.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onCancel(List<AddressDialog.Area> units, int start, int end) {

                                    }
                                });
                            }
                        }),
                        new PromptButton("周边五公里", new PromptButtonListener() {
                            @Override
                            public void onClick(PromptButton button) {
                                visibleRange = 5000;
                                updateVisibleRange();
                            }
                        }),
                        new PromptButton("周边一公里", new PromptButtonListener() {
                            @Override
                            public void onClick(PromptButton button) {
                                visibleRange = 1000;
                                updateVisibleRange();
                            }
                        }));
            }
        });

        currentRegionText = (TextView) findViewById(R.id.tv_cur_region);
        oneKmLayout = (ConstraintLayout) findViewById(R.id.cl_one_km);
        oneKmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visibleRange = 1000;
                updateVisibleRange();
            }
        });
        oneKmText = (TextView) findViewById(R.id.tv_one_km);
        fiveKmLayout = (ConstraintLayout) findViewById(R.id.cl_five_km);
        fiveKmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visibleRange = 5000;
                updateVisibleRange();
            }
        });
        fiveKmText = (TextView) findViewById(R.id.tv_five_km);
        regionLayout = (ConstraintLayout) findViewById(R.id.cl_region);
        // Same flow as the sheet's custom choice: it marks custom first, then builds region from
        // the address dialog.
        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visibleRange = 1;
                updateVisibleRange();
                AddressDialog.show(TeamGroupActivity.this, new AddressDialog.OnAddressSelectListener() {
                    @Override
                    public void onConfirm(List<AddressDialog.Area> units, int start, int end) {
                        String regionString = "";
                        if (start > -1) {
                            for (AddressDialog.Area area : units) {
                                regionString += area.getName() + " ";
                            }
                        } else {
                            regionString = "全国";
                        }
                        region = regionString;

                        regionText.setText(region);
                        currentRegionText.setText(region);
                        visibilityPanel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel(List<AddressDialog.Area> units, int start, int end) {

                    }
                });
            }
        });
        regionLabelText = (TextView) findViewById(R.id.tv_region_label);
        regionText = (TextView) findViewById(R.id.tv_region);
        pinIcon = (ImageView) findViewById(R.id.iv_pin);
        grayPinIcon = (ImageView) findViewById(R.id.iv_pin_gray);
        albumGrid = (GridView) findViewById(R.id.gl_team_album);

        List<GroupImg> data = new ArrayList<>();
        imageAdapter = new GroupAlbumAdapter(this, data);

        // Activity.runOnUiThread runs the block at once when called on the UI thread and posts it
        // otherwise. The adapter starts with an empty list, which the album popup adds to.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                albumGrid.setAdapter(imageAdapter);
            }
        });

        promptDialog = new PromptDialog(this);
        // The arguments set up the shared prompt dialog's default builder: touchAble(true),
        // round(3) and a 3000 ms loading duration.
        promptDialog.getDefaultBuilder().touchAble(true).round(3).loadingDuration(3000L);
        submitButton = (Button) findViewById(R.id.btn_leave);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = teamNameInput.getText().toString();
                String intro = introInput.getText().toString();
                // Only the name is checked; an empty intro, a null region and a null photoKey are
                // sent unchanged.
                if (name.length() == 0) {
                    Toast.makeText(context, "群名称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The loading dialog is dismissed in every callback path below, whether the
                    // request fails or succeeds.
                    loadingDialog.show();
                    Map<String, Object> param = new HashMap<>();
                    param.put("name", name);
                    param.put("intro", intro);
                    // Coordinates come from AppConfig under "LNG" and "LAT" and are sent as
                    // returned.
                    param.put("lng", AppConfig.get("LNG"));
                    param.put("lat", AppConfig.get("LAT"));
                    param.put("groupType", "1");
                    param.put("region", region);
                    param.put("photoUrl", photoKey);
                    param.put("visibleRange", visibleRange);

                    // Each image is cloned before its imgUrl is overwritten with its upload
                    // filename. The request carries the upload keys, while the adapter's own
                    // objects are not written to.
                    List<GroupImg> groupImgs = new ArrayList<>();
                    List<GroupImg> images = imageAdapter.getImages();
                    for (GroupImg image : images) {
                        try {
                            GroupImg img = image.clone();
                            img.setImgUrl(img.getFilename());
                            groupImgs.add(img);
                        } catch (CloneNotSupportedException e) {

                        }
                    }
                    param.put("groupImgs", groupImgs);
                    // Fail logs the message and shows an error dialog. Success parses the body as
                    // Response and treats header status 0 as created, closing the screen; any
                    // other status shows the same error as Fail.
                    ApiClient.getInstance().post("/im/group/create", param, true, new RequestCallback2() {
                        @Override
                        public void Fail(String msg) {
                            Logger.error(msg);
                            DialogUtils.show(TeamGroupActivity.this, R.string.tip_title, "新建群失敗");
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void Success(String data) {
                            Logger.info(data);
                            Response res = new Gson().fromJson(data, Response.class);
                            if (res.getHeader().getStatus() == 0) {
                                loadingDialog.dismiss();
                                finish();
                            } else {
                                loadingDialog.dismiss();
                                DialogUtils.show(TeamGroupActivity.this, R.string.tip_title, "新建群失敗");
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled camera, gallery or crop, is
        // ignored.
        if (resultCode == RESULT_OK) {
            Uri outputUri;
            switch (requestCode) {
                // The camera result is read from a fixed file in the cache directory through the
                // FileProvider authority, not from the returned intent.
                case 10000:
                    outputUri = FileProvider.getUriForFile(this, "com.belvezo.fileprovider",
                            new File(getCacheDir() + "/qungougou_shot.jpg"));
                    // HEAD and ALBUM use the same crop call; the split by target only happens once
                    // the crop returns.
                    switch (pickTarget) {
                        case HEAD:
                        case ALBUM:
                            ImageHelper.cropImage(this, outputUri, 1, 1, 800, 800);
                            break;
                    }
                    break;
                case 11000:
                    // A gallery result without an intent has no URI to crop, so it stops here.
                    if (data == null) {
                        return;
                    }
                    outputUri = data.getData();
                    switch (pickTarget) {
                        case HEAD:
                        case ALBUM:
                            ImageHelper.cropImage(this, outputUri, 1, 1, 800, 800);
                            break;
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    // UCrop.getOutput reads the cropped file's URI from the result intent.
                    outputUri = UCrop.getOutput(data);
                    switch (pickTarget) {
                        case HEAD:
                            // The current photoKey is passed into the upload, so a second avatar
                            // pick passes the first one's filename. Both callbacks hop to the UI
                            // thread before touching views.
                            ImageHelper.upload(this, outputUri, "group", photoKey, null, new ImageHelper.UploadCallback() {
                                @Override
                                public void onFail(String message) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtils.show(TeamGroupActivity.this, "提示", message);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(final String filename, final String url) {
                                    // The fields are set before the preview is posted, so a submit
                                    // made right after success already sends the new key.
                                    photoPreviewUrl = url;
                                    photoKey = filename;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide.with(TeamGroupActivity.this)
                                                    .load(url)
                                                    .into(photoView);
                                        }
                                    });
                                }
                            });
                            break;
                        case ALBUM:
                            // The local copy feeds the preview below, and the field feeds the
                            // confirm button, which may be clicked later.
                            final Uri cropped = outputUri;
                            albumCroppedUri = cropped;

                            // The popup is built lazily and set to null again on dismiss. Each new
                            // album crop after a dismiss therefore rebuilds the view and its
                            // listeners. A re-pick from inside an open popup reuses it and only
                            // refreshes the preview.
                            if (albumPopup == null) {
                                LayoutInflater inflater = LayoutInflater.from(this);
                                View popupView = inflater.inflate(R.layout.pop_album_add, null, false);
                                albumPopup = new PopupWindow(popupView,
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT, true);

                                confirmButton = (Button) albumPopup.getContentView().findViewById(R.id.btn_ok);
                                confirmButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The upload starts and the popup is dismissed at once,
                                        // without waiting. The link field is read only when the
                                        // upload succeeds, so it holds whatever text the popup
                                        // view had then.
                                        ImageHelper.upload(TeamGroupActivity.this, albumCroppedUri, "group", null, null, new ImageHelper.UploadCallback() {
                                            @Override
                                            public void onFail(String message) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DialogUtils.show(TeamGroupActivity.this, "提示", message);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onSuccess(String filename, String url) {
                                                albumTargetUrl = albumUrlInput.getText().toString();
                                                Pattern p = Pattern.compile("https?://.*");
                                                Matcher m = p.matcher(albumTargetUrl);
                                                if (!m.find()) {
                                                    albumTargetUrl = "http://" + albumTargetUrl;
                                                }
                                                String targetUrl = albumTargetUrl;
                                                // The adapter entry keeps the display URL in imgUrl
                                                // and the upload key in filename; submit later swaps
                                                // these on copies.
                                                GroupImg img = new GroupImg();
                                                img.setImgUrl(url);
                                                img.setTargetUrl(targetUrl);
                                                img.setFilename(filename);
                                                imageAdapter.addImage(img);
                                            }
                                        });
                                        albumPopup.dismiss();
                                    }
                                });
                                cancelButton = (Button) albumPopup.getContentView().findViewById(R.id.btn_cancel);
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        albumPopup.dismiss();
                                    }
                                });
                                popupPhotoView = (ImageView) albumPopup.getContentView().findViewById(R.id.iv_photo);
                                popupPhotoView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        onPick(GroupAlbumAdapter.PickType.ALBUM);
                                        ImageHelper.showPickDialog(TeamGroupActivity.this);
                                    }
                                });
                                albumUrlInput = (EditText) albumPopup.getContentView().findViewById(R.id.et_url);
                                albumPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        setWindowAlpha(1f);
                                        albumPopup = null;
                                    }
                                });
                            }
                            // Dims the window first, then shows the popup at the bottom only if it
                            // isn't already open, as it is during a re-pick.
                            setWindowAlpha(0.5f);
                            if (!albumPopup.isShowing()) {
                                albumPopup.showAtLocation(submitButton.getRootView(), Gravity.BOTTOM, 0, 0);
                            }
                            // The preview loads the local crop URI, not an uploaded URL, so it
                            // appears before any upload.
                            Glide.with(albumPopup.getContentView())
                                    .load(cropped)
                                    .into(popupPhotoView);
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

}
