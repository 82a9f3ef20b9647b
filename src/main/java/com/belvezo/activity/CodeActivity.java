/*
 * Shows the user's QR card: name, avatar and signature, plus a QR image of a download link that
 * carries the user's accid. onCreate requests homepage data for the signature. loadData requests
 * the share text, builds the QR bitmap and stores its link in url. Tapping the QR opens a bottom
 * share popup that dims the window; its two buttons send url to WeChat as a web page, one to a
 * chat and one to the timeline, using the title and description from the share request. Tapping
 * the signature while it is null opens settings and flags a homepage reload on resume.
 */
package com.belvezo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.MyApp;
import com.belvezo.R;
import com.belvezo.bean.HomeData;
import com.belvezo.bean.ShareData;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.utils.XCRoundRectImageView;
import com.belvezo.widget.TitleWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人二维码页面
 */
public class CodeActivity extends BaseActivity {

    private TitleWidget titleWidget;
    private ImageView qrCodeImage;//二维码
    private XCRoundRectImageView avatarView;//头像
    private TextView nameView;//名
    private TextView signView;//签名
    private String accid;//云信accid
    private String nickname ;//姓名
    private String sign;//签名
    private String avatarUrl;//头像
    private PopupWindow sharePopup;//分享popupwindow
    private ImageView wechatShareImage; //微信
    private ImageView momentsShareImage;//朋友圈
    private ImageView closeImage; //关闭
    private RelativeLayout closeLayout; //关闭
    private String shareDesc;
    private String shareImage;
    private String shareTitle;
    private String shareUrl;
    private String imAccid;
    private String displayName;
    private RelativeLayout rootLayout;
    private Boolean needRefresh = false;
    private String url;

    @Override
    protected int getLayoutId() {
        // imAccid is read here because loadHomepage posts it as userId from onCreate.
        imAccid = AppConfig.get("IM_ACCID").toString();
        return R.layout.activity_code;
    }
    /**
     * Sets the alpha of the whole activity window with dimming enabled: 0.5 while the share popup
     * is up, 1 to restore.
     */
    public void setWindowAlpha(Activity activity,float alpha){
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }
    @Override
    protected void initData() {
        //缓存
         accid = getSharedPreferences("im_accid",MODE_PRIVATE).getString("im_accid","");
         nickname = getSharedPreferences("nickname", MODE_PRIVATE).getString(" ","");
         // The saved signature defaults to an empty string. sign is therefore only null after
         // loadHomepage stores a null one, which is what the signature click checks.
         sign = getSharedPreferences("sign", MODE_PRIVATE).getString("sign","");
         avatarUrl = getSharedPreferences("photoUrl", MODE_PRIVATE).getString("photoUrl","");
        // The shown name comes from AppConfig, not from the nickname preference read above.
        displayName = AppConfig.get("nickname").toString();

    }
    @Override
    protected void initView() {
        qrCodeImage = (ImageView)findViewById(R.id.iv_view_code);
        qrCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopup();
            }
        });
        avatarView = (XCRoundRectImageView)findViewById(R.id.xc_image_code);
        nameView = (TextView) findViewById(R.id.tv_name);
        signView = (TextView) findViewById(R.id.tv_code);
        titleWidget = (TitleWidget) findViewById(R.id.tilte);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_diss);
        titleWidget.setTitle("");
        titleWidget.setBackVisible(true);
        nameView.setText(""+displayName);
        Glide.with(getApplication()).load(avatarUrl).into(avatarView);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens settings only when the homepage reported no signature. needRefresh makes
                // onResume reload the homepage when the user returns.
                if (sign==null){
                    needRefresh = true;
                    Intent intent1 = new Intent(CodeActivity.this,SettingActivity.class);
                    startActivity(intent1);
                }
            }
        });
    }


    @Override
    protected void loadData() {
        loadShareInfo();
        boolean hasBaseUrl = AppConfig.contains("BASE_URL");
        String baseUrl = "http://download.example/";
        if (hasBaseUrl){
            baseUrl  = AppConfig.get("BASE_URL").toString();
        }
        // accid from preferences becomes part of the link: accid "a1" gives baseUrl +
        // "download.html?type=1&accid=a1". The same url is later shared to WeChat.
        url = baseUrl+"download.html?type=1&accid="+accid;
        // Encodes url into a 400 by 400 QR bitmap, with the logo drawable also passed in.
        Bitmap mBitmap = CodeUtils.createImage(url,400,400,BitmapFactory.decodeResource(getResources(), R.drawable.logo));
        qrCodeImage.setImageBitmap(mBitmap);
    }
    //弹出popupwindow
    private void showSharePopup() {
        final View view = LayoutInflater.from(this).inflate(R.layout.popupdow_share, null, false);
        // A new popup and view are inflated on each QR tap. Being focusable and outside-touchable,
        // the popup closes when the user taps elsewhere. The dismiss listener restores full window
        // alpha however it closes.
        sharePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(CodeActivity.this,1f);
            }
        });
        // Dims the activity before the popup is shown at the bottom of the decor view.
        setWindowAlpha(CodeActivity.this, 0.5f);
        wechatShareImage = (ImageView) view.findViewById(R.id.iv_image1);
        momentsShareImage = (ImageView) view.findViewById(R.id.iv_image2);
        closeImage = (ImageView) view.findViewById(R.id.im_delt);
        closeLayout = (RelativeLayout) view.findViewById(R.id.rl_delt);
        View rootview = getWindow().getDecorView();
        sharePopup.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        //微信好友分享
        wechatShareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechat(0);
                sharePopup.dismiss();
                setWindowAlpha(CodeActivity.this, 1f);
            }
        });
        //微信朋友圈分享
        momentsShareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechat(1);
                sharePopup.dismiss();
                setWindowAlpha(CodeActivity.this, 1f);
            }
        });
        //关闭popuwindow
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                setWindowAlpha(CodeActivity.this, 1f);
            }
        });
    }
    //分享到微信
    private void shareToWechat(int shareType) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        // Shares url, the same link as in the QR, not the shareUrl from the share request. Title
        // and description stay null if loadShareInfo has not answered yet.
        webpageObject.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);

        msg.title = shareTitle;
        msg.description = shareDesc;

        msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.mipmap.logo));
        SendMessageToWX.Req requestMsg = new SendMessageToWX.Req();
        // The current time in milliseconds gives each send its own transaction string.
        requestMsg.transaction = String.valueOf(System.currentTimeMillis());
        requestMsg.message = msg;

        // shareType 0 sends to a chat; any other value sends to the timeline.
        requestMsg.scene = shareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        MyApp.wxApi.sendReq(requestMsg);
    }
    public void loadHomepage(){
        Map<String,Object> params = new HashMap<String, Object>();
        // Posts imAccid as userId, which getLayoutId read from AppConfig.
        params.put("userId",imAccid);
        ApiClient.getInstance().post("/home/homepage", params, true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
            }

            @Override
            public void Success(String result) {
                Logger.info(result);
                Gson gson = new Gson();
                HomeData homeData = gson.fromJson(result,HomeData.class);
                final HomeData.DataBean data = homeData.getData();
                HomeData.HeaderBean header = homeData.getHeader();//获取头部
               final int  s = header.getStatus();//获取状态码
                // Only status 0 updates sign. A null signature shows a fixed placeholder but
                // leaves sign null, so the signature tap can still open settings. The whole reply
                // is also cached in AppConfig under mineSettingData.
                if (s == 0){
                    sign = data.getSign();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(sign==null){
                                signView.setText("群够够,福多多");
                            }else {
                                signView.setText(sign);
                            }
                        }
                    });
                    AppConfig.put("mineSettingData", homeData,false);

                }else {
                    Toast.makeText(context,header.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //分享
    public void loadShareInfo(){
        ApiClient.getInstance().post("/weixin/share",null,true, new RequestCallback2() {
            @Override
            public void Fail(String error) {
                Logger.error(error);
            }

            @Override
            public void Success(String result) {
                ShareData shareData = new Gson().fromJson(result, ShareData.class);
                // Share fields are filled only on status 0. Otherwise they keep their previous
                // values, which are null on the first load.
                if (shareData.getHeader().getStatus() == 0){
                    ShareData.DataBean dataBean = shareData.getData();
                    shareDesc = dataBean.getDesc();
                    shareImage = dataBean.getImg();
                    shareTitle = dataBean.getTitle();
                    shareUrl = dataBean.getUrl();
                    Logger.info(result);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The signature is fetched once here; later reloads depend on needRefresh.
        loadHomepage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needRefresh is never cleared in this class, so once the signature tap sets it, every
        // later resume reloads the homepage.
        if (needRefresh){
            loadHomepage();
        }
    }
}
