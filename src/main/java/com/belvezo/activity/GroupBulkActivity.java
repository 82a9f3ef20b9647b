/*
 * Shows the pick-up screen for a group-buy order: it reads the order and group ids from the
 * launching intent, asks the server for the pick-up code, and fills the page with a QR code,
 * amount, buyer details and delivery address. The fetched delivery coordinates feed a sheet that
 * opens walking directions in one of two installed map apps. Sharing captures the scroll view into
 * a bitmap and sends it through the WeChat SDK to a chat or the timeline. Some decorative views
 * are hidden before the capture and shown again in onResume.
 */
package com.belvezo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.MyApp;
import com.belvezo.R;
import com.belvezo.bean.GroupBulkData;
import com.belvezo.im.session.ChatLauncher;
import com.belvezo.utils.AmountTextWatcher;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.XCRoundRectImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

/**
 * Screen flow: initData reads the intent extras, initView binds views and listeners, and loadData
 * starts the network fetch that fills the views.
 */
public class GroupBulkActivity extends BaseActivity {

    private RelativeLayout layoutLeftOut;

    private RelativeLayout layoutOut;

    private TextView tvCode;

    private ImageView ivCode;

    private TextView tvName;

    private TextView tvMobile;

    private TextView tvOrder;

    private TextView tvAddress;

    private XCRoundRectImageView ivXcImage;

    private Button btButton;

    private Button btShare;

    private PromptDialog bottomDialog;

    private RelativeLayout layoutPosit;

    /**
     * Filled only by the pick-up code response and 0.0 until it arrives; the map sheet reads these
     * raw values for the Baidu intent and converts them for the Amap intent.
     */
    private double deliveryLat;

    private double deliveryLng;

    private String deliveryAddress;

    private String orderId;

    private boolean isCreate;

    private String groupId;

    private TextView tvGroupBuying;

    private RelativeLayout layoutGd1;

    private RelativeLayout layoutGd2;

    private ImageView ivView;

    private ImageView ivImage1;

    private ImageView ivImage2;

    private ImageView imDelete;

    private RelativeLayout layoutDelete;

    /**
     * A new popup is built on every share tap and this field keeps the latest one so its click
     * handlers can dismiss it.
     */
    private PopupWindow sharePopup;

    /**
     * Holds the last parsed response so the whole order payload stays available after the UI is
     * filled.
     */
    private GroupBulkData.DataBean dataBean;

    private ScrollView scrollView;

    private String count;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_bulk;
    }

    /**
     * The second argument is passed straight to Bitmap.compress as JPEG quality (0 to 100), not as
     * a size limit, so 80 means quality 80; the result is a new bitmap decoded from the JPEG
     * bytes, with no alpha channel.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxSizeKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, maxSizeKb, out);

        // The stream is cleared so only the bytes of the following compress call are decoded.
        out.reset();
        bitmap.compress(Bitmap.CompressFormat.JPEG, maxSizeKb, out);
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, null);
    }

    /**
     * Fades the whole activity window to the given alpha and sets FLAG_DIM_BEHIND; the share popup
     * calls it with 0.5 when it opens and with 1 to restore the window.
     */
    public void setWindowAlpha(Activity activity, float floatalpha) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = floatalpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void initData() {

        // The saved order id is read from the private "orderid" preferences file, with an empty
        // string when the key is absent.
        SharedPreferences orderid = getSharedPreferences("orderid", MODE_PRIVATE);

        savedOrderId = orderid.getString("orderid", "");

        Intent intent = getIntent();
        // The launching intent must carry a Bundle under "red"; without it getBundleExtra returns
        // null and the following getString call throws.
        Bundle bundle = intent.getBundleExtra("red");
        orderId = bundle.getString("id");
        isCreate = bundle.getBoolean("create");
        groupId = bundle.getString("groupId");
        count = bundle.getString("countt");

    }

    private String savedOrderId;

    @Override
    protected void initView() {
        scrollView = findViewById(R.id.sc_view);
        tvName = findViewById(R.id.tv_view_name);
        tvMobile = findViewById(R.id.tv_view_number);
        tvOrder = findViewById(R.id.tv_view_order);
        tvAddress = findViewById(R.id.tv_view_dz);
        ivXcImage = findViewById(R.id.xc_image);
        btShare = findViewById(R.id.bt_share);
        layoutPosit = findViewById(R.id.rl_posit);

        tvGroupBuying = findViewById(R.id.view);

        layoutGd1 = findViewById(R.id.rl_gd1);

        layoutGd2 = findViewById(R.id.rl_gd2);
        ivView = findViewById(R.id.im_view);
        btButton = findViewById(R.id.bt_button);
        layoutOut = findViewById(R.id.rl_outt);
        tvCode = findViewById(R.id.tv_code);
        layoutLeftOut = findViewById(R.id.rl_left_out);
        ivCode = findViewById(R.id.im_code);

        // One dialog is created per activity and reused by the position handler each time the
        // navigation sheet opens.
        bottomDialog = new PromptDialog(this);//创建默认弹窗
        bottomDialog.getDefaultBuilder()
                .touchAble(true)//设置是否可触摸
                .round(3)//设置圆角
                .loadingDuration(3000);//设置显示时长

        // The action depends on the "countt3" value in AppConfig: "3" opens PickGroupActivity and
        // then finishes; "1" opens the team chat for groupId and keeps this screen; "2" only
        // finishes; any other value does nothing. The bottom button below runs the same branches.
        layoutLeftOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // AppConfig.get must return non-null for "countt3", otherwise toString
                        // throws before any branch runs.
                        String countt = AppConfig.get("countt3").toString();
                        if ("3".equals(countt)) {
                            Intent intent = new Intent(GroupBulkActivity.this, PickGroupActivity.class);
                            startActivity(intent);
                        } else {
                            if ("1".equals(countt)) {
                                ChatLauncher.startTeamChat(GroupBulkActivity.this.getApplication(), groupId);
                                return;
                            } else if ("2".equals(countt)) {

                            } else {
                                return;
                            }
                        }
                        finish();
                    }
                });
            }
        });

        // Same branch logic as the back area, so the bottom button and the back area always act
        // the same way.
        btButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String countt = AppConfig.get("countt3").toString();
                        if ("3".equals(countt)) {
                            Intent intent = new Intent(GroupBulkActivity.this, PickGroupActivity.class);
                            startActivity(intent);
                        } else {
                            if ("1".equals(countt)) {
                                ChatLauncher.startTeamChat(GroupBulkActivity.this.getApplication(), groupId);
                                return;
                            } else if ("2".equals(countt)) {

                            } else {
                                return;
                            }
                        }
                        finish();
                    }
                });
            }
        });

        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopup();
            }
        });

        // Opens an action sheet with Baidu and Amap directions to the delivery point from the last
        // pick-up code response.
        layoutPosit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 将百度坐标转换为高德坐标
                double x = deliveryLng - 0.0065, y = deliveryLat - 0.006;
                // The offset point is turned into polar form, with small sine and cosine
                // corrections on the radius and the angle, and then back to Cartesian form below.
                double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
                double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);

                double amapLng = z * Math.cos(theta);//转换后的经度
                double amapLat = z * Math.sin(theta);//转换后的纬度

                // Install checks are saved to AppConfig as 1/2 and 3/4 and read back as strings so
                // the sheet buttons can test them when tapped; the checks run again every time the
                // sheet opens.
                AppConfig.put("pack", isAppInstalled("com.autonavi.minimap") ? 1 : 2, true);
                AppConfig.put("mess", isAppInstalled("com.baidu.BaiduMap") ? 3 : 4, true);
                PromptButton messageCancel = new PromptButton("取消", null);
                messageCancel.setTextColor(Color.parseColor("#47DACA"));
                String pack = AppConfig.get("pack").toString();
                String mess = AppConfig.get("mess").toString();
                bottomDialog.showAlertSheet("", true, messageCancel,
                        new PromptButton("百度地图", new PromptButtonListener() {
                            @Override
                            public void onClick(PromptButton animatorExecuteBean) {
                                if (mess.equals("3")) {
                                    Intent intent = new Intent();
                                    // Baidu receives the unconverted latitude and longitude in a
                                    // walking-direction URI.
                                    intent.setData(Uri.parse("baidumap://map/direction?destination=" + deliveryLat + "," + deliveryLng + "&mode=walking"));
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(context, "您的设备上没有发现百度地图", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }), new PromptButton("高德地图", new PromptButtonListener() {
                            @Override
                            public void onClick(PromptButton animatorExecuteBean) {
                                if (pack.equals("1")) {
                                    // The Amap URI carries the converted coordinates and the
                                    // Uri-encoded delivery address as the destination name;
                                    // intent.setPackage below makes only the Amap app handle it.
                                    StringBuffer stringBuffer = new StringBuffer("androidamap://route?sourceApplication=")
                                            .append("amap")
                                            .append("&dlat=")
                                            .append(amapLat)
                                            .append("&dlon=")
                                            .append(amapLng)
                                            .append("&dname=")
                                            .append(Uri.encode(deliveryAddress))
                                            .append("&dev=")
                                            .append(0)
                                            .append("&t=")
                                            .append(4);
                                    Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(stringBuffer.toString()));
                                    intent.setPackage("com.autonavi.minimap");
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(context, "您的设备上没有发现高德地图", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                );
            }
        });
    }

    /**
     * flag 0 sends to a WeChat chat session and any other value sends to the timeline. The
     * BASE_URL lookup fills a local that nothing else reads.
     */
    private void shareImage(int flag) {
        String baseUrl = "";
        if (AppConfig.contains("BASE_URL")) {
            baseUrl = AppConfig.get("BASE_URL").toString();
        }

        // Decorative views are hidden before the capture so they stay out of the shared image;
        // onResume shows them again.
        layoutGd2.setVisibility(RelativeLayout.VISIBLE);
        ivView.setVisibility(View.GONE);
        layoutOut.setVisibility(View.GONE);
        layoutGd1.setVisibility(View.GONE);

        Bitmap bitmap = captureScrollView(scrollView);

        // 创建图片对象
        WXImageObject imageObject = new WXImageObject(compressBitmap(bitmap, 80));

        // 创建消息对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        // 设置缩略图
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
        msg.setThumbImage(thumbBitmap);
        // Recycling is safe only here, after both the compressed copy and the thumbnail have been
        // made from the capture.
        bitmap.recycle();

        // 构造请求
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        MyApp.wxApi.sendReq(req);
    }


    /**
     * Despite the parameter name, the argument is a package name; getPackageInfo throws
     * NameNotFoundException when that package is not installed, which maps to false.
     */
    private boolean isAppInstalled(String url) {
        try {
            getPackageManager().getPackageInfo(url, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showSharePopup() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popupdow_share, null, false);
        // The focusable popup spans the full width and is placed at the bottom of the decor view;
        // the dismiss listener restores full window alpha however the popup closes, including
        // outside taps.
        sharePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(GroupBulkActivity.this, 1f);
            }
        });
        setWindowAlpha(GroupBulkActivity.this, 0.5f);
        //初始化控件
        ivImage1 = popupView.findViewById(R.id.iv_image1);
        ivImage2 = popupView.findViewById(R.id.iv_image2);
        imDelete = popupView.findViewById(R.id.im_delt);
        layoutDelete = popupView.findViewById(R.id.rl_delt);

        View rootView = getWindow().getDecorView();
        sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        // The first icon shares to a chat (flag 0) and the second to the timeline (flag 1); each
        // closes the popup after the request is sent.
        ivImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(0);
                sharePopup.dismiss();
                setWindowAlpha(GroupBulkActivity.this, 1f);
            }
        });
        ivImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(1);
                sharePopup.dismiss();
                setWindowAlpha(GroupBulkActivity.this, 1f);
            }
        });
        layoutDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                setWindowAlpha(GroupBulkActivity.this, 1f);
            }
        });
    }

    /**
     * The capture height is the sum of each child's height divided by 1.22 and truncated, so a
     * single child 1220 px tall gives a 1000 px bitmap; only that top part of the drawn content is
     * kept. A zero width or zero total height makes Bitmap.createBitmap throw
     * IllegalArgumentException.
     */
    public static Bitmap captureScrollView(ScrollView scrollView) {
        int h = 0;
        Bitmap bitmap;
        // 根据子控件高度计算截图高度
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += (int) (scrollView.getChildAt(i).getHeight() / 1.22);
        }
        // 创建对应大小的bitmap
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    @Override
    protected void loadData() {
        // The fetch runs after initData, so orderId already holds the value from the intent
        // bundle.
        fetchPickUpCode();
    }

    public void fetchPickUpCode() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        // The request body sends only the orderId from the intent; failures are only logged and
        // leave the views unchanged.
        ApiClient.getInstance().post("/gb/pickup/getPickUpCode", params, true,
                new RequestCallback2() {
                    @Override
                    public void Fail(String fail) {
                        Logger.error(fail);
                    }

                    @Override
                    public void Success(String json) {
                        Logger.info(json);
                        // The response is parsed and applied on the UI thread because the callback
                        // may arrive on another thread and every step here touches views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GroupBulkData data = JsonUtils.fromJson(json, GroupBulkData.class);
                                dataBean = data.getData();

                                String codeUrl = dataBean.getCodeUrl();
                                int payMoney = dataBean.getPayMoney();
                                deliveryLat = dataBean.getDeliveryLat();
                                deliveryLng = dataBean.getDeliveryLng();
                                deliveryAddress = dataBean.getDeliveryAddress();

                                // The QR code encodes the server-sent codeUrl at 400 by 400 pixels
                                // with the app logo in the centre.
                                Bitmap bitmap = CodeUtils.createImage(codeUrl,
                                        400, 400,
                                        BitmapFactory.decodeResource(getResources(), R.drawable.logo));

                                // payMoney is an integer passed through
                                // AmountTextWatcher.centsToYuan before display.
                                tvCode.setText("" + AmountTextWatcher.centsToYuan(payMoney));
                                ivCode.setImageBitmap(bitmap);

                                tvName.setText(dataBean.getUserInfo().getNickname());
                                // Numbers of at least 11 characters are masked to the first four
                                // and the characters at positions 7 to 10, so "13812345678" shows
                                // as "1381***5678"; shorter or null numbers leave the field
                                // unchanged.
                                if (dataBean.getUserInfo().getMobile() != null && dataBean.getUserInfo().getMobile().length() >= 11) {
                                    tvMobile.setText(dataBean.getUserInfo().getMobile().substring(0, 4) + "***" + dataBean.getUserInfo().getMobile().substring(7, 11));
                                }
                                Glide.with(getApplication()).load(dataBean.getUserInfo().getPhotoUrl()).into(ivXcImage);
                                tvOrder.setText("单号:" + dataBean.getOrderId());
                                tvAddress.setText(dataBean.getDeliveryAddress());
                                tvGroupBuying.setText("您成功参与了团购(" + dataBean.getGroupBuyingName() + ")");

                            }
                        });
                    }
                });
    }

    /**
     * Shows the views shareImage hid for the capture again, so they come back after returning from
     * WeChat.
     */
    @Override
    protected void onResume() {
        super.onResume();
        layoutGd2.setVisibility(RelativeLayout.VISIBLE);
        ivView.setVisibility(View.VISIBLE);
        layoutOut.setVisibility(View.VISIBLE);
        layoutGd1.setVisibility(View.VISIBLE);
    }
}
