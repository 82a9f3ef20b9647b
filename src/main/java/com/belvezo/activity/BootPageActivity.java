/*
 * Routes each launch: on the first run, while "OneGo" in the "MagicLamp" preferences still has its
 * default of true, it clears the flag and opens BootPageTwoActivity, and otherwise it opens
 * SplashActivity; the incoming "jump" bundle is forwarded and this screen finishes.
 */
package com.belvezo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belvezo.R;

public class BootPageActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    private boolean firstLaunch;
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boot_page_activity);
        prefs = getSharedPreferences("MagicLamp", MODE_PRIVATE);
        firstLaunch = prefs.getBoolean("OneGo", true);
        prefsEditor = prefs.edit();
        Intent intent;
        if (firstLaunch) {
            prefsEditor.putBoolean("OneGo", false);
            // commit writes synchronously, so the flag is stored before the next screen starts.
            prefsEditor.commit();
            intent = new Intent(this, BootPageTwoActivity.class);
        } else {
            intent = new Intent(this, SplashActivity.class);
        }
        intent.putExtra("jump", getIntent().getBundleExtra("jump"));
        startActivity(intent);
        finish();
    }
}
