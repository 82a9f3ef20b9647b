/*
 * Stand-in for the WeChat app on the phone (a sign-in and billing host, not rebuilt), shared by the start command
 * and the tests. The app uses the real WeChat SDK; this plays the other end of the SDK's protocol:
 * - install() (from Host.prepare()) makes the package com.tencent.mm installed, with the entry activities the SDK
 *   sends its requests to, the pay entry's name and the SDK level in its meta-data, and the provider the SDK asks for
 *   a token before each request; a fresh WeChat account is signed in on it; and it watches activity starts, so that
 *   the requests the SDK starts (intents to com.tencent.mm) are taken as they are sent.
 * - answer() (from Host.settle()) answers the requests taken, as the WeChat app does: its screen comes over the
 *   app's (the app's top activity pauses and stops), then it sends its answer to the app's <package>.wxapi entry
 *   activity and the app's activity comes back (restart, start, resume). A sign-in request is approved with a fresh
 *   code that the WeChat open platform (WeChatOpen) grants for the account; a share succeeds; a payment is never
 *   made: the user cancels it (errCode -2).
 */
package com.belvezo.host;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.belvezo.server.WeChatOpen;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public final class WeChatApp {

    public static final String PACKAGE = "com.tencent.mm";
    static final String ENTRY = PACKAGE + ".plugin.base.stub.WXEntryActivity";
    static final String PAY_ENTRY = PACKAGE + ".plugin.base.stub.WXPayEntryActivity";
    static final String AUTHORITY = "com.tencent.mm.sdk.comm.provider";
    /** The open SDK level this WeChat supports (that of the SDK the app uses). */
    static final int SDK_LEVEL = 638058496;

    private static final List<Intent> pending = Collections.synchronizedList(new ArrayList<>());
    private static final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private static final List<BaseReq> received = new ArrayList<>();
    private static final List<Activity> resumed = new ArrayList<>();
    private static Instrumentation.ActivityMonitor monitor;
    private static Instrumentation watched;
    private static WeChatOpen.Account account;

    private WeChatApp() {
    }

    /** Installs WeChat on the phone that Robolectric plays, with a fresh WeChat account signed in. */
    public static void install() {
        Application app = Host.app();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = PACKAGE;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = PACKAGE;
        pkg.applicationInfo.metaData = new Bundle();
        pkg.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", SDK_LEVEL);
        pkg.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
        pkg.activities = new ActivityInfo[]{activity(pkg, ENTRY), activity(pkg, PAY_ENTRY)};
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = PACKAGE;
        provider.name = TokenProvider.class.getName();
        provider.authority = AUTHORITY;
        provider.exported = true;
        provider.applicationInfo = pkg.applicationInfo;
        pkg.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(pkg);
        Robolectric.buildContentProvider(TokenProvider.class).create(provider);

        pending.clear();
        tokens.clear();
        received.clear();
        resumed.clear();
        account = WeChatOpen.newAccount("微信用户" + (1000 + (int) (Math.random() * 9000)));
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        if (monitor != null && instrumentation == watched) {
            instrumentation.removeMonitor(monitor);
        }
        watched = instrumentation;
        monitor = new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (!isWeChat(intent)) {
                    return null;
                }
                pending.add(intent);
                return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
            }
        };
        instrumentation.addMonitor(monitor);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                resumed.remove(a);
                resumed.add(a);
            }

            @Override
            public void onActivityPaused(Activity a) {
                resumed.remove(a);
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                resumed.remove(a);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle state) {
            }
        });
    }

    /** The WeChat account signed in on this phone. */
    public static WeChatOpen.Account account() {
        return account;
    }

    /** The requests WeChat has answered, oldest first. */
    public static List<BaseReq> received() {
        return new ArrayList<>(received);
    }

    /** Whether an intent is one for the WeChat app. */
    public static boolean isWeChat(Intent intent) {
        return intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName());
    }

    /** Answers the requests sent to WeChat since the last call; true when there was one. */
    public static boolean answer() {
        if (pending.isEmpty()) {
            return false;
        }
        while (!pending.isEmpty()) {
            Intent request = pending.remove(0);
            Intent next = shadowOf(Host.app()).peekNextStartedActivity();
            if (next != null && isWeChat(next)) {
                shadowOf(Host.app()).getNextStartedActivity();   // WeChat took it
            }
            handle(request);
        }
        return true;
    }

    private static void handle(Intent request) {
        String app = request.getStringExtra(ConstantsAPI.APP_PACKAGE);
        byte[] sum = checksum(request.getStringExtra(ConstantsAPI.CONTENT),
                request.getIntExtra(ConstantsAPI.SDK_VERSION, 0), app);
        if (app == null || !MessageDigest.isEqual(sum, request.getByteArrayExtra(ConstantsAPI.CHECK_SUM))
                || !tokens.remove(request.getStringExtra(ConstantsAPI.TOKEN))) {
            System.out.println("[wechat] refused a request that did not come through the open SDK: " + request);
            return;
        }
        Bundle extras = request.getExtras();
        BaseResp resp;
        String entry = ".wxapi.WXEntryActivity";
        switch (extras.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH: {
                SendAuth.Req req = new SendAuth.Req(extras);
                received.add(req);
                SendAuth.Resp r = new SendAuth.Resp();
                r.code = WeChatOpen.grant(account);
                r.state = req.state;
                r.lang = "zh_CN";
                r.country = "CN";
                r.authResult = true;
                resp = r;
                break;
            }
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
                received.add(new SendMessageToWX.Req(extras));
                resp = new SendMessageToWX.Resp();
                break;
            }
            case ConstantsAPI.COMMAND_PAY_BY_WX: {
                PayReq req = new PayReq();
                req.fromBundle(extras);
                received.add(req);
                PayResp r = new PayResp();
                r.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;   // never paid: the user cancels
                r.errStr = "用户取消";
                r.prepayId = req.prepayId;
                r.extData = req.extData;
                resp = r;
                entry = ".wxapi.WXPayEntryActivity";
                break;
            }
            default:
                System.out.println("[wechat] no answer to command " + extras.getInt("_wxapi_command_type"));
                return;
        }
        resp.transaction = extras.getString("_wxapi_basereq_transaction");
        Bundle out = new Bundle();
        resp.toBundle(out);
        String content = "weixin://sendresp?appid=" + app;
        Intent answer = new Intent().setComponent(new ComponentName(app, app + entry)).putExtras(out)
                .putExtra(ConstantsAPI.SDK_VERSION, SDK_LEVEL)
                .putExtra(ConstantsAPI.APP_PACKAGE, PACKAGE)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.CHECK_SUM, checksum(content, SDK_LEVEL, PACKAGE))
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        deliver(answer);
    }

    /** WeChat's screen over the app's, then its answer to the app's entry activity, then the app's screen back. */
    private static void deliver(Intent answer) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        Activity top = null;
        for (Activity a : new ArrayList<>(resumed)) {
            if (!a.isFinishing()) {
                top = a;
            }
        }
        if (top != null) {
            instrumentation.callActivityOnPause(top);
            instrumentation.callActivityOnStop(top);
        }
        try {
            Host.app().getPackageManager().getActivityInfo(answer.getComponent(), 0);
            Class<? extends Activity> type = Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(type, answer).setup().pause().stop().destroy();
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            System.out.println("[wechat] the app has no entry " + answer.getComponent().getClassName());
        }
        if (top != null) {
            instrumentation.callActivityOnRestart(top);
            instrumentation.callActivityOnStart(top);
            instrumentation.callActivityOnResume(top);
        }
    }

    /** The open SDK's message checksum: MD5 (as hex text) of part of content, SDK level and package. */
    static byte[] checksum(String content, int sdkLevel, String pkg) {
        String s = (content == null ? "" : content) + sdkLevel + pkg + "mMcShCsTr";
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(s.substring(1, 9).getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().getBytes();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static ActivityInfo activity(PackageInfo pkg, String name) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = PACKAGE;
        info.name = name;
        info.exported = true;
        info.applicationInfo = pkg.applicationInfo;
        return info;
    }

    /** WeChat's provider that gives the open SDK a one-time token for its next request. */
    public static class TokenProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (!"genTokenForOpenSdk".equals(uri.getLastPathSegment())) {
                return null;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            MatrixCursor c = new MatrixCursor(new String[]{"token"});
            c.addRow(new Object[]{token});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
