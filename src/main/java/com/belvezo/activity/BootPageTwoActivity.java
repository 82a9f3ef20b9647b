/*
 * Two-page intro pager shown on the first launch. loadData inflates the pages, asks for four
 * runtime permissions on Android 6.0 and later, and wires the start button on the last page to
 * open MainActivity with the forwarded "jump" bundle. It also reports the build channel to
 * "/user/acsplash" and clears the first-launch flag. The permission result is read under request
 * code 100.
 */
package com.belvezo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.TextureMapView;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.MainActivity;
import com.belvezo.R;
import com.belvezo.adapter.ViewListPagerAdapter;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.util.ArrayList;

public class BootPageTwoActivity extends BaseActivity {
    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private ViewListPagerAdapter pageAdapter;
    private Button startButton;
    private SharedPreferences prefs;
    private boolean firstLaunch;
    private SharedPreferences.Editor prefsEditor;
    private String channel;
    private TextureMapView mapView = null;

    @Override
    protected int getLayoutId() {
        return R.layout.boot_page_activity;
    }

    @Override
    protected void initData() {
        // loadData attaches the page adapter to this pager.
        viewPager = (ViewPager) findViewById(R.id.viewPage_boot_page);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void loadData() {
        pageViews = new ArrayList<>();
        getLayoutInflater();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View firstPage = layoutInflater.inflate(R.layout.boot_page_item_one, null);
        View lastPage = layoutInflater.inflate(R.layout.boot_page_item_three, null);
        pageViews.add(firstPage);
        pageViews.add(lastPage);
        // Before Android 6.0, permissions are granted at install time, so runtime requests are
        // only made from that version on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
        }
        startButton = (Button) lastPage.findViewById(R.id.btn_start);
        pageAdapter = new ViewListPagerAdapter(pageViews);
        viewPager.setAdapter(pageAdapter);
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(BootPageTwoActivity.this, MainActivity.class);
                // Forwards the bundle this screen received from BootPageActivity, so it reaches
                // MainActivity as it was.
                intent.putExtra("jump", getIntent().getBundleExtra("jump"));
                startActivity(intent);
                finish();
            }
        });
        // The channel value is appended to the acsplash query string.
        channel = AppConfig.getConfig("CHANNEL").toString();
        loadSplash();
        Activity currentActivity = activity;
        prefs = getSharedPreferences("MagicLamp", MODE_PRIVATE);
        firstLaunch = prefs.getBoolean("OneGo", true);
        prefsEditor = prefs.edit();
        // Clears the same flag that BootPageActivity checks, so later launches go to
        // SplashActivity.
        if (firstLaunch) {
            prefsEditor.putBoolean("OneGo", false);
            prefsEditor.commit();
        }
    }

    public void requestPermissions() {
        // If any one of the four permissions is missing, all four are requested together under
        // code 100, which onRequestPermissionsResult matches.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE}, 100);
        }
    }

    public void loadSplash() {
        // No body is sent, and the reply is only logged.
        ApiClient.getInstance().post("/user/acsplash?channel=" + channel, null, true, new RequestCallback2() {
            @Override
            public void Fail(String e) {
                Logger.error(e);
            }

            @Override
            public void Success(String response) {
                Logger.info(response);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // An empty result array, as on a cancelled request, counts as denied; only the
                // first permission's result is read.
                int result = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
                break;
            default:
                break;
        }
    }
}
