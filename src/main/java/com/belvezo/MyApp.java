package com.belvezo;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.belvezo.bean.Judata;
import com.belvezo.im.session.ChatLauncher;
import com.belvezo.utils.RsaEncryptor;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The application: keeps the app context, the WeChat API and the system settings for the screens,
 * and sets up the request signing key and the distribution channel at start.
 */
public class MyApp extends Application {

    /** LocalBroadcast action sent on the first location fix. */
    public static final String LOCATION_ACTION = "com.belvezo.LOCATION";
    /** LocalBroadcast action that asks the hot-group list to reload. */
    public static final String ACTION_REFRESH = "com.belvezo.REFRESH";

    public static Context context;
    public static IWXAPI wxApi;
    public static IWXAPI api;
    /** The server's system settings (/system/load). */
    public static Judata.DataBean systemConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ChatLauncher.init(this);
        String wxAppId = metaData("WX_APP_ID");
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
        wxApi.registerApp(wxAppId);
        api = wxApi;
        AppConfig.put("CHANNEL", metaData("CHANNEL"), true);
        RsaEncryptor.initPublicKey();
    }

    private String metaData(String key) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString(key, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Phone and SMS-code sign-in is offered unless the server's /user/permitPwdLogin said no. */
    public static boolean isPhoneLoginEnabled(Context context) {
        return !"false".equals(AppConfig.getString("permitPwdLogin", "true"));
    }
}
