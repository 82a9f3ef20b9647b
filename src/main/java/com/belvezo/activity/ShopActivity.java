/*
 * Screen where a shop owner fills in shop details and a red envelope offer, previews the total
 * cost, and submits it to the server before going on to payment. initView wires every input,
 * picker and button; loadData then fills default dates and the stored coordinates, and starts a
 * reverse geocode that fills city and location in the background. The watchers on amount and count
 * keep amount and actualAmount current, and the submit handler reads those fields when it builds
 * the request. onActivityResult handles the picture crop and upload, map point selection, and the
 * payment result, which closes this screen.
 */
package com.belvezo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bumptech.glide.Glide;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.MyApp;
import com.belvezo.R;
import com.belvezo.bean.redenvelope.RedEnvelopeInfo;
import com.belvezo.filter.DecimalDigitsFilter;
import com.belvezo.net.service.model.redEnvelope.SendShopReq;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.ImageHelper;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.PickerUtils;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.widget.CustomImageView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import cn.yhq.utils.ToastUtil;
import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

/**
 * 发布商铺红包界面
 */
public class ShopActivity extends BaseActivity {
    //红包可见范围
    private TextView visibleRangeView;
    //开始日期
    private TextView beginDateView;
    //结束日期
    private TextView endDateView;
    //营业开始时间
    private TextView openTimeView;
    //营业结束时间
    private TextView closeTimeView;
    //最终实付金额
    private TextView amountView;
    //商铺返回
    private RelativeLayout backLayout;
    //红包可见区域
    private RelativeLayout visibleLayout;
    //商铺图片
    private CustomImageView shopImage;
    //提交
    private Button submitButton;
    //图片icon+文字
    private ImageView uploadIcon;
    /**
     * Hidden together with uploadIcon once an uploaded picture is shown in shopImage.
     */
    private TextView uploadText;
    /**
     * Its click handler switches which of normalSendButton and bulkSendButton is visible, tracked
     * by bulkChecked rather than by the box's own checked state.
     */
    private CheckBox bulkCheckBox;
    private Button normalSendButton;
    private Button bulkSendButton;
    //商铺名称
    private EditText shopNameInput;
    //商铺介绍
    private EditText introInput;
    //商铺地址
    private EditText addressInput;
    //地图
    private ConstraintLayout mapLayout;
    /**
     * Clicking it opens WebViewActivity on the shop agreement page.
     */
    private TextView areaTextView;
    //红包名称
    private EditText redNameInput;
    //红包金额
    private EditText moneyInput;
    //红包个数
    private EditText numberInput;
    //领取要求
    private EditText limitInput;
    //商铺联系电话
    private EditText telInput;

    /**
     * Created in initView, first used in loadData, and released in onDestroy; results arrive
     * through the listener set in initView.
     */
    private GeoCoder geoCoder;
    /**
     * Province, city and district from the latest reverse geocode, joined by single spaces; stays
     * null until the first result arrives.
     */
    private String city;
    /**
     * Full address text from the latest reverse geocode; null until a result arrives.
     */
    private String location;
    /**
     * Total charged, including the platform rate: money times count times (rate + 100) / 100,
     * rounded down to 2 decimals.
     */
    private BigDecimal amount;
    /**
     * Money times count rounded down to 2 decimals, with no rate added; sent as the actual amount.
     */
    private BigDecimal actualAmount;
    //经纬度
    private double latitude;
    private double longitude;
    //是否定位
    private boolean locationSelected = false;
    //图片地址
    private String picPath;
    /**
     * Public URL of the uploaded picture, set alongside picPath on a successful upload.
     */
    private String picUrl;
    //弹出的提示
    private PromptDialog promptDialog;
    //复选框
    private Boolean bulkChecked = false;

    /**
     * Adds a watcher that recomputes both totals from moneyInput and numberInput whenever the
     * given field changes; it is bound to both fields, so editing either one refreshes the
     * preview.
     */
    private void bindAmountWatcher(EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the calculation while money is empty or just "." so the BigDecimal
                // constructors below never see a bare point or empty text.
                if(!TextUtils.isEmpty(moneyInput.getText().toString()) && !".".equals(moneyInput.getText().toString())
                        && !TextUtils.isEmpty(numberInput.getText().toString())){
                    BigDecimal money = new BigDecimal(moneyInput.getText().toString());
                    BigDecimal number = new BigDecimal(numberInput.getText().toString());
                    // Example: money 1.50 and count 10 give actualAmount 15.00.
                    actualAmount = money.multiply(number).setScale(2, BigDecimal.ROUND_DOWN);
                    // Example with a send rate of 5: 1.50 × 10 × 105 = 1575.00, divided by 100 and
                    // rounded down gives 15.75, shown as "¥ 15.75".
                    amount = money.multiply(number).multiply(BigDecimal.valueOf(MyApp.systemConfig.getShopRedEnvRateBySend() + 100))
                            .divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_DOWN);
                    amountView.setText("\u00A5 " + amount.toString());
                }
                else{
                    // Shows zero when either input is incomplete, but leaves amount and
                    // actualAmount at their last computed values.
                    amountView.setText("\u00A5 0.00");
                }
            }
        });
    }

    /**
     * Makes the date view open a date picker seeded from its own text and writes the chosen date
     * back in the same zero-padded year-month-day form.
     */
    private void bindDatePicker(final TextView textView){
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = textView.getText().toString();
                // Expects the text to be three numeric parts split by "-"; loadData and
                // onDateSelected both write that form.
                String[] dates = date.split("-");
                PickerUtils.showDatePicker(activity,true, "请选择月日", Integer.parseInt(dates[0]), Integer.parseInt(dates[1]), Integer.parseInt(dates[2]),new PickerUtils.DateSelectListener(){

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDateSelected(int year, int month, int day) {
                        // Writes the picked month and day as given by the picker, zero-padded to
                        // two digits.
                        textView.setText(String.format("%04d-%02d-%02d",year,month,day));
                    }
                });
            }
        });
    }

    /**
     * Makes the time view open a picker seeded from its current "hour:minute" text and writes the
     * choice back as two-digit hour and minute.
     */
    private void bindTimePicker(final TextView textView){
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = textView.getText().toString();
                // Needs text with a numeric part on each side of ":"; the two Integer.parseInt
                // calls below read it.
                String[] times = time.split(":");
                PickerUtils.showTimePicker(activity,true, "请选择时间",
                        Integer.parseInt(times[0]),
                        Integer.parseInt(times[1]),
                        true, new PickerUtils.TimeSelectListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onTimeSelected(int hour, int minute) {
                                textView.setText(String.format("%02d:%02d",hour,minute));
                            }
                        });
            }
        });
    }

    /**
     * Closes at once when nothing has been entered, otherwise asks before discarding; used by both
     * the back layout and the system back key.
     */
    private void confirmExit(){
        String shopName = shopNameInput.getText().toString();
        String intro = introInput.getText().toString();
        String address = addressInput.getText().toString();
        String name = redNameInput.getText().toString();
        String money = moneyInput.getText().toString();
        String number = numberInput.getText().toString();
        String limit = limitInput.getText().toString();
        String tel = telInput.getText().toString();
        // Only the picture and the typed fields count; dates, times and the visible range are not
        // checked, since loadData and the pickers fill them.
        if(TextUtils.isEmpty(picPath)
                && TextUtils.isEmpty(shopName)
                && TextUtils.isEmpty(intro)
                && TextUtils.isEmpty(address)
                && TextUtils.isEmpty(name)
                && TextUtils.isEmpty(money)
                && TextUtils.isEmpty(number)
                && TextUtils.isEmpty(limit)
                && TextUtils.isEmpty(tel)){
            finish();
            return;
        }

        // The screen closes only on confirm; cancel leaves the edits in place.
        DialogUtils.showConfirmDialog(activity, "提示", "退出此次编辑？", "退出", "取消", new DialogUtils.DialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop;
    }

    @Override
    protected void initData() {

    }

    /**
     * Finds every view and attaches its handler; the geocoder and views set up here are needed by
     * loadData and onActivityResult.
     */
    @Override
    protected void initView() {
        //逆向地址编码
        geoCoder = GeoCoder.newInstance();
        // Only reverse geocoding is requested in this class, so the forward result callback has
        // nothing to do.
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // A missing result or address detail leaves city and location at their previous
                // values.
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.getAddressDetail() == null) {
                    return;
                }
                city = reverseGeoCodeResult.getAddressDetail().province + " "
                        + reverseGeoCodeResult.getAddressDetail().city + " " + reverseGeoCodeResult.getAddressDetail().district;
                location = reverseGeoCodeResult.getAddress();
            }
        });
        // Shared dialog used for the visible range sheet.
        promptDialog = new PromptDialog(this);
        promptDialog.getDefaultBuilder()
                .touchAble(true)
                .round(3)
                .loadingDuration(3000);
        //返回键
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        // The on-screen back control goes through the same exit check as the system back key.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        //可见范围
        visibleLayout = (RelativeLayout) findViewById(R.id.rl_red_visible);
        visibleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptButton cancel = new PromptButton("取消",null);
                cancel.setTextColor(Color.parseColor("#47DACA"));
                // Each option writes its label into visibleRangeView; the submit handler later
                // maps that label to a number, so the labels here and in the switch must match.
                promptDialog.showAlertSheet("选择",true, cancel, new PromptButton("全国", new PromptButtonListener() {
                            @Override
                            public void onClick(PromptButton promptButton){
                                visibleRangeView.setText("全国");
                            }
                        }),
                        new PromptButton("全市", new PromptButtonListener() {
                            @Override
                            public void onClick(PromptButton promptButton){
                                visibleRangeView.setText("全市");
                            }
                        }),
                        new PromptButton("15公里", new PromptButtonListener() {
                            @Override
                            public void onClick(PromptButton promptButton){
                                visibleRangeView.setText("15公里");
                            }
                        }),
                        new PromptButton("10公里", new PromptButtonListener() {
                            @Override
                            public void onClick(PromptButton promptButton){
                                visibleRangeView.setText("10公里");
                            }
                        }),
                        new PromptButton("5公里", new PromptButtonListener() {
                            @Override
                            public void onClick(PromptButton promptButton){
                                visibleRangeView.setText("5公里");
                            }
                        }));
            }
        });
        //图片
        shopImage = (CustomImageView) findViewById(R.id.civ_image);
        // The image helper's pick dialog leads back to onActivityResult with request code 10000 or
        // 11000, then to the crop result.
        shopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageHelper.showPickDialog(activity);
            }
        });
        //图片icon+文字
        uploadIcon = (ImageView) findViewById(R.id.iv_upload);
        uploadText = (TextView) findViewById(R.id.tv_upload);
        bulkCheckBox = (CheckBox) findViewById(R.id.cb_bulk);
        //商铺名称
        shopNameInput = (EditText) findViewById(R.id.et_shop_name);
        //商铺介绍
        introInput = (EditText) findViewById(R.id.et_intro);
        //商铺地址
        addressInput = (EditText) findViewById(R.id.et_address);
        //地图
        mapLayout = (ConstraintLayout) findViewById(R.id.cl_to_map);
        areaTextView = (TextView) findViewById(R.id.tv_qu_text);
        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current coordinates so the map opens there; the chosen point comes
                // back under request code 200.
                Intent intent = new Intent(ShopActivity.this, MapSelectPoint.class);
                intent.putExtra("lat",latitude);
                intent.putExtra("lng",longitude);
                startActivityForResult(intent,200);
            }
        });
        //红包名称
        redNameInput = (EditText) findViewById(R.id.et_name);
        //红包金额
        moneyInput = (EditText) findViewById(R.id.et_money);
        // Restricts the money field to at most 2 decimal places, in line with the 2-decimal scale
        // used for the totals.
        moneyInput.setFilters(new InputFilter[]{new DecimalDigitsFilter(2)});
        // Watching both money and count keeps the shown total in step with whichever field
        // changed.
        bindAmountWatcher(moneyInput);
        //红包个数
        numberInput = (EditText) findViewById(R.id.et_number);
        bindAmountWatcher(numberInput);
        //领取要求
        limitInput = (EditText) findViewById(R.id.et_limit);
        //商铺联系电话
        telInput = (EditText) findViewById(R.id.et_tel);
        //开始日期
        beginDateView = (TextView) findViewById(R.id.tv_begin_date);
        // Both date views take their starting text from loadData.
        bindDatePicker(beginDateView);
        //结束日期
        endDateView = (TextView) findViewById(R.id.tv_end_date);
        bindDatePicker(endDateView);
        //营业开始时间
        openTimeView = (TextView) findViewById(R.id.tv_open_time);
        bindTimePicker(openTimeView);
        //营业结束时间
        closeTimeView = (TextView) findViewById(R.id.tv_close_time);
        bindTimePicker(closeTimeView);
        visibleRangeView = (TextView) findViewById(R.id.tv_visible);
        amountView = (TextView) findViewById(R.id.tv_amount);
        bulkSendButton = (Button) findViewById(R.id.btn_send_shop_redd);
        normalSendButton = (Button) findViewById(R.id.btn_send_shop_red);
        // submitButton is found by the same id as normalSendButton, so the submit listener below
        // is attached to that view.
        submitButton = (Button) findViewById(R.id.btn_send_shop_red);

        areaTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://www.shop-portal.example/agreement_shop.html");
                startActivity(intent);
            }
        });
        //切换显示的发送按钮
        bulkCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click shows normalSendButton and hides bulkSendButton, and each later
                // click flips both views again.
                if(!bulkChecked){
                    normalSendButton.setVisibility(View.VISIBLE);
                    bulkSendButton.setVisibility(View.GONE);
                    bulkChecked = true;
                }else{
                    normalSendButton.setVisibility(View.GONE);
                    bulkSendButton.setVisibility(View.VISIBLE);
                    bulkChecked = false;
                }
            }
        });
        //校验输入并提交红包
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads every field up front; the checks below run in a fixed order and only the
                // first failing one is reported.
                String shopName = shopNameInput.getText().toString();
                String intro = introInput.getText().toString();
                String address = addressInput.getText().toString();
                String name = redNameInput.getText().toString();
                String money = moneyInput.getText().toString();
                String number = numberInput.getText().toString();
                String limit = limitInput.getText().toString();
                String tel = telInput.getText().toString();
                String beginDate = beginDateView.getText().toString();
                String endDate = endDateView.getText().toString();
                String openTime = openTimeView.getText().toString();
                String closeTime = closeTimeView.getText().toString();
                String range = visibleRangeView.getText().toString();

                // Stays empty only on paths that return early; every other path ends at the single
                // message dialog at the end of this handler.
                String errorMsg = "";
                if(TextUtils.isEmpty(picPath))
                    errorMsg = "请输入店铺图片";
                else if(TextUtils.isEmpty(shopName))
                    errorMsg = "请输入店铺名称";
                else if(TextUtils.isEmpty(intro))
                    errorMsg = "请输入店铺介绍";
                else if(TextUtils.isEmpty(address))
                    errorMsg = "请输入店铺地址";
                else if(TextUtils.isEmpty(name))
                    errorMsg = "请输入红包名称";
                else if(TextUtils.isEmpty(money) || ".".equals(money)) {
                    // A lone "." counts as empty, since new BigDecimal(".") would throw.
                    errorMsg = "请输入红包金额";
                }else{
                    // Parsed only after the empty check, and reused in the request so the server
                    // gets the same value that was checked.
                    BigDecimal singleAmount = new BigDecimal(money);
                    // Compares against the configured minimum per envelope; for example, with a
                    // minimum of 1, a money value of 0.50 is rejected.
                    if(singleAmount.compareTo(MyApp.systemConfig.getShopRedEnvSingleMinAmount()) < 0){
                        errorMsg = "单个红包金额不能小于" + MyApp.systemConfig.getShopRedEnvSingleMinAmount() + "元";
                    }
                    else if(TextUtils.isEmpty(number)) {
                        errorMsg = "请输入红包个数";
                    }else{
                        // Count is parsed only after the money checks pass.
                        Integer count = Integer.parseInt(number);
                        // Rejects a count below the configured minimum per send.
                        if(count.compareTo(MyApp.systemConfig.getShopRedEnvMinCountOneTime()) < 0){
                            errorMsg = "红包个数不能小于" + MyApp.systemConfig.getShopRedEnvMinCountOneTime() + "个";
                        }
                        else if(TextUtils.isEmpty(limit))
                            errorMsg = "请输入领取要求";
                        else if(TextUtils.isEmpty(tel))
                            errorMsg = "请输入联系电话";
                        else{
                            // The one-digit month and day pattern also parses the two-digit text
                            // the date views hold.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
                            try {
                                Calendar nowCalendar = Calendar.getInstance();
                                // Starts from midnight of the begin date and adds the configured
                                // minimum number of valid days.
                                nowCalendar.setTime(simpleDateFormat.parse(beginDate + " 00:00:00"));
                                nowCalendar.add(Calendar.DATE, MyApp.systemConfig.getShopRedEnvMinValidDays());
                                // Example with a minimum of 7 days: begin plus 7 is not after an
                                // end 15 days later, so it passes; an end only 5 days after begin
                                // is rejected.
                                if(nowCalendar.getTime().after(simpleDateFormat.parse(endDate + " 00:00:00"))){
                                    DialogUtils.showMessageDialog(activity, "提示", "红包有效期不能低于" + MyApp.systemConfig.getShopRedEnvMinValidDays() + "天");
                                    return;
                                }
                            } catch (ParseException e) {
                                // Unparseable date text gets its own message and stops the submit.
                                DialogUtils.showMessageDialog(activity, "提示", "有效期设置错误");
                                return;
                            }

                            // Kilometre labels map to metres, so "10公里" becomes 10000; the two
                            // area labels map to the codes 2 and 4; a label that matches no case
                            // keeps 5000.
                            int visibleRange = 5000;
                            switch (range){
                                case "5公里":
                                    visibleRange = 5000;
                                    break;
                                case "10公里":
                                    visibleRange = 10000;
                                    break;
                                case "15公里":
                                    visibleRange = 15000;
                                    break;
                                case "全市":
                                    visibleRange = 2;
                                    break;
                                case "全国":
                                    visibleRange = 4;
                                    break;
                            }

                            // Final so the confirm dialog's callback can post the same request
                            // later.
                            final SendShopReq sendShopReq = new SendShopReq();
                            sendShopReq.setType("4");
                            sendShopReq.setPic1(picPath);
                            sendShopReq.setShopName(shopName);
                            sendShopReq.setShopDescription(intro);
                            sendShopReq.setShopAddress(address);
                            sendShopReq.setLat(latitude);
                            sendShopReq.setLng(longitude);
                            sendShopReq.setShortDescribe(name);
                            sendShopReq.setSingleAmount(singleAmount);
                            sendShopReq.setNumber(count);
                            sendShopReq.setDrawOption(limit);
                            sendShopReq.setShopTel(tel);
                            sendShopReq.setBeginDate(beginDate);
                            sendShopReq.setEndDate(endDate);
                            sendShopReq.setShopOpenTime(openTime);
                            sendShopReq.setShopCloseTime(closeTime);
                            sendShopReq.setVisibleRange(visibleRange);
                            // Both totals come from the watcher; the earlier checks make sure
                            // money and count are present, which are the inputs the watcher needs.
                            sendShopReq.setActualAmount(actualAmount);
                            sendShopReq.setAmount(amount);
                            // city and location come from the most recent reverse geocode and may
                            // still be null if no result has arrived yet.
                            sendShopReq.setCity(city);
                            sendShopReq.setLocation(location);

                            // Without a map pick the coordinates are the stored ones from
                            // loadData, so the user must confirm before the post is sent.
                            if(!locationSelected){
                                DialogUtils.showConfirmDialog(activity, "提示", "没有选择红包位置\n将以您目前所在位置发布红包", "继续提交", "再想一想", new DialogUtils.DialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Same request and response handling as the direct post
                                        // below, run only after the user confirms.
                                        ApiClient.getInstance().post("/sendredenvelope/shop", sendShopReq, true, new RequestCallback2() {
                                            @Override
                                            public void Success(final String json) {
                                                // Parsed on the callback thread; the UI work and
                                                // navigation are sent to the main thread.
                                                final RedEnvelopeInfo info = JsonUtils.fromJson(json, RedEnvelopeInfo.class);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Status 0 opens payment with the order id, type and
                                                        // amount returned by the server; any other status
                                                        // shows the server's message.
                                                        if (info.getHeader().getStatus() == 0) {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("id", info.getData().getId());
                                                            bundle.putString("orderId", info.getData().getOrderId());
                                                            bundle.putInt("type", info.getData().getType());
                                                            bundle.putString("money", "" + info.getData().getAmount());
                                                            Intent intent = new Intent(ShopActivity.this, PayShopActivity.class);
                                                            intent.putExtra("order", bundle);
                                                            // Request code 100; a successful payment result
                                                            // comes back to onActivityResult, which closes this
                                                            // screen.
                                                            startActivityForResult(intent, 100);
                                                        } else {
                                                            ToastUtil.show(activity, info.getHeader().getMsg());
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void Fail(String msg) {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                                // Returns so the shared error dialog at the end of this handler is
                                // not shown.
                                return;
                            }

                            // Taken when a map point was chosen, so there is no location prompt.
                            ApiClient.getInstance().post("/sendredenvelope/shop", sendShopReq, true, new RequestCallback2() {
                                @Override
                                public void Success(final String json) {
                                    final RedEnvelopeInfo info = JsonUtils.fromJson(json, RedEnvelopeInfo.class);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (info.getHeader().getStatus() == 0) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", info.getData().getId());
                                                bundle.putString("orderId", info.getData().getOrderId());
                                                bundle.putInt("type", info.getData().getType());
                                                bundle.putString("money", "" + info.getData().getAmount());
                                                Intent intent = new Intent(ShopActivity.this, PayShopActivity.class);
                                                intent.putExtra("order", bundle);
                                                startActivityForResult(intent, 100);
                                            } else {
                                                ToastUtil.show(activity, info.getHeader().getMsg());
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void Fail(String msg) {

                                }
                            });

                            // Returns before the shared error dialog because the request has
                            // already been sent.
                            return;
                        }
                    }
                }

                // Reached only when a check set errorMsg.
                DialogUtils.showMessageDialog(activity, "提示", errorMsg);
            }
        });

    }

    /**
     * Fills in the defaults and starts the first reverse geocode; it uses the date views and
     * geoCoder created in initView.
     */
    @Override
    protected void loadData() {
        Calendar nowCalendar = Calendar.getInstance();
        // Calendar months start at 0, hence the +1 to match the picker's month values.
        beginDateView.setText(String.format("%04d-%02d-%02d",nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH)+1, nowCalendar.get(Calendar.DATE)));

        // The default end date is 15 days after today, which passes the valid-days check whenever
        // the configured minimum is 15 or less.
        nowCalendar.add(Calendar.DATE,15);
        endDateView.setText(String.format("%04d-%02d-%02d",nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH)+1, nowCalendar.get(Calendar.DATE)));

        // Coordinates come from stored app config values under "LAT" and "LNG" and must parse as
        // doubles.
        latitude = Double.parseDouble(AppConfig.getValue("LAT").toString());
        longitude = Double.parseDouble(AppConfig.getValue("LNG").toString());
        // The result arrives later in the listener set in initView and fills city and location.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude,longitude)));
    }

    /**
     * Handles every result this screen starts: picture pick, crop and upload, map point, and
     * payment; results that are not RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 69 is UCrop's crop request code, so the cropped file is uploaded here.
                case 69:
                    // Upload callbacks may come off the main thread, so view updates are posted
                    // with runOnUiThread.
                    final Uri resultUri = UCrop.getOutput(data);
                    ImageHelper.upload(this, resultUri, "redenvelope", null, null, new ImageHelper.UploadCallback() {
                        @Override
                        public void onSuccess(String filePath, final String url) {
                            picPath = filePath;
                            picUrl = url;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(ShopActivity.this).load(url).into(shopImage);
                                    uploadIcon.setVisibility(View.GONE);
                                    uploadText.setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onFail(final String msg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(ShopActivity.this, msg);
                                }
                            });
                        }
                    });
                    break;

                case 10000:
                    // Crops the cached picture file through the app's FileProvider, passing 16, 9,
                    // 800, 450 to the crop helper.
                    ImageHelper.cropImage(this, FileProvider.getUriForFile(this, "com.belvezo.fileprovider", new File(getCacheDir() + "/qungougou_shot.jpg")), 16, 9, 800, 450); // 裁切
                    break;

                case 11000:
                    // Guards against a missing intent before reading its URI.
                    if (data == null)
                        return;

                    ImageHelper.cropImage(this, data.getData(), 16, 9, 800, 450); // 裁切
                    break;

                case 200:
                    // Reads the picked point from the map screen's extras; a missing extra gives
                    // 0.0.
                    latitude = data.getDoubleExtra("lat",0.0f);
                    longitude = data.getDoubleExtra("lng",0.0f);
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude,longitude)));
                    // Set after the new geocode starts, so the later submit skips the
                    // current-location prompt.
                    locationSelected = true;
                    break;

                case 100:
                    // Payment returned RESULT_OK, so this screen closes.
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Routes the system back key through the same unsaved-edits check as the back layout.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onDestroy() {
        // Releases the geocoder before the activity is torn down.
        geoCoder.destroy();
        super.onDestroy();
    }
}
