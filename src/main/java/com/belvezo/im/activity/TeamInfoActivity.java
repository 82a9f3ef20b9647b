/*
 * Shows one chat group's profile and settings screen and lets the user change them through the
 * app's HTTP API. loadGroupInfo runs on every resume, copies the server's group record into
 * fields, and a family of refresh methods renders those fields into views through runOnUiThread.
 * Each edit posts a request; on a zero status it updates the matching field and re-renders, and on
 * any other outcome it re-renders or rolls back to the last confirmed value. Image edits run as a
 * chain: onPick stores the pick type, the picker and crop screens return to onActivityResult, and
 * the crop result is uploaded according to that stored type. Owner-only behaviour is chosen by
 * comparing the group's owner id with the current account id.
 */
package com.belvezo.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.GuideView;
import com.belvezo.MyApp;
import com.belvezo.R;
import com.belvezo.activity.RechargeActivity;
import com.belvezo.activity.RoidActivity;
import com.belvezo.net.service.model.Response;
import com.belvezo.bean.im.ExContent;
import com.belvezo.bean.im.ExContentResp;
import com.belvezo.bean.im.GroupImg;
import com.belvezo.bean.im.GroupImgResp;
import com.belvezo.bean.im.GroupMangeDto;
import com.belvezo.im.album.GroupAlbumAdapter;
import com.belvezo.im.album.TeamMemberSummaryAdapter;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.ImageHelper;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.SoftKeyboardAdjuster;
import com.belvezo.utils.XCRoundRectImageView;
import com.belvezo.widget.AddressDialog;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.yhq.utils.ToastUtil;
import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptDialog;

/**
 * Implements the album adapter's pick listener so both the adapter and this class's own photo
 * views can record, through onPick, which image slot the next picker result belongs to.
 */
public class TeamInfoActivity extends BaseActivity implements GroupAlbumAdapter.OnPickListener {
    // view
    private ScrollView scrollView;
    private RelativeLayout backLayout;
    private TextView wideText;
    private TextView wideTextAlt;
    private TextView fineText;
    private TextView fineTextAlt;
    private View visibilityView;
    private View joinVerifyView;
    private View albumView;
    private View recordPlanView;
    private View complaintView;
    private ImageView photoView;
    private TextView modifyHeadView;
    private TextView nameView;
    private TextView introView;
    private LinearLayout visibilityPanel;
    private ConstraintLayout visibilityButton;
    private TextView currentRegionText;
    private ConstraintLayout oneKmLayout;
    private TextView oneKmText;
    private ConstraintLayout fiveKmLayout;
    private TextView fiveKmText;
    private ConstraintLayout regionLayout;
    private TextView regionLabelText;
    private TextView regionText;
    private ImageView pinIcon;
    private ImageView grayPinIcon;
    private TextView viewMembersText;
    private GridView memberGrid;
    private TextView nicknameView;
    private Button muteCloseButton;
    private Button muteOpenButton;
    private Button verifyCloseButton;
    private Button verifyOpenButton;
    private GridView albumGrid;
    private LinearLayout redPanel;
    private Button redCloseButton;
    private Button redOpenButton;
    private TextView redSettingView;
    private Dialog redDialog;
    private Button redOkButton;
    private Button redCancelButton;
    private ImageView redPhotoView;
    private EditText redUrlEdit;
    private EditText redIntroEdit;
    private TextView rechargeView;
    private TextView amountView;
    private EditText minAmountEdit;
    private EditText maxAmountEdit;
    private Button leaveButton;
    private Button leaveGroupButton;
    private View clearView;
    private View muteView;
    private View qrView;
    Dialog nameDialog;
    Dialog introDialog;
    Dialog nicknameDialog;
    Dialog actionDialog;
    /**
     * Shared by the name, intro and nickname dialogs; each show method rebinds it to the EditText
     * of the dialog it just built, and that dialog's save button reads it back when clicked.
     */
    private EditText dialogEdit;
    /**
     * Rebound the same way as dialogEdit, to the close icon of whichever edit dialog was built
     * last.
     */
    private ImageView closeImage;
    private XCRoundRectImageView qrImageView;
    private TextView viewNumber;
    private TextView viewName;
    private ImageView codeImage;
    /**
     * Scroll view inside the QR dialog, assigned only when showQrDialog runs; the dialog's save
     * button and sendToWeixin both capture it, so they depend on that dialog having been built.
     */
    private ScrollView captureScroll;
    private Button abnormalButton;
    private Button determineButton;
    /**
     * Built lazily in the crop result for album images and set back to null by its dismiss
     * listener, so a crop after any dismissal inflates a fresh popup.
     */
    private PopupWindow albumPopup;
    private Button albumOkButton;
    private Button albumCancelButton;
    private ImageView albumPhotoView;
    private EditText albumUrlEdit;
    /**
     * Action sheet used by the visibility button; its builder defaults are set once in initData.
     */
    private PromptDialog promptDialog;
    private TextView redTipText;

    // data
    private GroupMangeDto.Data groupInfo;
    /**
     * Group id taken from the launching intent in initView; every request and child screen started
     * here is keyed by it.
     */
    private String groupId;
    private String accId;
    /**
     * Launch tag from the intent; the value "9" makes initView show the guide overlay.
     */
    private String tage;
    /**
     * Owner account id from the last group load; refreshName and refreshIntro compare it with the
     * current account to decide whether to draw the edit icon.
     */
    private String ownerId;
    private String groupName;
    private String intro;
    private String photoUrl;
    private String ownNickName;
    /**
     * Visibility code from the server: 1 to 4 are shown as a region choice, 1000 and 5000 match
     * the two fixed radius rows. The region flows set it to 1 temporarily while the address dialog
     * is open, so the region row is highlighted during the choice.
     */
    private int visibleRange;
    private String region;
    private BigDecimal amount;
    private BigDecimal minAmount;
    /**
     * The old values hold the last range the server accepted, from the load or a successful
     * update, and are copied back into minAmount and maxAmount when an update is rejected.
     */
    private BigDecimal oldMinAmount;
    private BigDecimal maxAmount;
    private BigDecimal oldMaxAmount;
    /**
     * Do-not-disturb code, 1 or 2; refreshDisturb shows the open button only for 1, and
     * updateDisturb sends 1 for true and 2 for false.
     */
    private int disturb;
    private boolean validationJoin;
    /**
     * Read from the "Count" shared preference in loadData, defaulting to an empty string; the
     * owner sees the second leave button only when it is "1".
     */
    private String countValue;
    private GroupAlbumAdapter groupAlbumAdapter;
    private TeamMemberSummaryAdapter memberAdapter;
    /**
     * Set by onPick before a picker opens; onActivityResult switches on it for every picker and
     * crop result, so onPick must run before the picker is launched.
     */
    private GroupAlbumAdapter.PickType pickType;
    /**
     * Boxed flag, null until the first successful load; refreshAmount and toggleOpenAward unbox
     * it, so both need a completed load.
     */
    private Boolean openAward;
    /**
     * Award content list from /award/get-excontent; only its first element is read, to prefill the
     * award dialog, and a successful save replaces the whole list with one entry.
     */
    private List<ExContent> exContents;
    /**
     * Text encoded into the QR image built in showQrDialog.
     */
    private String personalCodeUrl;
    /**
     * URL of the award picture, set from the first loaded award content or from a fresh upload;
     * the award dialog's OK button extracts its fileName query value before saving.
     */
    private String redPicUrl;
    private ConstraintLayout redLayout;
    /**
     * Encodes the bitmap as PNG into memory and decodes the bytes back into a new bitmap, so the
     * caller gets an independent copy; sendToWeixin relies on that because it recycles the source
     * right after. Bitmap.compress treats PNG as lossless, so the copy keeps the input's pixels.
     */
    public static Bitmap compressBitmap(Bitmap bitMap, int sacle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.PNG, sacle, baos);
        baos.reset();//重置baos即清空baos
        bitMap.compress(Bitmap.CompressFormat.PNG, sacle, baos);//这里压缩sacle%，把压缩后的数据存放到baos中
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        bitMap = BitmapFactory.decodeStream(bais, null, null);

        return bitMap;
    }

    /**
     * Renders the whole scroll content, not only the visible part, into one bitmap. Height is the
     * sum of the children's heights, so a view 720 wide with one 1600-tall child yields a 720 by
     * 1600 bitmap. The view must be laid out: a zero width or height makes Bitmap.createBitmap
     * throw IllegalArgumentException.
     */
    @SuppressLint("ResourceAsColor")
    public static Bitmap captureScrollView(ScrollView scrollView){
        int h = 0;
        Bitmap bitmap = null;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha channel and a new bitmap starts black, so painting white first
        // gives transparent parts of the layout a white background.
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * Shares a screenshot of the QR card through the WeChat SDK; type 0 targets a chat session and
     * any other value targets the timeline. The screenshot is taken from captureScroll, so the QR
     * dialog must already exist.
     */
    private void sendToWeixin(int type) {
        String baseUrl;
        if(AppConfig.contains("BASE_URL")){
            baseUrl = AppConfig.get("BASE_URL").toString();
        }
        Bitmap bmp = captureScrollView(captureScroll);
        // The image object gets the re-encoded copy rather than bmp itself, because bmp is
        // recycled a few lines below.
        WXImageObject imgObj = new WXImageObject(compressBitmap(bmp, 80));

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is forced to 200 by 200 whatever the capture's shape, so a 720 by 1600
        // capture shrinks about 3.6 times across but 8 times down.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
        msg.setThumbImage(thumbBmp);
        // Recycling comes only after both derived bitmaps exist; moving it earlier would hand
        // recycled pixels to the copy or the thumbnail.
        bmp.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags this request as its transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = type==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
        // Sent through the API instance held statically by MyApp.
        MyApp.wxApi.sendReq(req);
    }

    /**
     * Asks the server to change the do-not-disturb code and, whatever happens, leaves disturb
     * matching what the server holds. Example: with disturb 2 the close button is visible; tapping
     * it calls updateDisturb(true), which sends 1; a zero status stores 1 and refreshDisturb swaps
     * to the open button, while a failure or non-zero status stores 2 and the close button stays.
     */
    private void updateDisturb(boolean disturb) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("accId", accId);
        params.put("disturb", disturb ? 1 : 2);
        ApiClient.getInstance().post("/im/group/updateDisturb", params, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                // disturb ? 2 : 1 is the value held before the tap, so the buttons snap back.
                TeamInfoActivity.this.disturb = disturb ? 2 : 1;
                TeamInfoActivity.this.refreshDisturb();
            }

            @Override
            public void Success(String body) {
                Response result = JsonUtils.fromJson(body, Response.class);
                if (result.getHeader().getStatus() == 0) {
                    TeamInfoActivity.this.disturb = disturb ? 1 : 2;
                } else {
                    TeamInfoActivity.this.disturb = disturb ? 2 : 1;
                    ToastUtil.show(TeamInfoActivity.this, result.getHeader().getMsg());
                }
                TeamInfoActivity.this.refreshDisturb();
            }
        });
    }

    /**
     * Colour helpers for refreshVisibleRange: the hint colour marks inactive options, the accent
     * colour the active one.
     */
    private void setHintColor(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.textColorHint));
    }

    private void setAccentColor(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    private Boolean isLoading = false;

    /**
     * Fetches the group record and the award content with two independent requests sharing one
     * params map, so their replies may arrive in either order. Called from onResume, so the screen
     * reloads every time it returns to the foreground, including after the child screens started
     * here close.
     */
    private void loadGroupInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        ApiClient.getInstance().post("/im/group/getGroupInfo", params, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
            }

            @Override
            public void Success(String body) {
                Logger.info(body);
                GroupMangeDto result = JsonUtils.fromJson(body, GroupMangeDto.class);
                // A zero header status means success throughout this class; any other status
                // carries a message that is shown to the user.
                if (result.getHeader().getStatus() == 0) {
                    // The record is copied into separate fields because each editor later changes
                    // its own field without touching groupInfo.
                    TeamInfoActivity.this.groupInfo = result.getData();
                    TeamInfoActivity.this.ownerId = groupInfo.getOwnerId();
                    TeamInfoActivity.this.groupName = groupInfo.getName();
                    refreshName();
                    TeamInfoActivity.this.intro = groupInfo.getIntro();
                    refreshIntro();
                    TeamInfoActivity.this.photoUrl = groupInfo.getPhotoUrl();
                    loadAvatar();
                    TeamInfoActivity.this.personalCodeUrl = groupInfo.getPersonalCodeUrl();
                    // Each adapter is created once and then fed new lists on later reloads, so the
                    // grids keep the same adapter instance across resumes.
                    if (memberAdapter == null) {
                        memberAdapter = new TeamMemberSummaryAdapter(TeamInfoActivity.this, groupInfo.getUsers(), ownerId, groupId);
                        // setAdapter touches the view, so it is posted to the UI thread while
                        // parsing continues here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                memberGrid.setAdapter(memberAdapter);
                            }
                        });
                    } else {
                        memberAdapter.setMembers(groupInfo.getUsers());
                    }
                    ownNickName = groupInfo.getOwnNickName();
                    refreshNickname();
                    disturb = groupInfo.getDisturb();
                    refreshDisturb();
                    validationJoin = groupInfo.getValidationJoin();
                    refreshValidationJoin();
                    if (groupAlbumAdapter == null) {
                        groupAlbumAdapter = new GroupAlbumAdapter(TeamInfoActivity.this, groupInfo.getGroupImgs());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                albumGrid.setAdapter(groupAlbumAdapter);
                            }
                        });
                    } else {
                        groupAlbumAdapter.setImages(groupInfo.getGroupImgs());
                    }
                    visibleRange = groupInfo.getVisibleRange();
                    region = groupInfo.getRegion();
                    refreshVisibleRange();

                    openAward = groupInfo.getOpenAward();
                    amount = groupInfo.getAmount();
                    // Chained assignment stores the loaded range both as current values and as the
                    // rollback baseline used by the amount editors.
                    minAmount = oldMinAmount = groupInfo.getMinAmount();
                    maxAmount = oldMaxAmount = groupInfo.getMaxAmount();
                    refreshAmount();
                    // Queued after refreshAmount's runnable, so for a non-owner the hiding of the
                    // alternate award texts at the end runs after refreshAmount has set their
                    // visibility, and the hide wins.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 群内成员禁止重命名群相关信息
                            if (groupInfo.getOwnerId().equals(AppConfig.get("IM_ACCID"))) {
                                visibilityView.setVisibility(View.VISIBLE);
                                joinVerifyView.setVisibility(View.VISIBLE);
                                albumView.setVisibility(View.VISIBLE);
                                recordPlanView.setVisibility(View.VISIBLE);
                                // countValue is loaded from shared preferences in loadData; only
                                // "1" adds the owner's leave button.
                                if(countValue.equals("1")){
                                    leaveGroupButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                complaintView.setVisibility(View.VISIBLE);
                                leaveButton.setVisibility(View.VISIBLE);
                                // 隐藏群头像修改功能
                                modifyHeadView.setVisibility(View.GONE);
                                // 安卓端禁止重命名群相关信息
                                nameView.setOnClickListener(null);
                                // Removing the click listeners makes the name, intro and avatar
                                // read-only for members; refreshName and refreshIntro also omit
                                // the edit icon for them.
                                introView.setOnClickListener(null);
                                photoView.setOnClickListener(null);

                                fineTextAlt.setVisibility(View.GONE);
                                wideTextAlt.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    ToastUtil.show(TeamInfoActivity.this, result.getHeader().getMsg());
                }
            }
        });
        // A failure of this request is ignored, leaving exContents and redPicUrl at whatever an
        // earlier load or save set.
        ApiClient.getInstance().post("/award/get-excontent", params, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
            }

            @Override
            public void Success(String body) {
                ExContentResp result = JsonUtils.fromJson(body, ExContentResp.class);
                if (result.getHeader().getStatus() == 0) {
                    exContents = result.getData();
                    // An empty or missing list keeps the previous redPicUrl.
                    if (exContents != null && exContents.size() > 0) {
                        redPicUrl = exContents.get(0).getPic();
                    }
                }
            }
        });
    }

    /**
     * Asks the server to invert the award flag. The local flag flips only on a zero status; every
     * other outcome just re-renders the current value, so the open and close buttons show the
     * server's last confirmed state. Both buttons call this method because only the one matching
     * the current state is visible.
     */
    private void toggleOpenAward() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", groupId);
        // Unboxes openAward, so this needs a completed group load.
        params.put("openAward", !openAward);
        ApiClient.getInstance().post("/im/group/save", params, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                TeamInfoActivity.this.refreshAmount();
            }

            @Override
            public void Success(String body) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Response result = JsonUtils.fromJson(body, Response.class);
                        if (result.getHeader().getStatus() == 0) {
                            TeamInfoActivity.this.openAward = !TeamInfoActivity.this.openAward;
                            TeamInfoActivity.this.refreshAmount();
                        } else {
                            TeamInfoActivity.this.refreshAmount();
                            ToastUtil.show(TeamInfoActivity.this, result.getHeader().getMsg());
                        }
                    }
                });
            }
        });
    }

    /**
     * Same pattern as toggleOpenAward for the join verification flag: the request sends the
     * inverted value, and the field changes only when the server reports a zero status.
     */
    private void toggleValidationJoin() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", groupId);
        params.put("isValidationJoin", !validationJoin);
        ApiClient.getInstance().post("/im/group/save", params, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                TeamInfoActivity.this.refreshValidationJoin();
            }

            @Override
            public void Success(String body) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Response result = JsonUtils.fromJson(body, Response.class);
                        if (result.getHeader().getStatus() == 0) {
                            TeamInfoActivity.this.validationJoin = !TeamInfoActivity.this.validationJoin;
                            TeamInfoActivity.this.refreshValidationJoin();
                        } else {
                            TeamInfoActivity.this.refreshValidationJoin();
                            ToastUtil.show(TeamInfoActivity.this, result.getHeader().getMsg());
                        }
                    }
                });
            }
        });
    }

    private GuideView guideView;
    private TextView guideAnchorText;
    /**
     * Shows a full-size guide image pointing at guideAnchorText, which initData binds, and on a
     * tap dismisses it and opens TeamFoundRedActivity with this group's id, the same target as
     * redLayout. Runs from initView when the launch tag is "9".
     */
    private void showGuide() {
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.img_new_task_guide);
        image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.guideView = GuideView.Builder.from(this).target(guideAnchorText).customView(image).direction(GuideView.Direction.TOP).shape(GuideView.Shape.RECTANGULAR).shadowColor(getResources().getColor(R.color.shadow)).clickListener(new GuideView.ClickListener() {
            @Override
            public void onClickedGuideView() {
                guideView.dismiss();
                Intent intent = new Intent(getApplication(), TeamFoundRedActivity.class);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
            }
        }).build();
        this.guideView.show();
    }

    private SpannableString nameSpannable;
    /**
     * Renders groupName, cut to 8 characters plus "..." when longer; "Weekend Hikers Club" (19
     * characters) becomes "Weekend ...". For the owner, three spaces are appended and the last one
     * is replaced by the edit drawable through an ImageSpan, leaving a two-space gap before the
     * icon. Requires groupName to be non-null.
     */
    private void refreshName() {
        // The line height drives the icon size: at 40 px the drawable is 112 by 40.
        int lineHeight = nameView.getLineHeight();
        String prepareName = groupName;
        if (groupName.length() > 8) {
            prepareName = groupName.substring(0, 8) + "...";
        }
        Runnable runnable;
        if (AppConfig.get("IM_ACCID").toString().equals(ownerId)) {
            nameSpannable = new SpannableString(prepareName + "   ");
            Drawable drawable = getResources().getDrawable(R.drawable.edit);
            drawable.setBounds(0, 0, (int) (lineHeight * 2.8), (int) (lineHeight * 1));
            ImageSpan imageSpan = new ImageSpan(drawable);
            // The span covers only the final character, from length - 1 to length.
            nameSpannable.setSpan(imageSpan, nameSpannable.length() - 1, nameSpannable.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            runnable = new Runnable() {
                @Override
                public void run() {
                    nameView.setText(nameSpannable);
                }
            };
        } else {
            // The copy is needed because prepareName is reassigned above, and an anonymous class
            // may capture only effectively final locals.
            String finalPrepareName = prepareName;
            runnable = new Runnable() {
                @Override
                public void run() {
                    nameView.setText(finalPrepareName);
                }
            };
        }
        // Called both from loadGroupInfo's response callback and from UI-thread code;
        // runOnUiThread runs the update at once on the UI thread and posts it otherwise.
        runOnUiThread(runnable);
    }

    private SpannableString introSpannable;
    /**
     * Same rendering as refreshName for the intro, with a 24-character cut and a larger icon: at a
     * 40 px line height the drawable is 128 by 48. Requires intro to be non-null.
     */
    private void refreshIntro() {
        int lineHeight = introView.getLineHeight();
        String prepareIntro = intro;
        if (intro.length() > 24) {
            prepareIntro = intro.substring(0, 24) + "...";
        }
        Runnable runnable;
        if (AppConfig.get("IM_ACCID").toString().equals(ownerId)) {
            introSpannable = new SpannableString(prepareIntro + "   ");
            Drawable drawable = getResources().getDrawable(R.drawable.edit);
            drawable.setBounds(0, 0, (int) (lineHeight * 3.2), (int) (lineHeight * 1.2));
            ImageSpan imageSpan = new ImageSpan(drawable);
            introSpannable.setSpan(imageSpan, introSpannable.length() - 1, introSpannable.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            runnable = new Runnable() {
                @Override
                public void run() {
                    introView.setText(introSpannable);
                }
            };
        } else {
            String finalPrepareIntro = prepareIntro;
            runnable = new Runnable() {
                @Override
                public void run() {
                    introView.setText(finalPrepareIntro);
                }
            };
        }
        runOnUiThread(runnable);
    }

    /**
     * Loads photoUrl into the header avatar with Glide on the UI thread.
     */
    private void loadAvatar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(TeamInfoActivity.this).load(photoUrl).into(photoView);
            }
        });
    }

    /**
     * Only 1 shows the open button; every other value, 2 included, shows the close button.
     */
    private void refreshDisturb() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TeamInfoActivity.this.disturb == 1) {
                    TeamInfoActivity.this.muteCloseButton.setVisibility(View.GONE);
                    TeamInfoActivity.this.muteOpenButton.setVisibility(View.VISIBLE);
                } else {
                    TeamInfoActivity.this.muteCloseButton.setVisibility(View.VISIBLE);
                    TeamInfoActivity.this.muteOpenButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * true shows the open button and false the close button; the one shown is the one that
     * toggles.
     */
    private void refreshValidationJoin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TeamInfoActivity.this.validationJoin) {
                    TeamInfoActivity.this.verifyCloseButton.setVisibility(View.GONE);
                    TeamInfoActivity.this.verifyOpenButton.setVisibility(View.VISIBLE);
                } else {
                    TeamInfoActivity.this.verifyCloseButton.setVisibility(View.VISIBLE);
                    TeamInfoActivity.this.verifyOpenButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void refreshNickname() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TeamInfoActivity.this.nicknameView.setText(ownNickName);
            }
        });
    }

    /**
     * Writes the amounts into their views and shows one of two award layouts. Null amounts render
     * as "0.00". Because it overwrites both edit fields, any unsaved typing there is replaced,
     * which is how the amount editors undo unparsable input.
     */
    private void refreshAmount() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TeamInfoActivity.this.amount != null) {
                    TeamInfoActivity.this.amountView.setText(TeamInfoActivity.this.amount.toString());
                } else {
                    TeamInfoActivity.this.amountView.setText("0.00");
                }
                if (TeamInfoActivity.this.minAmount != null) {
                    TeamInfoActivity.this.minAmountEdit.setText(TeamInfoActivity.this.minAmount.toString());
                } else {
                    TeamInfoActivity.this.minAmountEdit.setText("0.00");
                }
                if (TeamInfoActivity.this.maxAmount != null) {
                    TeamInfoActivity.this.maxAmountEdit.setText(TeamInfoActivity.this.maxAmount.toString());
                } else {
                    TeamInfoActivity.this.maxAmountEdit.setText("0.00");
                }
                // Award on shows the panel, the wide texts and the open button and hides the fine
                // texts and the close button; award off is the exact inverse, so exactly one
                // button of the pair is visible.
                if (TeamInfoActivity.this.openAward) {
                    TeamInfoActivity.this.redPanel.setVisibility(View.VISIBLE);
                    TeamInfoActivity.this.wideText.setVisibility(View.VISIBLE);
                    TeamInfoActivity.this.wideTextAlt.setVisibility(View.VISIBLE);
                    TeamInfoActivity.this.fineText.setVisibility(View.GONE);
                    TeamInfoActivity.this.fineTextAlt.setVisibility(View.GONE);
                    TeamInfoActivity.this.redOpenButton.setVisibility(View.VISIBLE);
                    TeamInfoActivity.this.redCloseButton.setVisibility(View.GONE);
                } else {
                    TeamInfoActivity.this.redPanel.setVisibility(View.GONE);
                    TeamInfoActivity.this.wideText.setVisibility(View.GONE);
                    TeamInfoActivity.this.wideTextAlt.setVisibility(View.GONE);
                    TeamInfoActivity.this.fineText.setVisibility(View.VISIBLE);
                    TeamInfoActivity.this.fineTextAlt.setVisibility(View.VISIBLE);
                    TeamInfoActivity.this.redOpenButton.setVisibility(View.GONE);
                    TeamInfoActivity.this.redCloseButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Resets every option to the hint colour and the grey pin first, then highlights the single
     * option matching visibleRange, so a previous highlight never lingers. A value outside the
     * listed cases leaves all options unhighlighted and currentRegionText unchanged.
     */
    private void refreshVisibleRange() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TeamInfoActivity.this.setHintColor(oneKmText);
                TeamInfoActivity.this.setHintColor(fiveKmText);
                TeamInfoActivity.this.setHintColor(regionLabelText);
                TeamInfoActivity.this.setHintColor(regionText);
                TeamInfoActivity.this.pinIcon.setVisibility(View.GONE);
                TeamInfoActivity.this.grayPinIcon.setVisibility(View.VISIBLE);
                switch (visibleRange) {
                    // Codes 1 to 4 share one branch that highlights the region row, swaps in the
                    // coloured pin and shows the stored region text.
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        TeamInfoActivity.this.setAccentColor(regionLabelText);
                        TeamInfoActivity.this.setAccentColor(regionText);
                        pinIcon.setVisibility(View.VISIBLE);
                        grayPinIcon.setVisibility(View.GONE);
                        currentRegionText.setText(region);
                        break;
                    // The fixed radius codes show fixed strings in currentRegionText rather than a
                    // region name.
                    case 1000:
                        TeamInfoActivity.this.setAccentColor(oneKmText);
                        currentRegionText.setText("\u5468\u56f4\u4e00\u516c\u91cc\u53ef\u89c1");
                        break;
                    case 5000:
                        TeamInfoActivity.this.setAccentColor(fiveKmText);
                        currentRegionText.setText("\u5468\u56f4\u4e94\u516c\u91cc\u53ef\u89c1");
                        break;
                }
            }
        });
    }

    /**
     * Builds the award content dialog as a bottom sheet spanning the screen width; redSettingView
     * and the RED crop result both call it only while redDialog is null, so it is built once and
     * reused.
     */
    private void initRedDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_red_add, null, false);
        redDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        redDialog.setContentView(view);
        Window dialogWindow = redDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // y = 0 keeps the sheet flush with the bottom edge under Gravity.BOTTOM.
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        redOkButton = view.findViewById(R.id.btn_ok);
        redTipText = view.findViewById(R.id.textView51);
        // Saves the link, description and picture. The server receives only the picture's file
        // name, taken from the fileName query value of redPicUrl; when that value cannot be found
        // a dialog is shown and nothing is sent.
        redOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = redUrlEdit.getText().toString();
                String desc = redIntroEdit.getText().toString();
                // The greedy group takes everything after the last "fileName=" up to the end of
                // the string, so "x?fileName=ab12.png" yields "ab12.png". A null redPicUrl is
                // matched as an empty string, which finds nothing.
                Pattern pattern = Pattern.compile(".*[?&]fileName=(.*)&?.*$");
                Matcher matcher = pattern.matcher(redPicUrl == null ? "" : redPicUrl);
                String fileName = "";
                while (matcher.find()) {
                    fileName = matcher.group(1);
                }
                if (fileName == "") {
                    DialogUtils.showDialog(TeamInfoActivity.this, "\u63d0\u793a", "\u83b7\u53d6\u56fe\u7247\u540d\u79f0\u5931\u8d25");
                    return;
                }
                // The request body is a list with a single entry for this group.
                List<ExContent> excontents = new ArrayList<>();
                ExContent content = new ExContent();
                content.setGroupId(TeamInfoActivity.this.groupId);
                content.setPic(fileName);
                content.setLinkUrl(url);
                content.setDescription(desc);
                excontents.add(content);
                ApiClient.getInstance().post("/award/set-excontent", excontents, true, new RequestCallback2() {
                    @Override
                    public void Fail(String error) {
                        DialogUtils.showDialog(TeamInfoActivity.this.activity, R.string.tip_title, "\u4fdd\u5b58\u6fc0\u52b1\u8ba1\u5212\u5931\u8d25");
                    }

                    @Override
                    public void Success(String body) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Response result = JsonUtils.fromJson(body, Response.class);
                                if (result.getHeader().getStatus() == 0) {
                                    if (TeamInfoActivity.this.exContents == null) {
                                        TeamInfoActivity.this.exContents = new ArrayList<>();
                                    }
                                    // The local cache is reset to one entry holding the full
                                    // redPicUrl rather than the file name sent, so reopening the
                                    // dialog can load the picture with Glide.
                                    TeamInfoActivity.this.exContents.clear();
                                    ExContent content = new ExContent();
                                    content.setGroupId(TeamInfoActivity.this.groupId);
                                    content.setPic(redPicUrl);
                                    content.setLinkUrl(url);
                                    content.setDescription(desc);
                                    TeamInfoActivity.this.exContents.add(content);
                                    TeamInfoActivity.this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            redDialog.dismiss();
                                        }
                                    });
                                } else {
                                    DialogUtils.showDialog(TeamInfoActivity.this.activity, R.string.tip_title, result.getHeader().getMsg());
                                }
                            }
                        });
                    }
                });
            }
        });
        redCancelButton = view.findViewById(R.id.btn_cancel);
        redCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redDialog.dismiss();
            }
        });
        // Tapping the picture records the RED pick type before opening the picker, so the crop
        // that follows uses a 16:9 frame and the upload updates redPicUrl.
        redPhotoView = view.findViewById(R.id.iv_photo);
        redPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamInfoActivity.this.onPick(GroupAlbumAdapter.PickType.RED);
                ImageHelper.showPickDialog(TeamInfoActivity.this);
            }
        });
        redUrlEdit = view.findViewById(R.id.et_url);
        redIntroEdit = view.findViewById(R.id.et_intro);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_team_info;
    }

    /**
     * Sets this activity window's alpha; the album popup dims the screen with 0.5 and its dismiss
     * listener restores 1.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Sets the given activity's window alpha and adds FLAG_DIM_BEHIND; every call here passes 1f,
     * which keeps the window fully opaque.
     */
    public void setActivityAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Writes the bitmap as a PNG named after the current time in milliseconds into the public DCIM
     * folder, registers it with MediaStore and asks the media scanner to index it. Without mounted
     * external storage it shows a toast and writes nothing; a failed write prints the stack trace
     * and returns before registration and the success toast.
     */
    public void saveImage(Bitmap bmp) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.show(this, "sdcard\u672a\u4f7f\u7528");
            return;
        }
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsoluteFile();
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Timestamp names keep successive saves from overwriting each other unless two land in the
        // same millisecond.
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            // A failure here is only logged; the scan broadcast and success toast still follow,
            // since the file itself was written.
            MediaStore.Images.Media.insertImage(getApplication().getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        Toast.makeText(activity, "\u56fe\u7247\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
    }

    /**
     * Records which slot the next picked image is for; the album adapter calls it through the
     * listener interface and the photo views here call it directly.
     */
    @Override
    public void onPick(GroupAlbumAdapter.PickType type) {
        pickType = type;
    }

    // true when the focused view is an EditText and the touch falls outside its bounds
    public boolean isTouchOutsideEdit(View v, MotionEvent event) {
        // Compares window coordinates from getLocationInWindow with the event's coordinates using
        // strict bounds, so a touch exactly on an edge counts as outside. Example: an edit at
        // (100, 200) sized 300 by 80 spans x 100 to 400 and y 200 to 280; a touch at (250, 240)
        // returns false, one at (250, 300) returns true.
        if (v != null && v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Binds every view of the main layout and wires its click and focus handlers; the data they
     * show arrives later from loadGroupInfo, which also removes the name, intro and avatar
     * listeners for members who are not the owner.
     */
    @Override
    protected void initData() {
        scrollView = findViewById(R.id.sc_view);
        backLayout = findViewById(R.id.rl_left);
        visibilityView = findViewById(R.id.view_qun_ke_jian_xing);
        joinVerifyView = findViewById(R.id.view_join_team_verify);
        albumView = findViewById(R.id.view_team_album);
        recordPlanView = findViewById(R.id.view_ji_li_ji_hua);
        complaintView = findViewById(R.id.view_complaint);
        wideText = findViewById(R.id.tv_wide);
        wideTextAlt = findViewById(R.id.tv_wides);
        fineText = findViewById(R.id.tv_fine);
        fineTextAlt = findViewById(R.id.tv_fines);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamInfoActivity.this.finish();
            }
        });
        // The complaint screen is RoidActivity, started with type "complaint" and the group id as
        // extras.
        complaintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamInfoActivity.this.activity, RoidActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("type", "complaint");
                startActivity(intent);
            }
        });
        photoView = findViewById(R.id.iv_photo);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HEAD routes the crop to a 1:1, 800 by 800 frame and then to the avatar upload.
                TeamInfoActivity.this.onPick(GroupAlbumAdapter.PickType.HEAD);
                ImageHelper.showPickDialog(TeamInfoActivity.this);
            }
        });
        modifyHeadView = findViewById(R.id.tv_modify_head);
        nameView = findViewById(R.id.tv_name);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameDialog();
            }
        });
        introView = findViewById(R.id.tv_intro);
        introView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIntroDialog();
            }
        });
        // touchAble, a 3.0 rounding and a 3000 ms loading duration are applied to the default
        // builder shared by the sheets this dialog shows.
        promptDialog = new PromptDialog(this);
        promptDialog.getDefaultBuilder().touchAble(true).round(3.0f).loadingDuration(3000L);
        visibilityPanel = findViewById(R.id.panel_qun_ke_jian_xing);
        visibilityButton = findViewById(R.id.button_qun_ke_jian_xing);
        // Shows a sheet with a cancel button and three options: a custom region and the two fixed
        // radius codes 5000 and 1000. The radius options send an empty region and set visibleRange
        // only after a zero status; the custom option runs the same region flow as regionLayout.
        visibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PromptButton cancel = new PromptButton("\u53d6\u6d88", null);
                cancel.setTextColor(Color.parseColor("#47DACA"));
                promptDialog.showAlertSheet("\u7fa4\u53ef\u89c1\u6027\u8bbe\u7f6e", true, cancel,
                        new PromptButton("\u81ea\u5b9a\u4e49", new me.leefeng.promptlibrary.PromptButtonListener() {
                            @Override
                            public void onClick(PromptButton me) {
                                // The current range is saved so cancel or failure can restore it,
                                // and visibleRange becomes 1 so refreshVisibleRange highlights the
                                // region row while the address dialog is open.
                                int range = visibleRange;
                                visibleRange = 1;
                                refreshVisibleRange();
                                AddressDialog.show(TeamInfoActivity.this, new AddressDialog.OnAddressSelectListener() {
                                    // The dialog's visibleRange parameter shadows the field, which
                                    // is why the code below writes
                                    // TeamInfoActivity.this.visibleRange to change the field and
                                    // uses the plain name for the chosen code.
                                    @Override
                                    public void onConfirm(List<AddressDialog.Area> selectAreas, int selectId, int visibleRange) {
                                        String fullName = "";
                                        // With a selectId above -1 each area name gets a trailing
                                        // space, so areas A and B give "A B "; any other selectId
                                        // sends a fixed name instead.
                                        if (selectId > -1) {
                                            for (AddressDialog.Area area : selectAreas) {
                                                fullName += area.getName() + " ";
                                            }
                                        } else {
                                            fullName = "\u5168\u56fd";
                                        }
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("id", groupId);
                                        params.put("visibleRange", visibleRange);
                                        params.put("region", fullName);
                                        // Copied into an effectively final local so the callback
                                        // runnables can read it.
                                        String finalFullName = fullName;
                                        ApiClient.getInstance().post("/im/group/save", params, true, new RequestCallback2() {
                                            @Override
                                            public void Fail(String error) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtil.show(TeamInfoActivity.this, error);
                                                        // Restores the range saved before the dialog opened,
                                                        // undoing the temporary 1.
                                                        TeamInfoActivity.this.visibleRange = range;
                                                        refreshVisibleRange();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void Success(String body) {
                                                Response result = JsonUtils.fromJson(body, Response.class);
                                                if (result.getHeader().getStatus() == 0) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            regionText.setText(finalFullName);
                                                            region = finalFullName;
                                                            // Only now are region and the field set, to the
                                                            // values the server accepted.
                                                            TeamInfoActivity.this.visibleRange = visibleRange;
                                                            refreshVisibleRange();
                                                        }
                                                    });
                                                } else {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.show(TeamInfoActivity.this, result.getHeader().getMsg());
                                                            TeamInfoActivity.this.visibleRange = range;
                                                            refreshVisibleRange();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                        // The panel is hidden right after sending, without waiting
                                        // for the reply.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                visibilityPanel.setVisibility(View.GONE);
                                            }
                                        });
                                    }

                                    // Cancel sends nothing and puts back the saved range.
                                    @Override
                                    public void onCancel(List<AddressDialog.Area> selectAreas, int selectId, int visibleRange) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                visibilityPanel.setVisibility(View.GONE);
                                                TeamInfoActivity.this.visibleRange = range;
                                                refreshVisibleRange();
                                            }
                                        });
                                    }
                                });
                            }
                        }),
                        new PromptButton("\u5468\u8fb9\u4e94\u516c\u91cc", new me.leefeng.promptlibrary.PromptButtonListener() {
                            @Override
                            public void onClick(PromptButton me) {
                                Map<String, Object> params = new HashMap<>();
                                params.put("id", groupId);
                                // Fixed radius code 5000 with an empty region; the field changes
                                // only on a zero status, so a failed request leaves the previous
                                // state untouched.
                                params.put("visibleRange", 5000);
                                params.put("region", "");
                                ApiClient.getInstance().post("/im/group/save", params, true, new RequestCallback2() {
                                    @Override
                                    public void Fail(String error) {
                                        ToastUtil.show(TeamInfoActivity.this, error);
                                    }

                                    @Override
                                    public void Success(String body) {
                                        Response result = JsonUtils.fromJson(body, Response.class);
                                        if (result.getHeader().getStatus() == 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    visibleRange = 5000;
                                                    refreshVisibleRange();
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.show(TeamInfoActivity.this, result.getHeader().getMsg());
                                                    // Re-renders the unchanged range so the highlight
                                                    // keeps showing the server's state.
                                                    refreshVisibleRange();
                                                }
                                            });
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                visibilityPanel.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                });
                            }
                        }),
                        new PromptButton("\u5468\u8fb9\u4e00\u516c\u91cc", new me.leefeng.promptlibrary.PromptButtonListener() {
                            @Override
                            public void onClick(PromptButton me) {
                                Map<String, Object> params = new HashMap<>();
                                params.put("id", groupId);
                                params.put("visibleRange", 1000);
                                params.put("region", "");
                                ApiClient.getInstance().post("/im/group/save", params, true, new RequestCallback2() {
                                    @Override
                                    public void Fail(String error) {
                                        ToastUtil.show(TeamInfoActivity.this, error);
                                    }

                                    @Override
                                    public void Success(String body) {
                                        Response result = JsonUtils.fromJson(body, Response.class);
                                        if (result.getHeader().getStatus() == 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    visibleRange = 1000;
                                                    refreshVisibleRange();
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.show(TeamInfoActivity.this, result.getHeader().getMsg());
                                                    refreshVisibleRange();
                                                }
                                            });
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                visibilityPanel.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                });
                            }
                        })
                );
            }
        });
        currentRegionText = findViewById(R.id.tv_cur_region);
        oneKmLayout = findViewById(R.id.cl_one_km);
        // Same save as the sheet's 1000 option: send the fixed code with an empty region, store it
        // only on a zero status, and hide the panel after any server reply.
        oneKmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("id", groupId);
                params.put("visibleRange", 1000);
                params.put("region", "");
                ApiClient.getInstance().post("/im/group/save", params, true, new RequestCallback2() {
                    @Override
                    public void Fail(String error) {
                        ToastUtil.show(TeamInfoActivity.this, error);
                    }

                    @Override
                    public void Success(String body) {
                        Response result = JsonUtils.fromJson(body, Response.class);
                        if (result.getHeader().getStatus() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    visibleRange = 1000;
                                    refreshVisibleRange();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(TeamInfoActivity.this, result.getHeader().getMsg());
                                    refreshVisibleRange();
                                }
                            });
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                visibilityPanel.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        });
        oneKmText = findViewById(R.id.tv_one_km);
        fiveKmLayout = findViewById(R.id.cl_five_km);
        // Mirror of oneKmLayout for code 5000.
        fiveKmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("id", groupId);
                params.put("visibleRange", 5000);
                params.put("region", "");
                ApiClient.getInstance().post("/im/group/save", params, true, new RequestCallback2() {
                    @Override
                    public void Fail(String error) {
                        ToastUtil.show(TeamInfoActivity.this, error);
                    }

                    @Override
                    public void Success(String body) {
                        Response result = JsonUtils.fromJson(body, Response.class);
                        if (result.getHeader().getStatus() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    visibleRange = 5000;
                                    refreshVisibleRange();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(TeamInfoActivity.this, result.getHeader().getMsg());
                                    refreshVisibleRange();
                                }
                            });
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                visibilityPanel.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        });
        fiveKmText = findViewById(R.id.tv_five_km);
        regionLayout = findViewById(R.id.cl_region);
        // Same region flow as the sheet's custom option: remember the range, mark the region row
        // active, then save or restore depending on the address dialog and the server reply.
        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int range = visibleRange;
                visibleRange = 1;
                refreshVisibleRange();
                AddressDialog.show(TeamInfoActivity.this, new AddressDialog.OnAddressSelectListener() {
                    @Override
                    public void onConfirm(List<AddressDialog.Area> selectAreas, int selectId, int visibleRange) {
                        String fullName = "";
                        if (selectId > -1) {
                            for (AddressDialog.Area area : selectAreas) {
                                fullName += area.getName() + " ";
                            }
                        } else {
                            fullName = "\u5168\u56fd";
                        }
                        Map<String, Object> params = new HashMap<>();
                        params.put("id", groupId);
                        // The code chosen in the address dialog is sent, not the field.
                        params.put("visibleRange", visibleRange);
                        params.put("region", fullName);
                        String finalFullName = fullName;
                        ApiClient.getInstance().post("/im/group/save", params, true, new RequestCallback2() {
                            @Override
                            public void Fail(String error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(TeamInfoActivity.this, error);
                                        TeamInfoActivity.this.visibleRange = range;
                                        refreshVisibleRange();
                                    }
                                });
                            }

                            @Override
                            public void Success(String body) {
                                Response result = JsonUtils.fromJson(body, Response.class);
                                if (result.getHeader().getStatus() == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            regionText.setText(finalFullName);
                                            region = finalFullName;
                                            TeamInfoActivity.this.visibleRange = visibleRange;
                                            refreshVisibleRange();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show(TeamInfoActivity.this, result.getHeader().getMsg());
                                            TeamInfoActivity.this.visibleRange = range;
                                            refreshVisibleRange();
                                        }
                                    });
                                }
                            }
                        });
                        // Hidden on every confirm, before the reply arrives.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                visibilityPanel.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onCancel(List<AddressDialog.Area> selectAreas, int selectId, int visibleRange) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                visibilityPanel.setVisibility(View.GONE);
                                TeamInfoActivity.this.visibleRange = range;
                                refreshVisibleRange();
                            }
                        });
                    }
                });
            }
        });
        regionLabelText = findViewById(R.id.tv_region_label);
        regionText = findViewById(R.id.tv_region);
        pinIcon = findViewById(R.id.iv_pin);
        grayPinIcon = findViewById(R.id.iv_pin_gray);
        viewMembersText = findViewById(R.id.tv_view);
        // Passes ownerId and groupId to TeamMembersActivity; ownerId is null until the first load
        // completes.
        viewMembersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamInfoActivity.this.activity, TeamMembersActivity.class);
                intent.putExtra("ownerId", ownerId);
                intent.putExtra("groupId", groupId);
                TeamInfoActivity.this.activity.startActivity(intent);
            }
        });
        memberGrid = findViewById(R.id.gl_team_member);
        nicknameView = findViewById(R.id.tv_nickname);
        nicknameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNicknameDialog();
            }
        });
        muteCloseButton = findViewById(R.id.bt_mute_close);
        // The close button requests 1 and the open button requests 2, so each tap asks for the
        // state that the other button represents.
        muteCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDisturb(true);
            }
        });
        muteOpenButton = findViewById(R.id.bt_mute_open);
        muteOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDisturb(false);
            }
        });
        verifyCloseButton = findViewById(R.id.bt_join_team_verify_close);
        // Both verification buttons toggle, because only the one matching the current state is
        // shown.
        verifyCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamInfoActivity.this.toggleValidationJoin();
            }
        });
        verifyOpenButton = findViewById(R.id.bt_join_team_verify_open);
        verifyOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamInfoActivity.this.toggleValidationJoin();
            }
        });
        albumGrid = findViewById(R.id.gl_team_album);
        redPanel = findViewById(R.id.panel_ji_li_ji_hua);
        redCloseButton = findViewById(R.id.bt_ji_li_ji_hua_close);
        redCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamInfoActivity.this.toggleOpenAward();
            }
        });
        redOpenButton = findViewById(R.id.bt_ji_li_ji_hua_open);
        redOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamInfoActivity.this.toggleOpenAward();
            }
        });
        redSettingView = findViewById(R.id.tv_ji_li_setting);
        redSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on first use and then reused, so its fields keep what was typed last time
                // unless award content overwrites them below.
                if (redDialog == null) {
                    initRedDialog();
                }
                // Prefills from the cached award content: the picture via Glide, the link, the
                // description and the tip text. With no cached content the fields keep their
                // previous values.
                if (exContents != null && exContents.size() > 0) {
                    Glide.with(TeamInfoActivity.this).load(exContents.get(0).getPic()).into(redPhotoView);
                    redUrlEdit.setText(exContents.get(0).getLinkUrl());
                    redIntroEdit.setText(exContents.get(0).getDescription());
                    redTipText.setVisibility(View.VISIBLE);
                }
                redDialog.show();
            }
        });
        rechargeView = findViewById(R.id.btn_recharge);
        rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamInfoActivity.this, RechargeActivity.class);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
            }
        });
        amountView = findViewById(R.id.tv_amount);
        minAmountEdit = findViewById(R.id.et_min_amount);
        // When the minimum field loses focus, both edits are parsed and the pair is sent to
        // /award/amount-range. Text BigDecimal cannot parse, such as "" or "1.2.3", triggers
        // refreshAmount, which rewrites the edits from the fields and sends nothing. Focus is also
        // lost when dispatchTouchEvent clears it after a tap outside the edit.
        minAmountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus does nothing; only losing it saves.
                if (hasFocus) {
                } else {
                    try {
                        TeamInfoActivity.this.minAmount = new BigDecimal(minAmountEdit.getText().toString());
                        TeamInfoActivity.this.maxAmount = new BigDecimal(maxAmountEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        TeamInfoActivity.this.refreshAmount();
                        return;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("groupId", groupId);
                    params.put("minGrabAmount", TeamInfoActivity.this.minAmount);
                    params.put("maxGrabAmount", TeamInfoActivity.this.maxAmount);
                    ApiClient.getInstance().post("/award/amount-range", params, true, new RequestCallback2() {
                        @Override
                        public void Fail(String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On a request failure this listener restores minAmount from
                                    // its baseline and re-renders.
                                    TeamInfoActivity.this.minAmount = oldMinAmount;
                                    TeamInfoActivity.this.refreshAmount();
                                    ToastUtil.show(TeamInfoActivity.this, "\u66f4\u65b0\u5956\u52b1\u91d1\u989d\u533a\u95f4\u5931\u8d25");
                                }
                            });
                        }

                        @Override
                        public void Success(String body) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Response result = JsonUtils.fromJson(body, Response.class);
                                    if (result.getHeader().getStatus() == 0) {
                                        // Accepted values become the new rollback baseline.
                                        oldMinAmount = TeamInfoActivity.this.minAmount;
                                        oldMaxAmount = TeamInfoActivity.this.maxAmount;
                                    } else {
                                        // A rejected range restores both values and rewrites the
                                        // edits.
                                        TeamInfoActivity.this.minAmount = oldMinAmount;
                                        TeamInfoActivity.this.maxAmount = oldMaxAmount;
                                        TeamInfoActivity.this.refreshAmount();
                                        ToastUtil.show(TeamInfoActivity.this, result.getHeader().getMsg());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        maxAmountEdit = findViewById(R.id.et_max_amount);
        // Same save as the minimum listener, triggered from the maximum field; on a request
        // failure it restores maxAmount from its baseline.
        maxAmountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                } else {
                    try {
                        TeamInfoActivity.this.minAmount = new BigDecimal(minAmountEdit.getText().toString());
                        TeamInfoActivity.this.maxAmount = new BigDecimal(maxAmountEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        TeamInfoActivity.this.refreshAmount();
                        return;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("groupId", groupId);
                    params.put("minGrabAmount", TeamInfoActivity.this.minAmount);
                    params.put("maxGrabAmount", TeamInfoActivity.this.maxAmount);
                    ApiClient.getInstance().post("/award/amount-range", params, true, new RequestCallback2() {
                        @Override
                        public void Fail(String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TeamInfoActivity.this.maxAmount = oldMaxAmount;
                                    TeamInfoActivity.this.refreshAmount();
                                    ToastUtil.show(TeamInfoActivity.this, "\u66f4\u65b0\u5956\u52b1\u91d1\u989d\u533a\u95f4\u5931\u8d25");
                                }
                            });
                        }

                        @Override
                        public void Success(String body) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Response result = JsonUtils.fromJson(body, Response.class);
                                    if (result.getHeader().getStatus() == 0) {
                                        oldMinAmount = TeamInfoActivity.this.minAmount;
                                        oldMaxAmount = TeamInfoActivity.this.maxAmount;
                                    } else {
                                        TeamInfoActivity.this.minAmount = oldMinAmount;
                                        TeamInfoActivity.this.maxAmount = oldMaxAmount;
                                        TeamInfoActivity.this.refreshAmount();
                                        ToastUtil.show(TeamInfoActivity.this, result.getHeader().getMsg());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        leaveButton = findViewById(R.id.btn_leave);
        leaveGroupButton = findViewById(R.id.btn_leav);
        // The owner's button goes through showLeaveDialog to the dismissGroup endpoint;
        // leaveButton, shown to members, goes through showQuitDialog to the leave endpoint.
        leaveGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLeaveDialog();
            }
        });
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuitDialog();
            }
        });
        clearView = findViewById(R.id.view_clear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearHistoryDialog();
            }
        });
        muteView = findViewById(R.id.view_mute);
        qrView = findViewById(R.id.view_qr);
        qrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQrDialog();
            }
        });
        redLayout = findViewById(R.id.lay_red);
        guideAnchorText = findViewById(R.id.textView55);
        // Opens TeamFoundRedActivity with the group id, the same screen the guide overlay leads
        // to.
        redLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication(), TeamFoundRedActivity.class);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the launch extras and the current account id; groupId must be present, since every
     * request here sends it.
     */
    @Override
    protected void initView() {
        this.groupId = getIntent().getStringExtra("groupId");
        this.tage = getIntent().getStringExtra("tage");
        this.accId = AppConfig.get("IM_ACCID").toString();
        if ("9".equals(tage)) {
            showGuide();
        }
    }

    /**
     * A missing "Count" value becomes "", which never equals "1", so the owner's leave button
     * stays hidden.
     */
    @Override
    protected void loadData() {
        countValue = getSharedPreferences("Count", MODE_PRIVATE).getString("Count", "");
    }

    /**
     * On ACTION_DOWN, a tap outside the focused EditText hides the keyboard and clears focus;
     * clearing focus fires the amount edits' focus listeners, which is what sends an edited amount
     * range. That event then takes the normal dispatch. Other actions go to the window first and
     * fall back to onTouchEvent when no view consumes them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEdit(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    v.clearFocus();
                }
            }
            return super.dispatchTouchEvent(event);
        }
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Confirmation dialog that calls dismissGroup; on a zero status it returns RESULT_OK with type
     * "leave" to the caller and finishes. The dialog closes as soon as the request is sent; a
     * failure is only logged and a non-zero status leaves the screen open.
     */
    public void showLeaveDialog() {
        actionDialog = new Dialog(this, R.style.edit_AlertDialog_stylee);
        actionDialog.setContentView(R.layout.activity_deles);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView button = actionDialog.findViewById(R.id.sure);
                TextView cancelTextview = actionDialog.findViewById(R.id.cancel);
                TextView textView = actionDialog.findViewById(R.id.tips);
                textView.setText("\u60a8\u786e\u5b9a\u8981\u5220\u9664\u5e76\u9000\u51fa\u7fa4\u5417");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("groupId", groupId);
                        ApiClient.getInstance().post("/im/group/dismissGroup", params, true, new RequestCallback2() {
                            @Override
                            public void Fail(String error) {
                                Logger.error(error);
                            }

                            @Override
                            public void Success(String body) {
                                Logger.info(body);
                                Response result = JsonUtils.fromJson(body, Response.class);
                                if (result.getHeader().getStatus() == 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra("type", "leave");
                                    setResult(RESULT_OK, intent);
                                    finish(); // 结束当前
                                }
                            }
                        });
                        actionDialog.dismiss();
                    }
                });
                cancelTextview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //取消
                        actionDialog.dismiss();
                    }
                });
                actionDialog.show();
                actionDialog.setCanceledOnTouchOutside(false);
                // x = 0 and y = 40 offset the dialog from its gravity position; the attributes
                // take effect through onWindowAttributesChanged after show.
                WindowManager.LayoutParams mlayoutParams = actionDialog.getWindow().getAttributes();
                mlayoutParams.x = 0;
                mlayoutParams.y = 40;
                actionDialog.onWindowAttributesChanged(mlayoutParams);
            }
        });
    }

    /**
     * Confirmation dialog that clears the stored chat history for this group's team session
     * through the NIM message service and then notifies MessageListPanelHelper with the group id.
     * No request goes to the app server.
     */
    public void showClearHistoryDialog() {
        actionDialog = new Dialog(this, R.style.edit_AlertDialog_stylee);
        actionDialog.setContentView(R.layout.activity_deles);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView button = actionDialog.findViewById(R.id.sure);
                TextView cancelTextview = actionDialog.findViewById(R.id.cancel);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NIMClient.getService(MsgService.class).clearChattingHistory(groupId, SessionTypeEnum.Team);
                        MessageListPanelHelper.getInstance().notifyClearMessages(groupId);
                        actionDialog.dismiss();
                    }
                });
                cancelTextview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //取消
                        actionDialog.dismiss();
                    }
                });
                actionDialog.show();
                actionDialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams mlayoutParams = actionDialog.getWindow().getAttributes();
                mlayoutParams.x = 0;
                mlayoutParams.y = 40;
                actionDialog.onWindowAttributesChanged(mlayoutParams);
            }
        });
    }

    /**
     * Confirmation dialog for a member leaving through /im/group/leave. On a zero status it sets
     * the same RESULT_OK "leave" result as showLeaveDialog, clears the group's chat history and
     * finishes; a non-zero status shows the server message and a failed request a toast.
     */
    public void showQuitDialog() {
        actionDialog = new Dialog(this, R.style.edit_AlertDialog_stylee);
        actionDialog.setContentView(R.layout.activity_deles);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView button = actionDialog.findViewById(R.id.sure);
                TextView cancelTextview = actionDialog.findViewById(R.id.cancel);
                TextView textView = actionDialog.findViewById(R.id.tips);
                textView.setText("\u60a8\u786e\u5b9a\u8981\u5220\u9664\u5e76\u9000\u51fa\u7fa4\u5417");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("groupId", groupId);
                        ApiClient.getInstance().post("/im/group/leave", params, true, new RequestCallback2() {
                            @Override
                            public void Fail(String error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(TeamInfoActivity.this.activity, "\u9000\u7fa4\u5931\u8d25", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void Success(String body) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {   // the chat's message list is cleared on the UI thread
                                Response result = JsonUtils.fromJson(body, Response.class);
                                if (result.getHeader().getStatus() == 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra("type", "leave");
                                    setResult(RESULT_OK, intent);
                                    // History is cleared only after the server confirms, so a
                                    // rejected leave keeps the messages.
                                    NIMClient.getService(MsgService.class).clearChattingHistory(groupId, SessionTypeEnum.Team);
                                    MessageListPanelHelper.getInstance().notifyClearMessages(groupId);
                                    finish(); // 结束当前
                                } else {
                                    ToastUtil.show(TeamInfoActivity.this, result.getHeader().getMsg());
                                }
                                    }
                                });
                            }
                        });
                        actionDialog.dismiss();
                    }
                });
                cancelTextview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //取消
                        actionDialog.dismiss();
                    }
                });
                actionDialog.show();
                actionDialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams mlayoutParams = actionDialog.getWindow().getAttributes();
                mlayoutParams.x = 0;
                mlayoutParams.y = 40;
                actionDialog.onWindowAttributesChanged(mlayoutParams);
            }
        });
    }

    /**
     * Edit dialog for the user's nickname in this group, prefilled with ownNickName. The save
     * button posts the text to updateNickName; ownNickName changes only on a zero status,
     * otherwise the server message is shown. Empty text is sent as is.
     */
    public void showNicknameDialog() {
        nicknameDialog = new Dialog(TeamInfoActivity.this, R.style.edit_AlertDialog_stylee);
        nicknameDialog.setContentView(R.layout.popup_name);
        Button btn_button = (Button) nicknameDialog.findViewById(R.id.bt_button);
        closeImage = (ImageView) nicknameDialog.findViewById(R.id.im_cuowu);
        dialogEdit = (EditText) nicknameDialog.findViewById(R.id.et_text);
        dialogEdit.setText(ownNickName);
        // Alpha 1f keeps the activity window fully opaque behind the dialog.
        setActivityAlpha(this, 1f);
        btn_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String nickname = dialogEdit.getText().toString();
                Map<String, Object> params = new HashMap<>();
                params.put("groupId", TeamInfoActivity.this.groupId);
                params.put("accId", TeamInfoActivity.this.accId);
                params.put("nickname", nickname);
                ApiClient.getInstance().post("/im/group/updateNickName", params, true, new RequestCallback2() {
                    @Override
                    public void Fail(String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(TeamInfoActivity.this, error);
                            }
                        });
                    }

                    @Override
                    public void Success(String body) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.error(body);
                                Response result = JsonUtils.fromJson(body, Response.class);
                                if (result.getHeader().getStatus() == 0) {
                                    TeamInfoActivity.this.ownNickName = nickname;
                                    TeamInfoActivity.this.refreshNickname();
                                } else {
                                    DialogUtils.showDialog(TeamInfoActivity.this, "\u63d0\u793a", result.getHeader().getMsg());
                                }
                            }
                        });
                    }
                });
                // The dialog closes right after sending; the reply decides later whether the field
                // changes.
                nicknameDialog.dismiss();
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nicknameDialog.dismiss();
            }
        });
        nicknameDialog.show();
        nicknameDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams mlayoutParams = nicknameDialog.getWindow().getAttributes();
        mlayoutParams.x = 0;
        mlayoutParams.y = 40;
        nicknameDialog.onWindowAttributesChanged(mlayoutParams);
    }

    /**
     * Rename dialog, prefilled with groupName and limited to 32 characters by a LengthFilter,
     * though refreshName later displays only the first 8. Saves through /im/group/save with only
     * the id and the new name.
     */
    public void showNameDialog() {
        nameDialog = new Dialog(TeamInfoActivity.this, R.style.edit_AlertDialog_stylee);
        nameDialog.setContentView(R.layout.popup_save);
        Button btn_button = (Button) nameDialog.findViewById(R.id.bt_button);
        closeImage = (ImageView) nameDialog.findViewById(R.id.im_cuowu);
        dialogEdit = (EditText) nameDialog.findViewById(R.id.et_text);
        dialogEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        dialogEdit.setText(groupName);
        setActivityAlpha(this, 1f);
        btn_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String name = dialogEdit.getText().toString();
                Map<String, Object> params = new HashMap<>();
                params.put("id", TeamInfoActivity.this.groupId);
                params.put("name", name);
                ApiClient.getInstance().post("/im/group/save", params, true, new RequestCallback2() {
                    @Override
                    public void Fail(String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(TeamInfoActivity.this, error);
                            }
                        });
                    }

                    @Override
                    public void Success(String body) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Response result = JsonUtils.fromJson(body, Response.class);
                                if (result.getHeader().getStatus() == 0) {
                                    // groupName changes only after a zero status; refreshName then
                                    // re-truncates it and redraws the owner's edit icon.
                                    TeamInfoActivity.this.groupName = name;
                                    TeamInfoActivity.this.refreshName();
                                } else {
                                    DialogUtils.showDialog(TeamInfoActivity.this, "\u63d0\u793a", result.getHeader().getMsg());
                                }
                            }
                        });
                    }
                });
                nameDialog.dismiss();
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nameDialog.dismiss();
            }
        });
        nameDialog.show();
        nameDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams mlayoutParams = nameDialog.getWindow().getAttributes();
        mlayoutParams.x = 0;
        mlayoutParams.y = 40;
        nameDialog.onWindowAttributesChanged(mlayoutParams);
    }

    /**
     * Intro edit dialog; unlike the name dialog it sets no length filter, and refreshIntro
     * displays only the first 24 characters.
     */
    public void showIntroDialog() {
        introDialog = new Dialog(TeamInfoActivity.this, R.style.edit_AlertDialog_stylee);
        introDialog.setContentView(R.layout.popup_savee);
        Button btn_button = (Button) introDialog.findViewById(R.id.bt_button);
        closeImage = (ImageView) introDialog.findViewById(R.id.im_cuowu);
        dialogEdit = (EditText) introDialog.findViewById(R.id.et_text);
        dialogEdit.setText(intro);
        setActivityAlpha(this, 1f);
        btn_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String introText = dialogEdit.getText().toString();
                Map<String, Object> params = new HashMap<>();
                params.put("id", TeamInfoActivity.this.groupId);
                params.put("intro", introText);
                ApiClient.getInstance().post("/im/group/save", params, true, new RequestCallback2() {
                    @Override
                    public void Fail(String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(TeamInfoActivity.this, error);
                            }
                        });
                    }

                    @Override
                    public void Success(String body) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Response result = JsonUtils.fromJson(body, Response.class);
                                if (result.getHeader().getStatus() == 0) {
                                    // intro changes only after a zero status, then refreshIntro
                                    // redraws it.
                                    TeamInfoActivity.this.intro = introText;
                                    TeamInfoActivity.this.refreshIntro();
                                } else {
                                    DialogUtils.showDialog(TeamInfoActivity.this, "\u63d0\u793a", result.getHeader().getMsg());
                                }
                            }
                        });
                    }
                });
                introDialog.dismiss();
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                introDialog.dismiss();
            }
        });
        introDialog.show();
        introDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams mlayoutParams = introDialog.getWindow().getAttributes();
        mlayoutParams.x = 0;
        mlayoutParams.y = 40;
        introDialog.onWindowAttributesChanged(mlayoutParams);
    }

    /**
     * Builds the group QR card with the name, intro, avatar and a QR image of personalCodeUrl,
     * plus buttons to save the card to the gallery or share it. The QR appears only after Glide
     * delivers the avatar bitmap; if the avatar fails to load, onResourceReady never runs and no
     * code is drawn.
     */
    public void showQrDialog() {
        actionDialog = new Dialog(this, R.style.edit_AlertDialog_stylee);
        actionDialog.setContentView(R.layout.item_code);
        runOnUiThread(new Runnable() {
            private RelativeLayout addressLayout;

            @Override
            public void run() {
                qrImageView = actionDialog.findViewById(R.id.xc_image);
                viewNumber = actionDialog.findViewById(R.id.tv_view_number);
                viewName = actionDialog.findViewById(R.id.tv_view_name);
                codeImage = actionDialog.findViewById(R.id.xc_image_code);
                determineButton = actionDialog.findViewById(R.id.bt_button_determine);
                abnormalButton = actionDialog.findViewById(R.id.bt_buttonn_abnormal);
                captureScroll = actionDialog.findViewById(R.id.sc_view);
                addressLayout = actionDialog.findViewById(R.id.rl_address);
                // One-element array so the Glide callback, an inner class, can store the generated
                // bitmap.
                Bitmap[] qrCode = new Bitmap[1];
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewNumber.setText(TeamInfoActivity.this.groupName);
                        viewName.setText(TeamInfoActivity.this.intro);
                        Glide.with(TeamInfoActivity.this).load(TeamInfoActivity.this.photoUrl).into(qrImageView);
                        Glide.with((Activity) TeamInfoActivity.this.activity).asBitmap().load(photoUrl).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                // Builds a 400 by 400 QR bitmap of personalCodeUrl, passing the
                                // avatar bitmap to the generator.
                                qrCode[0] = com.uuzuche.lib_zxing.activity.CodeUtils
                                        .createImage(TeamInfoActivity.this.personalCodeUrl, 400, 400, bitmap);//关键部分
                                codeImage.setImageBitmap(qrCode[0]);
                            }
                        });
                    }
                });
                // Captures the whole card through captureScroll and saves it to the gallery before
                // closing the dialog.
                determineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bitmap bmp = captureScrollView(captureScroll);
                        saveImage(bmp);
                        actionDialog.dismiss();
                    }
                });
                // Shares the card to a chat session (type 0) and closes the dialog.
                abnormalButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendToWeixin(0);
                        actionDialog.dismiss();
                        setActivityAlpha(TeamInfoActivity.this, 1f);
                    }
                });
                actionDialog.show();
                actionDialog.setCanceledOnTouchOutside(true);
                WindowManager.LayoutParams mlayoutParams = actionDialog.getWindow().getAttributes();
                mlayoutParams.x = 0;
                mlayoutParams.y = 40;
                actionDialog.onWindowAttributesChanged(mlayoutParams);
            }
        });
    }

    /**
     * Handles the image flow only for RESULT_OK: codes 10000 and 11000 bring a picked image that
     * goes to the cropper, and the crop result is handled per pickType. HEAD and ALBUM crop 1:1 to
     * 800 by 800, RED crops 16:9 to 800 by 450. Cancelled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10000: {
                    // The image for code 10000 is read from a fixed file in the cache directory,
                    // exposed through the app's FileProvider authority.
                    Uri sourceUri = FileProvider.getUriForFile(TeamInfoActivity.this, "com.belvezo.fileprovider", new File(getCacheDir() + "/qungougou_shot.jpg"));
                    switch (pickType) {
                        case HEAD:
                        case ALBUM:
                            ImageHelper.cropImage(TeamInfoActivity.this, sourceUri, 1, 1, 800, 800);
                            break;
                        case RED:
                            ImageHelper.cropImage(TeamInfoActivity.this, sourceUri, 16, 9, 800, 450);
                            break;
                    }
                    break;
                }
                case 11000: {
                    // Code 11000 takes the image URI from the result data; without data nothing
                    // happens.
                    if (data == null) {
                        return;
                    }
                    Uri sourceUri = data.getData();
                    switch (pickType) {
                        case HEAD:
                        case ALBUM:
                            ImageHelper.cropImage(TeamInfoActivity.this, sourceUri, 1, 1, 800, 800);
                            break;
                        case RED:
                            ImageHelper.cropImage(TeamInfoActivity.this, sourceUri, 16, 9, 800, 450);
                            break;
                    }
                    break;
                }
                // The cropped file's URI comes from UCrop.getOutput(data), and pickType again
                // decides where it goes.
                case UCrop.REQUEST_CROP: {
                    switch (pickType) {
                        case HEAD:
                            // The avatar upload reuses the file name from the fileName query value
                            // of the current photoUrl, the same extraction as the award dialog;
                            // when none is found a toast is shown and nothing is uploaded.
                            Pattern pattern = Pattern.compile(".*[?&]fileName=(.*)&?.*$");
                            Matcher matcher = pattern.matcher(photoUrl);
                            String fileName = "";
                            while (matcher.find()) {
                                fileName = matcher.group(1);
                            }
                            if (fileName == "") {
                                ToastUtil.show(TeamInfoActivity.this, "\u83b7\u53d6\u56fe\u7247\u540d\u79f0\u5931\u8d25");
                                return;
                            }
                            // Passes the cropped output, the "group" category, the reused name and
                            // the group id; on success only the avatar view is reloaded from the
                            // returned URL, while photoUrl keeps its value until the next load.
                            ImageHelper.upload(TeamInfoActivity.this, UCrop.getOutput(data), "group", fileName, groupId, new ImageHelper.UploadCallback() {
                                @Override
                                public void onFail(String error) {
                                    TeamInfoActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show(TeamInfoActivity.this, error);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(String fileName, String url) {
                                    TeamInfoActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide.with(TeamInfoActivity.this).load(url).into(photoView);
                                        }
                                    });
                                }
                            });
                            break;
                        case ALBUM:
                            Uri sourceUri = UCrop.getOutput(data);
                            // sourceUri is captured by the OK listener when the popup is built;
                            // because the dismiss listener nulls albumPopup, a crop after any
                            // dismissal builds a new popup whose listener uploads that latest
                            // crop.
                            if (albumPopup == null) {
                                View view = LayoutInflater.from(this).inflate(R.layout.pop_album_add, null, false);
                                albumPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                albumOkButton = albumPopup.getContentView().findViewById(R.id.btn_ok);
                                albumOkButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The album image is uploaded only when OK is pressed, not
                                        // when the crop returns; the popup is dismissed right
                                        // after the upload starts.
                                        ImageHelper.upload(TeamInfoActivity.this, sourceUri, "group", null, null, new ImageHelper.UploadCallback() {
                                            @Override
                                            public void onFail(String error) {
                                                TeamInfoActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DialogUtils.showDialog(TeamInfoActivity.this, "\u63d0\u793a", error);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onSuccess(String fileName, String url) {
                                                String targetUrl = albumUrlEdit.getText().toString();
                                                if (!Pattern.compile("https?://.*").matcher(targetUrl).find()) {
                                                    targetUrl = "http://" + targetUrl;
                                                }
                                                Map<String, Object> params = new HashMap<>();
                                                params.put("gid", TeamInfoActivity.this.groupId);
                                                // The server receives the uploaded file name, and
                                                // the image object in its reply is appended to the
                                                // album grid.
                                                params.put("imgUrl", fileName);
                                                params.put("targetUrl", targetUrl);
                                                params.put("imgDesc", "");
                                                ApiClient.getInstance().post("/im/group/addImg", params, true, new RequestCallback2() {
                                                    @Override
                                                    public void Fail(String error) {
                                                        DialogUtils.showDialog(TeamInfoActivity.this, "\u63d0\u793a", "\u4e0a\u4f20\u7fa4\u76f8\u518c\u5931\u8d25");
                                                    }

                                                    @Override
                                                    public void Success(String body) {
                                                        GroupImgResp result = JsonUtils.fromJson(body, GroupImgResp.class);
                                                        Logger.error(body);
                                                        if (result.getHeader().getStatus() == 0) {
                                                            GroupImg data = result.getData();
                                                            TeamInfoActivity.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    groupAlbumAdapter.addImage(data);
                                                                }
                                                            });
                                                        }
                                                    }
                                                });

                                            }
                                        });
                                        albumPopup.dismiss();
                                    }
                                });
                                albumCancelButton = albumPopup.getContentView().findViewById(R.id.btn_cancel);
                                albumCancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        albumPopup.dismiss();
                                    }
                                });
                                albumPhotoView = albumPopup.getContentView().findViewById(R.id.iv_photo);
                                // Tapping the preview re-picks with the ALBUM type and dismisses
                                // this popup, so the next crop result builds a new one.
                                albumPhotoView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TeamInfoActivity.this.onPick(GroupAlbumAdapter.PickType.ALBUM);
                                        ImageHelper.showPickDialog(TeamInfoActivity.this);
                                        albumPopup.dismiss();
                                    }
                                });
                                albumUrlEdit = albumPopup.getContentView().findViewById(R.id.et_url);
                                albumPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        TeamInfoActivity.this.setWindowAlpha(1f);
                                        albumPopup = null;
                                    }
                                });
                            }
                            // Dims the activity to half alpha while the popup shows; the dismiss
                            // listener restores 1.
                            setWindowAlpha(0.5f);
                            if (!albumPopup.isShowing()) {
                                albumPopup.showAtLocation(leaveButton.getRootView(), Gravity.BOTTOM, 0, 0);
                            }
                            Glide.with(albumPopup.getContentView()).load(sourceUri).into(albumPhotoView);
                            break;
                        // Makes sure the award dialog exists and is visible, then uploads the crop
                        // under "redenvelope"; a success stores the returned URL in redPicUrl,
                        // which the dialog's OK button later parses for the file name.
                        case RED:
                            if (redDialog == null) {
                                initRedDialog();
                            }
                            if (!redDialog.isShowing()) {
                                redDialog.show();
                            }
                            ImageHelper.upload(TeamInfoActivity.this, UCrop.getOutput(data), "redenvelope", null, null, new ImageHelper.UploadCallback() {
                                @Override
                                public void onFail(String error) {
                                    TeamInfoActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show(TeamInfoActivity.this, error);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(String fileName, String url) {
                                    // Stored before the view update so the OK button can use it
                                    // even while the preview is still loading.
                                    TeamInfoActivity.this.redPicUrl = url;
                                    TeamInfoActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide.with(TeamInfoActivity.this).load(url).into(redPhotoView);
                                            redTipText.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            });
                            break;
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Attaches SoftKeyboardAdjuster after the base class has created the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoftKeyboardAdjuster.attach(this);
    }

    /**
     * The home action finishes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-attaches SoftKeyboardAdjuster and reloads the group so changes made on other screens show
     * up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SoftKeyboardAdjuster.attach(this);
        loadGroupInfo();
    }
}
