/*
 * Robolectric tests that start the app's web screens through the shared Host harness and check
 * what each screen's WebView was told to load, using the WebView's shadow. Host.prepare runs
 * before each test and Host.finish after it. Two tests start WebViewActivity directly with a url
 * extra. One checks the headers sent with the page, and the other drives the page's script bridge
 * into a WeChat share, read back from WeChatApp.received().
 */
package com.belvezo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.belvezo.AppConfig;
import com.belvezo.R;
import com.belvezo.host.Host;
import com.belvezo.host.WeChatApp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;

/**
 * The in-app pages load with the user's headers and share to WeChat from the page's script bridge; the about
 * screen's agreement row opens the agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    @After
    public void tearDown() {
        Host.finish();
    }

    @Test
    public void aPageLoadsWithTheUsersHeaders() {
        // commit() writes synchronously, so the token is stored before the screen starts and reads
        // it for the Authorization header.
        Host.app().getSharedPreferences("app_token", Context.MODE_PRIVATE).edit().putString("app_token", "tk-1").commit();
        // The longitude is stored as the double 104.0658, and the screen sends it back as the
        // header string "104.0658".
        AppConfig.put("LNG", 104.0658, false);
        String url = Host.backend().getBaseUrl() + "pages/activity";
        WebViewActivity page = (WebViewActivity) Host.start(WebViewActivity.class,
                new Intent(Host.app(), WebViewActivity.class).putExtra("url", url).putExtra("groupId", "80001"));
        // The shadow keeps the last URL and extra headers passed to loadUrl, so nothing has to be
        // fetched for the assertions.
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
        assertEquals(url, web.getLastLoadedUrl());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        assertEquals("tk-1", headers.get("Authorization"));
        assertEquals("104.0658", headers.get("lng"));
        // The groupId header comes from the intent's groupId extra, not from stored settings.
        assertEquals("80001", headers.get("groupId"));
    }

    @Test
    public void theAgreementRowOpensTheAgreementPage() {
        RegardActivity about = (RegardActivity) Host.start(RegardActivity.class,
                new Intent(Host.app(), RegardActivity.class).putExtra("phone", "").putExtra("version", ""));
        about.findViewById(R.id.rl_yhu).performClick();
        // Robolectric only records the intent that the click starts; the next step has to launch
        // it before anything loads.
        Intent opened = shadowOf(about).getNextStartedActivity();
        assertEquals(WXActivity.class.getName(), opened.getComponent().getClassName());
        // Starting WXActivity with the captured intent runs its own startup, which is what loads
        // the agreement URL checked below.
        WXActivity agreement = (WXActivity) Host.start(WXActivity.class, opened);
        assertEquals("http://app.example/static/html/agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void thePageSharesToWeChatFromItsScriptBridge() {
        String url = Host.backend().getBaseUrl() + "pages/activity";
        WebViewActivity page = (WebViewActivity) Host.start(WebViewActivity.class,
                new Intent(Host.app(), WebViewActivity.class).putExtra("url", url));
        // The screen registers its bridge object under the script name "AndroidJs"; the cast fails
        // if some other type is registered there.
        WebViewActivity.JsBridge bridge = (WebViewActivity.JsBridge)
                shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("AndroidJs");
        // showToast is called as the page's script would call it, with a JSON object holding the
        // title, subtitle and targetUrl of the share.
        bridge.showToast("{\"title\":\"新春集福\",\"subtitle\":\"集齐五福\",\"targetUrl\":\"" + url + "?from=share\"}");
        Host.settle();
        // The share choices open in a popup window, and iv_image1 is the choice that produces the
        // session-scene request asserted below.
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_image1).performClick();
        Host.settle();
        List<?> received = WeChatApp.received();
        // The last received request is taken, because earlier requests in the list may come from
        // other actions.
        SendMessageToWX.Req share = (SendMessageToWX.Req) received.get(received.size() - 1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene);
        assertEquals("新春集福", share.message.title);
        assertEquals(url + "?from=share", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
    }
}
