/*
 * Shows one fixed web page in a WebView under a title bar with a back button. The WebView client
 * keeps every link inside the same WebView instead of opening another app.
 */
package com.belvezo.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.widget.TitleWidget;

public class WXActivity extends BaseActivity {
    private TitleWidget titleWidget;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        titleWidget = (TitleWidget) findViewById(R.id.tilte);
        titleWidget.setTitle("群够够");
        titleWidget.setBackVisible(true);
        WebView webView = (WebView) findViewById(R.id.webView);
        // The settings object is fetched but left unchanged, so WebView defaults apply.
        webView.getSettings();
        /*
         * WebViewClient主要帮助WebView处理各种通知
         * 、请求事件的。比如：
         * onPageFinished、onLoadResource等
         */
        webView.setWebViewClient(new LoadInPlaceClient());
        webView.loadUrl("http://app.example/static/html/agreement.html"); // 加载网页
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Reloads each clicked URL in the same WebView and returns true, marking the navigation as
     * handled here.
     */
    public class LoadInPlaceClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 链接交给WebView自己处理，返回true

            view.loadUrl(url);
            return true;

        }

    }
}
