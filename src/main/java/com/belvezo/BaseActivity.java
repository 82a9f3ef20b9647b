package com.belvezo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. onCreate sets the layout that getLayoutId names (none for 0), then
 * runs the screen's hooks in this order: initData (read the extras, prepare), initView (look up
 * and set up the views), loadData (listeners and the first requests).
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();
    protected Activity activity;
    protected Activity context;

    protected abstract int getLayoutId();

    protected void initData() {
    }

    protected void initView() {
    }

    protected void loadData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        initData();
        initView();
        loadData();
    }
}
