/*
 * Shows one in-store red envelope and lets the user claim it, show its redemption QR code, dial
 * the shop or open a route to it in an installed map app. initView reads the envelope id and
 * remaining daily grabs from the launching Intent and wires the click handlers. loadData calls
 * loadShopInfo, which posts the id and, on the UI thread, parses the reply into ShopData. It
 * caches status, phone, code URL, coordinates, address and claim records in fields that the
 * handlers and RedRecordAdapter read later. A successful grabRedEnvelope call reloads the details
 * so the status view refreshes.
 */
package com.belvezo.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.google.gson.Gson;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.MyApp;
import com.belvezo.R;
import com.belvezo.base.HorizontalListView;
import com.belvezo.bean.ShopData;
import com.belvezo.bean.ShopGrabData;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.ClickUtil;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

/**
 * 描述:到店红包
 */
public class ShopRedActivity extends BaseActivity {
    private ImageView bgImage;
    private TextView viewText;
    private TextView infoText;
    private TextView moneyText;
    private ImageView pendingImage;
    private ImageView usedImage;
    private ImageView expiredImage;
    private ImageView invalidImage;
    private ImageView expiredBadge;
    private ImageView fastExpiredBadge;
    private TextView descText;
    private TextView infosText;
    private TextView validText;
    private TextView addressText;
    private TextView openTimeText;
    private TextView closeTimeText;
    private TextView statusText;
    private TextView phoneText;
    private TextView drawOptionText;
    private TextView dateRangeText;
    private RelativeLayout phoneLayout;
    private HorizontalListView shopListView;
    private TextView grabCountText;
    private RelativeLayout shopItemLayout;
    private RelativeLayout out2Layout;
    /**
     * Claimers of this envelope from the last successful load; RedRecordAdapter reads this field
     * directly, so it must be set before the adapter is attached.
     */
    private List<ShopData.DataBean.RedRecordBean> redRecords;
    private Dialog codeDialog;
    private String shortDescribe;
    private String drawOption;
    /**
     * Server status code: 1 to be used, 2 used, 3 expired, 4 to be claimed, 7 not yet in effect, 8
     * about to expire. It stays 0 until a load succeeds, so taps on the shop area do nothing
     * before then.
     */
    private int shopStatus;
    private RelativeLayout maskLayout;
    private ScrollView infoScroll;
    private RelativeLayout shopLayout;
    private RelativeLayout outLayout;
    private RelativeLayout groupOutLayout;
    private String shopTel;
    private String shopName;
    /**
     * Text encoded into the QR image by showCodeDialog when the status is 1.
     */
    private String codeUrl;
    /**
     * Read only to build the toast text about daily chances.
     */
    private Integer dailyGrabLimit;
    /**
     * Id sent with both the detail and the grab request; initView sets it, so loadShopInfo depends
     * on initView having run.
     */
    private String envelopeId;
    /**
     * Remaining grabs for today as a decimal string from the Intent. It is never updated here, so
     * every toast in this screen computes from the value passed at launch.
     */
    private String remainTimes;
    private PromptDialog promptDialog;
    /**
     * Shop coordinates from the last load; both are 0 until then.
     */
    private double lng;
    private double lat;
    private String shopAddress;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopred;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // Only the count is needed, for the toast wording; the grab limit itself is enforced by
        // whatever supplied remainTimes.
        dailyGrabLimit = MyApp.systemConfig.getShopRedEnvGrabTimesPerUser();
        // The launching Intent must carry a Bundle under "red" holding "id" and "remainTimes";
        // without it, getBundleExtra returns null and the next line throws.
        Bundle b = getIntent().getBundleExtra("red");
        envelopeId = b.getString("id");
        remainTimes = b.getString("remainTimes");

        maskLayout = (RelativeLayout) findViewById(R.id.mask);
        infoScroll = (ScrollView) findViewById(R.id.sv_shop_info);
        bgImage = (ImageView) findViewById(R.id.im_group_bg);

        viewText = (TextView) findViewById(R.id.tv_view);
        infoText = (TextView) findViewById(R.id.tv_imfo);
        moneyText = (TextView) findViewById(R.id.tv_money);

        pendingImage = (ImageView) findViewById(R.id.im_dai);
        usedImage = (ImageView) findViewById(R.id.im_yi);
        expiredImage = (ImageView) findViewById(R.id.im_guoqi);
        invalidImage = (ImageView) findViewById(R.id.im_yxf);
        expiredBadge = (ImageView) findViewById(R.id.im_wfx);
        fastExpiredBadge = (ImageView) findViewById(R.id.im_kgq);
        descText = (TextView) findViewById(R.id.info);

        infosText = (TextView) findViewById(R.id.tv_infos);
        validText = (TextView) findViewById(R.id.tv_you);
        addressText = (TextView) findViewById(R.id.tv_names);
        openTimeText = (TextView) findViewById(R.id.tv_kai);
        closeTimeText = (TextView) findViewById(R.id.tv_stop);
        statusText = (TextView) findViewById(R.id.tv_zt);
        phoneText = (TextView) findViewById(R.id.tv_iphone);
        drawOptionText = (TextView) findViewById(R.id.tv_names1);
        dateRangeText = (TextView) findViewById(R.id.tv_names2);

        phoneLayout = (RelativeLayout) findViewById(R.id.rl_shop_times);

        shopListView = (HorizontalListView) findViewById(R.id.shop_list);
        grabCountText = (TextView) findViewById(R.id.tv_items);
        shopItemLayout = (RelativeLayout) findViewById(R.id.rl_shop_item);
        out2Layout = (RelativeLayout) findViewById(R.id.rl_out2);

        promptDialog = new PromptDialog(this);
        // The sheet built from this dialog backs the map-app chooser opened from groupOutLayout.
        promptDialog.getDefaultBuilder().touchAble(true).round(3f).loadingDuration(3000L);

        groupOutLayout = (RelativeLayout) findViewById(R.id.rl_group_out);
        outLayout = (RelativeLayout) findViewById(R.id.rl_lay_out);
        shopLayout = (RelativeLayout) findViewById(R.id.rl_shop);
        // The tap on the shop area depends on the loaded status: 4 tries a claim, 1 shows the
        // redemption code, and any other value is ignored.
        shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopStatus == 4) {
                    // With no chances left the request is skipped and only the daily-limit toast
                    // is shown.
                    if (remainTimes.equals("0")) {
                        int times = Integer.valueOf(remainTimes);
                        if (times == 0) {
                            Toast.makeText(activity, "每日可抢" + String.valueOf(dailyGrabLimit) + "个到店红包,今天还剩0次机会", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "每日可抢" + String.valueOf(dailyGrabLimit) + "个到店红包,今天还剩" + (Integer.valueOf(remainTimes) - 1) + "次机会", Toast.LENGTH_SHORT).show();
                        }

                    } else if (ClickUtil.isNotFastClick()) {
                        grabRedEnvelope();
                    }

                } else if (shopStatus == 1) {
                    showCodeDialog(codeUrl);
                }
            }
        });
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed and the user still has to confirm.
                Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopTel));
                startActivity(dial);
            }
        });
        outLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopRedActivity.this.finish();
            }
        });

        groupOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts the stored point by fixed offsets, converts it to a radius and an angle,
                // perturbs each with a small sine or cosine term, and converts back. Example: lng
                // 0.0065 and lat 0.006 give x = y = 0, z = 0 and theta = -0.000003, so both
                // results are 0.
                double x = lng - 0.0065;
                double y = lat - 0.006;
                double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
                double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
                final double bdLng = z * Math.cos(theta);
                final double bdLat = z * Math.sin(theta);

                // Installation of each map app is saved as a flag and read back as a string below:
                // "pack" becomes "1" if the first package is present, otherwise "2"; "mess"
                // becomes "3" or "4" for the second package.
                AppConfig.put("pack", isAppInstalled("com.autonavi.minimap") == true ? 1 : 2, true);
                AppConfig.put("mess", isAppInstalled("com.baidu.BaiduMap") == true ? 3 : 4, true);

                PromptButton cancelButton = new PromptButton("取消", null);
                cancelButton.setTextColor(Color.parseColor("#47DACA"));
                // The flags are read once, when the sheet opens, so each button acts on
                // installation state as of this tap.
                final String packFlag = AppConfig.get("pack").toString();
                final String messFlag = AppConfig.get("mess").toString();

                // The first argument is an empty title, and the cancel button has no listener, so
                // it only closes the sheet.
                promptDialog.showAlertSheet("", true, cancelButton, new PromptButton("百度地图", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        if (messFlag.equals("3")) {
                            Intent intent = new Intent();
                            // The Intent has no explicit package; it resolves through whichever
                            // app handles this URI scheme, and walking directions run to the
                            // converted point.
                            intent.setData(Uri.parse("baidumap://map/direction?destination=" + bdLat + "," + bdLng + "&mode=walking"));
                            startActivity(intent);
                        } else {
                            Toast.makeText(activity, "您的设备上没有发现百度地图", Toast.LENGTH_SHORT).show();
                        }
                    }
                }), new PromptButton("高德地图", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {
                        if (packFlag.equals("1")) {
                            StringBuffer stringBuffer = new StringBuffer("androidamap://route?sourceApplication=").append("amap");
                            stringBuffer.append("&dlat=")
                                    .append(bdLat)
                                    .append("&dlon=")
                                    .append(bdLng)
                                    .append("&dname=")
                                    .append(Uri.encode(shopAddress))
                                    .append("&dev=")
                                    .append(0)
                                    .append("&t=")
                                    .append(4);
                            Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(stringBuffer.toString()));
                            // Setting the package sends the route Intent straight to that map app
                            // instead of showing a chooser.
                            intent.setPackage("com.autonavi.minimap");
                            startActivity(intent);
                        } else {
                            Toast.makeText(activity, "您的设备上没有发现高德地图", Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
            }
        });
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, so the exception
     * alone decides the result.
     */
    private boolean isAppInstalled(String packName) {
        boolean flag;
        try {
            getPackageManager().getPackageInfo(packName, 0);
            flag = true;
        } catch (PackageManager.NameNotFoundException e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Builds a new Dialog on every call and stores it in codeDialog, so only the latest one can be
     * closed through that field.
     */
    public void showCodeDialog(final String codeUrl) {
        codeDialog = new Dialog(this, R.style.edit_AlertDialog_stylee);//创建Dialog并设置样式主题
        codeDialog.setContentView(R.layout.item_shop_red); //设置自定义布局
        // runOnUiThread runs the action at once when called on the UI thread, as from the click
        // handler, so the views are looked up and the dialog is shown synchronously.
        runOnUiThread(new Runnable() {
            private ImageView qrImage;
            private ImageView closeImage;
            private TextView wxIdText;
            private TextView hintText;

            @Override
            public void run() {
                qrImage = (ImageView) codeDialog.findViewById(R.id.xc_image_code);
                closeImage = (ImageView) codeDialog.findViewById(R.id.iv_wx_cuo);
                wxIdText = (TextView) codeDialog.findViewById(R.id.tv_wxId);
                hintText = (TextView) codeDialog.findViewById(R.id.tv_view_yes);
                ShopRedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Encodes codeUrl as a 400 by 400 pixel QR bitmap, passing null as the
                        // fourth argument.
                        Bitmap qrCodeBitmap = CodeUtils.createImage(codeUrl, 400, 400, null);
                        qrImage.setImageBitmap(qrCodeBitmap);
                        // Shows the claim requirement cached by the last successful load.
                        hintText.setText("领取要求：" + drawOption);
                    }
                });

                closeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        codeDialog.dismiss();
                    }
                });
                codeDialog.show();
                codeDialog.setCanceledOnTouchOutside(true);
                // Keeps the dialog horizontally in place and moves it 40 pixels on the y axis,
                // then applies the change to the window that is already showing.
                WindowManager.LayoutParams params = codeDialog.getWindow().getAttributes();
                params.x = 0;
                params.y = 40;
                codeDialog.onWindowAttributesChanged(params);
            }
        });
    }

    @Override
    protected void loadData() {
        loadShopInfo();
    }

    public void loadShopInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", envelopeId);
        // Posts the envelope id, and both callbacks switch to the UI thread before touching views.
        ApiClient.getInstance().post("/grabRedEnvelope/shopRedGeneral", params, true, new RequestCallback2() {
            @Override
            public void Success(final String response) {
                ShopRedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(response);
                        ShopData bean = new Gson().fromJson(response, ShopData.class);
                        // A header status of 0 means success; any other value shows the server's
                        // message and leaves the detail scroll view hidden.
                        if (bean.getHeader().getStatus() == 0) {
                            ShopData.DataBean bean1 = bean.getData();
                            String pic1 = bean1.getPic1();
                            shortDescribe = bean1.getShortDescribe();
                            String shopDescription = bean1.getShopDescription();
                            // The value from getActualAmount is not used; the screen shows
                            // singleAmount instead.
                            bean1.getActualAmount();
                            drawOption = bean1.getDrawOption();
                            shopAddress = bean1.getShopAddress();
                            // Replaces the list the adapter reads, so a reload after a grab shows
                            // the new claim records.
                            redRecords = bean1.getRedRecord();
                            String beginDate = bean1.getBeginDate();
                            String endDate = bean1.getEndDate();
                            String shopOpenTime = bean1.getShopOpenTime();
                            String shopCloseTime = bean1.getShopCloseTime();
                            String singleAmount = bean1.getSingleAmount();

                            shopName = bean1.getShopName();
                            shopTel = bean1.getShopTel();
                            codeUrl = bean1.getCodeUrl();
                            phoneText.setText(shopTel);
                            shopStatus = bean1.getShopStatus();
                            lat = bean1.getLat();
                            lng = bean1.getLng();

                            // Loads through the application context, so the request is not tied to
                            // this activity's lifecycle.
                            Glide.with(getApplication()).load(pic1)//设置加载的路径
                                    .into(bgImage);//需要加载的imageView

                            // Example: three records give the label 已领取 (3人). An empty list hides
                            // the record row and its divider layout and never attaches an adapter.
                            int itemCount = redRecords.size();
                            if (itemCount == 0) {
                                shopItemLayout.setVisibility(View.GONE);
                                out2Layout.setVisibility(View.GONE);
                            } else {
                                shopListView.setAdapter(new RedRecordAdapter());
                                grabCountText.setText("已领取 (" + itemCount + "人)");
                            }

                            viewText.setText(shopName);
                            infoText.setText(shopDescription);
                            moneyText.setText("" + singleAmount);

                            // Each branch sets the status label and which status images and badges
                            // are visible. Codes outside 1, 2, 3, 4, 7 and 8 leave both as they
                            // were, and the branch for 1 does not change the two badge images.
                            if (shopStatus == 1) {
                                statusText.setText("待使用");
                                pendingImage.setVisibility(View.GONE);
                                usedImage.setVisibility(View.VISIBLE);
                                expiredImage.setVisibility(View.GONE);
                                invalidImage.setVisibility(View.GONE);
                            } else if (shopStatus == 2) {
                                statusText.setText("已使用");
                                pendingImage.setVisibility(View.GONE);
                                usedImage.setVisibility(View.GONE);
                                expiredImage.setVisibility(View.GONE);
                                invalidImage.setVisibility(View.VISIBLE);
                                expiredBadge.setVisibility(View.GONE);
                                fastExpiredBadge.setVisibility(View.GONE);
                            } else if (shopStatus == 3) {
                                statusText.setText("已过期");
                                pendingImage.setVisibility(View.GONE);
                                usedImage.setVisibility(View.GONE);
                                expiredImage.setVisibility(View.VISIBLE);
                                invalidImage.setVisibility(View.GONE);
                                expiredBadge.setVisibility(View.GONE);
                                fastExpiredBadge.setVisibility(View.GONE);
                            } else if (shopStatus == 4) {
                                statusText.setText("待领取");
                                pendingImage.setVisibility(View.VISIBLE);
                                usedImage.setVisibility(View.GONE);
                                expiredImage.setVisibility(View.GONE);
                                invalidImage.setVisibility(View.GONE);
                                expiredBadge.setVisibility(View.GONE);
                                fastExpiredBadge.setVisibility(View.GONE);
                            } else if (shopStatus == 7) {
                                statusText.setText("未生效");
                                pendingImage.setVisibility(View.GONE);
                                usedImage.setVisibility(View.GONE);
                                expiredImage.setVisibility(View.GONE);
                                invalidImage.setVisibility(View.GONE);
                                expiredBadge.setVisibility(View.VISIBLE);
                                fastExpiredBadge.setVisibility(View.GONE);
                            } else if (shopStatus == 8) {
                                statusText.setText("快过期");
                                pendingImage.setVisibility(View.GONE);
                                usedImage.setVisibility(View.GONE);
                                expiredImage.setVisibility(View.GONE);
                                invalidImage.setVisibility(View.GONE);
                                expiredBadge.setVisibility(View.GONE);
                                fastExpiredBadge.setVisibility(View.VISIBLE);
                            }
                            descText.setText(shortDescribe);
                            // The same begin-to-end range fills two separate text views.
                            validText.setText(beginDate + "至" + endDate);
                            dateRangeText.setText(beginDate + "至" + endDate);
                            addressText.setText(shopAddress);
                            openTimeText.setText(shopOpenTime);
                            closeTimeText.setText(shopCloseTime);
                            drawOptionText.setText(drawOption);
                            // The loading mask is hidden on success, on a non-zero status and on
                            // failure, so the screen never stays covered after a reply.
                            maskLayout.setVisibility(View.GONE);
                            infoScroll.setVisibility(View.VISIBLE);
                        } else {
                            maskLayout.setVisibility(View.GONE);
                            Toast.makeText(activity, bean.getHeader().getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void Fail(String response) {
                ShopRedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        maskLayout.setVisibility(View.GONE);
                        Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Posts the same envelope id as loadShopInfo but to the grab endpoint, and then reloads the
     * details.
     */
    public void grabRedEnvelope() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", envelopeId);
        ApiClient.getInstance().post("/grabRedEnvelope/shopRedGrab", params, true, new RequestCallback2() {
            @Override
            public void Success(final String response) {
                ShopRedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(response);
                        ShopGrabData bean = new Gson().fromJson(response, ShopGrabData.class);
                        if (bean.getHeader().getStatus() == 0) {
                            bean.getData();
                            // Integer.valueOf throws NumberFormatException if remainTimes is not a
                            // decimal integer string.
                            int times = Integer.valueOf(remainTimes);
                            if (times == 0) {
                                Toast.makeText(activity, "每日可抢" + String.valueOf(dailyGrabLimit) + "个到店红包,今天还剩0次机会", Toast.LENGTH_SHORT).show();
                            } else {
                                // The remaining count is shown one lower because this claim used a
                                // chance; for example, remainTimes "3" gives 还剩2次机会.
                                Toast.makeText(activity, "每日可抢" + String.valueOf(dailyGrabLimit) + "个到店红包,今天还剩" + (Integer.valueOf(remainTimes) - 1) + "次机会", Toast.LENGTH_SHORT).show();
                            }
                            // Reloading brings back the new status, so a claimed envelope switches
                            // from the to-be-claimed view and a later tap shows the code.
                            loadShopInfo();
                        } else {
                            // On a non-zero header status no reload happens, so the screen keeps
                            // its earlier state.
                            Toast.makeText(activity, bean.getHeader().getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void Fail(String response) {
                ShopRedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "领取失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Backs the horizontal strip of claimer avatars, with one item per element of redRecords.
     */
    class RedRecordAdapter extends BaseAdapter {
        /**
         * Overwritten on every getView call, so it holds only the record for the most recently
         * bound row.
         */
        private ShopData.DataBean.RedRecordBean record;

        @Override
        public int getCount() {
            return redRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return redRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageHolder holder;
            // Inflates a row only when there is no recycled view to reuse; ImageHolder kept in the
            // tag avoids a findViewById lookup on every bind.
            if (convertView == null) {
                convertView = View.inflate(ShopRedActivity.this, R.layout.item_shop_image, null);
                holder = new ImageHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.im_image);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }
            record = redRecords.get(position);

            // Each photo is cropped to a circle, and Glide loads into the recycled ImageView,
            // replacing whatever the view showed before.
            Glide.with(getApplication()).load(record.getPhotoUrl())//设置加载的路径
                    .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(holder.image);//需要加载的imageView
            return convertView;
        }
    }

    /**
     * Row holder stored in the tag of each inflated avatar view.
     */
    static class ImageHolder {
        public ImageView image;
    }
}
