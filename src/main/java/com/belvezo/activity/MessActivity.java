/*
 * An activity with no behaviour: it returns layout id 0 and leaves every initialisation hook
 * empty.
 */
package com.belvezo.activity;

import com.belvezo.BaseActivity;

public class MessActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void loadData() {

    }
}
