/*
 * Shows a red-envelope web page in a WebView and lets that page start a WeChat share, using layout
 * activity_red_webview. initData gathers the intent's ids and the stored token. initView loads the
 * intent's "url" with authorization, location and optional id headers, and registers JsBridge as
 * "AndroidJs". A page call to AndroidJs.showToast stores the share data and opens a popup anchored
 * to the window's decor view, and its icons send the WeChat request. Back navigation steps through
 * WebView history before closing.
 */
package com.belvezo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.MyApp;
import com.belvezo.R;
import com.belvezo.constants.ThirdPartyApp;
import com.belvezo.bean.PareamsData;

import java.util.HashMap;
import java.util.Map;

public class WebViewRedActivity extends BaseActivity {

    /**
     * Optional intent extras; each is added as a request header only when the intent supplied it.
     */
    private String redEnvelopeId;
    private String groupId;
    /**
     * Token from the "app_token" preferences file, sent as the Authorization header of the page
     * load.
     */
    private String token;
    private WebView webView;
    private Toolbar toolbar;
    private ImageView wechatIcon, timelineIcon, deleteIcon;
    private RelativeLayout cancelLayout;
    private PopupWindow sharePopup;
    /**
     * Filled by JsBridge.showToast from page JSON and read by shareToWechat; null until the page
     * has called the bridge.
     */
    private String title;
    private String subtitle;
    private String photoUrl;
    private String targetUrl;
    private Boolean pendingFlag = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_red_webview;
    }

    /**
     * Builds a webpage share message from the bridge-supplied fields and sends it through
     * MyApp.api. shareway 0, from the first popup icon, goes to a chat session; any other value,
     * such as 1 from the second icon, goes to the timeline.
     */
    private void shareToWechat(int shareway) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = targetUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = subtitle;
        // The thumbnail is always the bundled logo, regardless of the page's photo URL.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        // Tags the request with the current millisecond clock value.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        if (shareway == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        MyApp.api.sendReq(req);
    }

    /**
     * Used by both the toolbar arrow and the back key: goes back in WebView history while possible
     * and finishes the activity only when no earlier page remains.
     */
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Inflates a new focusable popup on each call and replaces the sharePopup field. An outside
     * touch dismisses it. The activity window is faded to half opacity while it shows, and the
     * dismiss listener restores full opacity on every close.
     */
    private void showSharePopup() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.popupdow_share, null, false);
        sharePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(WebViewRedActivity.this, 1.0f);
            }
        });
        setWindowAlpha(WebViewRedActivity.this, 0.5f);
        wechatIcon = (ImageView) contentView.findViewById(R.id.iv_image1);
        timelineIcon = (ImageView) contentView.findViewById(R.id.iv_image2);
        deleteIcon = (ImageView) contentView.findViewById(R.id.im_delt);
        cancelLayout = (RelativeLayout) contentView.findViewById(R.id.rl_delt);
        // Anchors to the window's decor view rather than to the WebView, so bottom placement
        // depends only on the window.
        View redLayout = getWindow().getDecorView();
        sharePopup.showAtLocation(redLayout, Gravity.BOTTOM, 0, 0);
        wechatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 selects a chat session in shareToWechat.
                shareToWechat(0);
                sharePopup.dismiss();
                // Repeats the restore that the dismiss listener also performs.
                setWindowAlpha(WebViewRedActivity.this, 1.0f);
            }
        });
        timelineIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 selects the timeline in shareToWechat.
                shareToWechat(1);
                sharePopup.dismiss();
                setWindowAlpha(WebViewRedActivity.this, 1.0f);
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                setWindowAlpha(WebViewRedActivity.this, 1.0f);
            }
        });
    }

    /**
     * Sets the given activity's window alpha with FLAG_DIM_BEHIND: 0.5 while the popup is up, 1.0
     * to restore. setAttributes is what applies the edited values.
     */
    public void setWindowAlpha(Activity context, float alpha) {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = alpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(params);
    }

    /**
     * True only when getApplicationInfo finds the package. A null or empty name returns false
     * before any lookup, and NameNotFoundException returns false. GET_UNINSTALLED_PACKAGES also
     * counts removed packages that kept their data.
     */
    public boolean isAppInstalled(String packagename) {

        if(packagename == null || "".equals(packagename)) {
            return false;
        }

        try {
            context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);

            return true;
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        redEnvelopeId = intent.getStringExtra("redEnvelopeId");
        groupId = intent.getStringExtra("groupId");
        SharedPreferences sp = getSharedPreferences("app_token", Context.MODE_PRIVATE);
        String tk = sp.getString("app_token", "");
        token = tk;
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        Intent intent = getIntent();
        String url = intent.getStringExtra("url") ;
        // WebView debugging can only be switched on from KitKat, hence the API check ahead of the
        // debug check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (MyApp.isDebug(context)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // Every load bypasses the cache. JavaScript must stay enabled for the page to call the
        // AndroidJs bridge.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.supportMultipleWindows();
        settings.setAllowContentAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        // AppWebViewClient filters navigations and certificate errors; WebChromeClient supplies
        // default browser UI handling.
        webView.setWebViewClient(new AppWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Headers for the first page request. lng and lat are AppConfig values turned into
        // strings, and the id headers appear only when present.
        Map<String, String> extraHeader = new HashMap<String, String>();
        extraHeader.put("Authorization", token);
        extraHeader.put("lng", String.valueOf(AppConfig.getValue("LNG")));
        extraHeader.put("lat", String.valueOf(AppConfig.getValue("LAT")));
        if (redEnvelopeId != null) {
            extraHeader.put("redEnvelopeId", redEnvelopeId);
        }
        if (groupId != null) {
            extraHeader.put("groupId", groupId);
        }
        webView.loadUrl(url, extraHeader);
        // Registers JsBridge under the name AndroidJs; page script can reach only its
        // @JavascriptInterface method showToast.
        webView.addJavascriptInterface(new JsBridge(this), "AndroidJs");
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Re-enables JavaScript after each finished page, cancels loads that hit certificate errors,
     * and filters URL changes by scheme.
     */
    private class AppWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String s) {
            webView.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(webView, s);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancel refuses the failing resource instead of continuing the load.
            sslErrorHandler.cancel();
        }

        // Known app schemes open the installed app; other non-web schemes are blocked.
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            // Entries are tried in declaration order. A URL with a matching prefix whose package
            // is installed opens through an ACTION_VIEW intent and never loads in the WebView. A
            // matching prefix with the app missing moves on to the next entry.
            for (ThirdPartyApp app : ThirdPartyApp.values()) {
                if (s.startsWith(app.getPrefix()) && isAppInstalled(app.getPackageName())) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(s));
                    WebViewRedActivity.this.startActivity(intent);
                    return true;
                }
            }
            if (s.startsWith("http://") || s.startsWith("https://")) {
                return super.shouldOverrideUrlLoading(webView, s);
            }
            return true;
        }
    }

    /**
     * Page-script bridge registered as AndroidJs; it writes into the outer activity's share
     * fields.
     */
    public class JsBridge {

        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        // Called by the page with share data as JSON; opens the share popup.
        @JavascriptInterface
        public void showToast(String msg) {
            // Bridge calls arrive on WebView's background thread, so only field updates happen
            // here and the popup is posted to the UI thread. Gson maps the JSON onto PareamsData,
            // and its four values replace any earlier share data.
            Gson gson = new Gson();
            PareamsData data = gson.fromJson(msg, PareamsData.class);
            photoUrl = data.getPhotoUrl();
            subtitle = data.getSubtitle();
            targetUrl = data.getTargetUrl();
            title = data.getTitle();
            WebViewRedActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSharePopup();
                }
            });
        }
    }

}
