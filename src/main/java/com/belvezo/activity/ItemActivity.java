/*
 * Shows a screen that only has a title bar: initView looks up the title widget in activity_item,
 * and initListener gives it fixed title text and a visible back button.
 */
package com.belvezo.activity;

import android.os.Bundle;

import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.widget.TitleWidget;

public class ItemActivity extends BaseActivity {

    private TitleWidget titleWidget;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_item;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        titleWidget = (TitleWidget) findViewById(R.id.tilte);

    }

    @Override
    protected void loadData() {
        titleWidget.showTitleText("获取红包次数");
        titleWidget.setBackVisible(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
