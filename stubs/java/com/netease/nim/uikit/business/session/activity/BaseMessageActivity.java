/*
 * Stand-in for the NetEase IM UI kit's BaseMessageActivity: a chat screen. onCreate sets the subclass's layout
 * (getContentViewId), lets it dress its toolbar (initToolBar -> setToolBar, whose id must name a support
 * Toolbar), reads the intent ("account" -> sessionId, "customization"), adds the customization's buttons to the
 * toolbar and puts fragment() into its container (MessageFragment.setContainerId). Results reach the fragment
 * (the "+" actions and the @-mention), back first closes the "+" panel.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.common.activity.ToolBarOptions;

public abstract class BaseMessageActivity extends AppCompatActivity {
    protected String sessionId;
    private SessionCustomization customization;
    private MessageFragment messageFragment;
    private Toolbar toolbar;

    protected abstract MessageFragment fragment();

    protected abstract int getContentViewId();

    protected abstract void initToolBar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NimUIKit.setContext(this);
        setContentView(getContentViewId());
        initToolBar();
        sessionId = getIntent().getStringExtra("account");
        customization = (SessionCustomization) getIntent().getSerializableExtra("customization");
        addOptionsButtons();
        messageFragment = fragment();
        getSupportFragmentManager().beginTransaction()
                .replace(messageFragment.getContainerId(), messageFragment)
                .commitNowAllowingStateLoss();
    }

    public void setToolBar(int toolBarId, ToolBarOptions options) {
        toolbar = findViewById(toolBarId);
        setSupportActionBar(toolbar);
        if (options.titleId != 0) {
            toolbar.setTitle(options.titleId);
        }
        if (!TextUtils.isEmpty(options.titleString)) {
            toolbar.setTitle(options.titleString);
        }
        if (options.logoId != 0) {
            toolbar.setLogo(options.logoId);
        }
        if (options.isNeedNavigate) {
            if (options.navigateId != 0) {
                toolbar.setNavigationIcon(options.navigateId);
            }
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
    }

    private void addOptionsButtons() {
        if (toolbar == null || customization == null || customization.buttons == null) {
            return;
        }
        for (final SessionCustomization.OptionsButton button : customization.buttons) {
            ImageView icon = new ImageView(this);
            icon.setImageResource(button.iconId);
            icon.setPadding(24, 0, 24, 0);
            icon.setOnClickListener(v -> button.onClick(BaseMessageActivity.this, v, sessionId));
            toolbar.addView(icon, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        }
    }

    public void setSubTitle(String subTitle) {
        if (toolbar != null) {
            toolbar.setSubtitle(subTitle);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (messageFragment != null) {
            messageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (messageFragment != null && messageFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
