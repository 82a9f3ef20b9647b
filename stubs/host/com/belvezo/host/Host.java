/*
 * Host side of the app under Robolectric, shared by the start command and the tests: Android's part (launching
 * activities as the system would, with the Application first), the backend stand-in on a free loopback port, the
 * WeChat app (WeChatApp, installed by prepare() and answering in settle()), and the settings that point the app and
 * its stand-ins at this machine. Plays no part in the app itself.
 */
package com.belvezo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvezo.AppConfig;
import com.belvezo.server.BackendServer;
import com.belvezo.server.Store;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.netease.nimlib.sdk.client.ImClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public final class Host {

    private static BackendServer backend;

    private Host() {
    }

    /** The backend stand-in of this JVM, started on a free loopback port the first time. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = new BackendServer().start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return backend;
    }

    /** Where the device's clock stood when the last run ended (finish()). */
    private static long clockAtFinish;

    /**
     * Points the app's settings and the IM stand-in at the backend stand-in. The device's clock goes on from where the
     * last run left it (Robolectric starts each test's clock anew; a device's clock never goes back).
     */
    public static BackendServer prepare() {
        long now = android.os.SystemClock.uptimeMillis();
        if (now < clockAtFinish + 1000) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(clockAtFinish + 1000 - now));
        }
        BackendServer server = backend();
        System.setProperty("nim.server", server.getBaseUrl());
        AppConfig.put("BASE_URL", server.getBaseUrl(), true);
        WeChatApp.install();
        return server;
    }

    /** Ends a run: the IM stand-in's default client signs out, as the app's process would end. */
    public static void finish() {
        clockAtFinish = android.os.SystemClock.uptimeMillis();
        ImClient.resetDefault();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity that the manifest declares as MAIN / LAUNCHER. */
    public static Class<? extends Activity> launcherClass() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        return Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
    }

    /** Starts the launcher activity as the system does and follows the screens it opens. */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return follow(start(launcherClass(), intent));
    }

    /** Creates, starts and resumes an activity for an intent, as the system does. */
    public static Activity start(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /**
     * Lets the app run: the main looper's due work, and the answers of network calls that come back on other
     * threads; ends when nothing more happened for a moment.
     */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            if (WeChatApp.answer()) {
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Lets time pass on the main looper (timers, countdowns), a second at a time. */
    public static void pass(Duration time) {
        for (long s = 0; s < time.getSeconds(); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
    }

    /** While the activity starts another one and finishes, goes on to the one started. */
    public static Activity follow(Activity current) {
        while (true) {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                return current;
            }
            if (WeChatApp.isWeChat(next)) {
                continue;   // the WeChat app's, answered by WeChatApp
            }
            try {
                current = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } catch (ClassNotFoundException e) {
                return current;
            }
        }
    }

    /** The dialog that an activity shows on top, or null. */
    public static Dialog dialog(Activity owner) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context c = dialog.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c == owner ? dialog : null;
    }

    /** The texts that can be seen in a view tree, in drawing order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws a view tree into a PNG file. */
    public static File snapshot(View root, String name) throws IOException {
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A new user of the backend, signed in on this device as a finished sign-in leaves it (the settings and
     * preferences that /user/wx_login's answer is written to), so that the next start is signed in. For the
     * jobs that begin after sign-in; the sign-in jobs themselves go through the login screens.
     */
    public static Store.User signedIn(String nickname) {
        return signedInAs(backend().getStore().createUser(nickname).accid);
    }

    /** A view of an activity by its id's name, as the layouts name it. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, String idName) {
        return (T) activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    /** The first visible view whose text is the given one, or null. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the QR code that an image view shows, read as a picture of the code alone. */
    public static String qrText(ImageView view) throws Exception {
        Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** A picture of one colour in the device's camera folder, as the gallery and the camera keep them. */
    public static File picture(String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), name + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The gallery or the camera answering the picture request that the activity made last, as Android's apps do
     * when the user picks or takes that picture: ACTION_GET_CONTENT gets the file's Uri, ACTION_IMAGE_CAPTURE the
     * "data" thumbnail; then the app runs on.
     */
    public static void answerPicture(Activity activity, File picture) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(app()).getNextStartedActivity();
        Intent answer = new Intent();
        if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
            answer.putExtra("data", android.graphics.BitmapFactory.decodeFile(picture.getPath()));
        } else {
            answer.setData(android.net.Uri.fromFile(picture));
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        settle();
    }

    /** Starts the activity that "parent" started last for a result, as the system does. */
    public static Activity startForResult(Activity parent) throws ClassNotFoundException {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        shadowOf(parent).getNextStartedActivityForResult();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Lets the app run (its main looper and its own threads) until the condition holds, at most 15 seconds. */
    public static boolean until(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle();
        }
        return condition.getAsBoolean();
    }

    /** The user has allowed the app's runtime permissions (location, camera, storage, phone state) when asked. */
    public static void allowPermissions() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
    }

    /** The activity that the caller started for a result (with the intent "started") has finished: its result goes back. */
    public static void returnResult(Activity caller, Intent started, Activity finished) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** A finger's tap on a map view at a point, a few pixels above it (where a marker's icon stands on the point). */
    public static void tapMap(View mapView, com.baidu.mapapi.map.BaiduMap map, double lat, double lng) {
        android.graphics.Point p = map.getProjection().toScreenLocation(new com.baidu.mapapi.model.LatLng(lat, lng));
        long t = android.os.SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
        mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
        settle();
    }

    /** The activities started since the last look, as the system would start them next (oldest first). */
    public static List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        return started;
    }

    /** The first activity of the given type among those started since the last look; null when none was. */
    public static Intent started(Class<? extends Activity> type) {
        for (Intent i : startedActivities()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    /** A group's chat, opened with "进入群聊" from the main screen's list of groups (scrolled until the group shows). */
    public static Activity groupChat(Activity main, String groupId) {
        String name = backend().getStore().group(groupId).name;
        android.support.v7.widget.RecyclerView groups = main.findViewById(com.belvezo.R.id.recycler_view);
        View enter = null;
        for (int swipe = 0; enter == null && swipe < 100; swipe++) {
            for (int i = 0; enter == null && i < groups.getChildCount(); i++) {
                if (withText(groups.getChildAt(i), name) != null) {
                    enter = withText(groups.getChildAt(i), "进入群聊");
                }
            }
            groups.scrollBy(0, groups.getHeight() / 2);
        }
        startedActivities();
        enter.performClick();
        Activity chat = follow(main);
        if (!(chat instanceof com.belvezo.im.activity.TeamMessageActivity)) {
            throw new AssertionError("not the group's chat: " + chat);
        }
        return chat;
    }

    /** A user of the backend that is there already (a seed account), signed in on this device as signedIn() leaves it. */
    public static Store.User signedInAs(String accid) {
        Store.User user = backend().getStore().user(accid);
        AppConfig.put("Authorization", user.token, true);
        AppConfig.put("app_token", user.token, true);
        AppConfig.put("IM_ACCID", user.accid, true);
        AppConfig.put("IM_TOKEN", user.imToken, true);
        AppConfig.put("ADAPTER", "0", true);
        app().getSharedPreferences("app_token", Context.MODE_PRIVATE).edit().putString("app_token", user.token).commit();
        app().getSharedPreferences("im_accid", Context.MODE_PRIVATE).edit().putString("im_accid", user.accid).commit();
        app().getSharedPreferences("im_token", Context.MODE_PRIVATE).edit().putString("im_token", user.imToken).commit();
        return user;
    }

    /**
     * The user solves the chat's slider captcha shown in a view tree (com.belvezo.utils.VerifyView and its SeekBar):
     * looks at the picture for the dark gap, drags the slider until the piece stands over the gap and lets go; then
     * the app runs on.
     */
    public static void slideVerify(View root) {
        View picture = first(root, com.belvezo.utils.VerifyView.class);
        View slider = first(root, android.widget.SeekBar.class);
        final android.graphics.RectF[] gap = new android.graphics.RectF[1];
        final boolean[] pictured = new boolean[1];
        Bitmap seen = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(seen) {
            @Override
            public void drawBitmap(Bitmap bitmap, android.graphics.Rect src, android.graphics.RectF dst, android.graphics.Paint paint) {
                pictured[0] = true;
                super.drawBitmap(bitmap, src, dst, paint);
            }

            @Override
            public void drawRect(android.graphics.RectF rect, android.graphics.Paint paint) {
                if (gap[0] == null) {
                    gap[0] = new android.graphics.RectF(rect);   // the first square drawn over the picture
                }
                super.drawRect(rect, paint);
            }
        };
        // the picture comes from the backend after the dialog shows, and each new picture gets a new gap
        until(() -> {
            gap[0] = null;
            picture.draw(canvas);
            return pictured[0];
        });
        float fraction = gap[0].left / (picture.getWidth() - gap[0].width());
        float left = slider.getPaddingLeft();
        float to = left + fraction * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight());
        float y = slider.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, left, y, 0));
        for (int step = 1; step <= 10; step++) {
            slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30 * step, android.view.MotionEvent.ACTION_MOVE,
                    left + (to - left) * step / 10, y, 0));
        }
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP, to, y, 0));
        settle();
    }

    private static View first(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The user solves the slider captcha shown in a view tree (the captcha stand-in's views "滑块缺口" and "滑动条"): a
     * finger on the slider near its start, moved to where the block covers the gap, and let go; then the app runs on.
     */
    public static void slideCaptcha(View root) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, "滑块缺口", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View gap = found.get(0);
        found.clear();
        root.findViewsWithText(found, "滑动条", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View slider = found.get(0);
        float fraction = gap.getLeft() / (float) (((View) gap.getParent()).getWidth() - gap.getWidth());
        float y = slider.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, y, 0));
        for (int step = 1; step <= 10; step++) {
            float x = 1 + (fraction * slider.getWidth() - 1) * step / 10;
            slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30 * step, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP,
                fraction * slider.getWidth(), y, 0));
        settle();
    }

    /** A finger drags a map view so that the point comes to its centre (where a point picker reads it); then the app runs on. */
    public static void dragMap(View mapView, com.baidu.mapapi.map.BaiduMap map, double lat, double lng) {
        android.graphics.Point p = map.getProjection().toScreenLocation(new com.baidu.mapapi.model.LatLng(lat, lng));
        float cx = mapView.getWidth() / 2f;
        float cy = mapView.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        for (int step = 1; step <= 10; step++) {
            mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30 * step, android.view.MotionEvent.ACTION_MOVE,
                    p.x + (cx - p.x) * step / 10, p.y + (cy - p.y) * step / 10, 0));
        }
        mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP, cx, cy, 0));
        settle();
    }
}
