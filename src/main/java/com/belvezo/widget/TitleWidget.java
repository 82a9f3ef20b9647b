/*
 * Title bar that inflates widget_title, looks up its children once, and switches between two
 * modes. showTitleBar shows the logo, name and scan button. showTitleText, which setTitle also
 * reaches, shows only a text title and hides the back panel. Both modes hide the group, add and ad
 * buttons, so callers re-enable whatever they need after picking a mode. The click handlers cast
 * the constructor's context to Activity, to finish it or to start TeamGroupActivity for a result.
 */
package com.belvezo.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvezo.R;
import com.belvezo.activity.TeamGroupActivity;

public class TitleWidget extends FrameLayout{
    private TextView logoView;
    private TextView nameView;
    private TextView titleView;
    private ImageView richManView;
    private ImageView scanQrView;
    private RelativeLayout backPanel;
    private ImageView addButton;
    private TextView adButton;
    private TextView groupButton;
    /**
     * Kept so the click handlers can cast it to Activity. If a non-Activity context is passed,
     * those casts throw when a click happens.
     */
    private Context context;
    public TitleWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before initViews, or every findViewById lookup returns null.
        inflate(context, R.layout.widget_title, this);
        this.context = context;
        initViews();
    }

    private void initViews() {
        scanQrView = (ImageView) this.findViewById(R.id.title_scan_qr);
        richManView = (ImageView) this.findViewById(R.id.richMan);
        logoView = (TextView) this.findViewById(R.id.title_logo);
        nameView = (TextView) this.findViewById(R.id.title_name);
        titleView = (TextView) this.findViewById(R.id.title_title);
        backPanel = (RelativeLayout) this.findViewById(R.id.title_back);
        addButton = (ImageView) this.findViewById(R.id.btn_add);
        adButton = (TextView) this.findViewById(R.id.btn_ad);
        groupButton = (TextView) this.findViewById(R.id.title_group);
        // The text title starts hidden until showTitleText makes it visible.
        titleView.setVisibility(GONE);
        // 二维码按钮点击暂不处理
        scanQrView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //返回事件
        backPanel.setOnClickListener(new OnClickListener() {
            // Back finishes the host activity rather than popping anything inside it.
            @Override
            public void onClick(View v1) {
                ((Activity)context).finish();
            }
        });
        adButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 102 identifies this launch in the host activity's onActivityResult.
                Intent intent = new Intent(context, TeamGroupActivity.class);
                ((Activity)context).startActivityForResult(intent, 102);
            }
        });
    }
    /**
     * 显示图片标题栏
     */
    public void showTitleBar(){
        logoView.setVisibility(VISIBLE);
        groupButton.setVisibility(GONE);
        nameView.setVisibility(VISIBLE);
        richManView.setVisibility(GONE);
        scanQrView.setVisibility(VISIBLE);
        titleView.setVisibility(GONE);
        // Add and ad are hidden again on every switch to this mode. The back panel keeps its
        // current state.
        setAddVisible(false);
        setAdVisible(false);
        // This sets 18sp on the title even though it is hidden in this mode, so a later
        // showTitleText uses 18sp unless the size is changed again.
        titleView.setTextSize(18);
    }

    /**
     * 显示文字标题
     * @param title
     */
    public void showTitleText(String title){
        logoView.setVisibility(GONE);
        groupButton.setVisibility(GONE);
        nameView.setVisibility(GONE);
        richManView.setVisibility(GONE);
        scanQrView.setVisibility(GONE);
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);

        setAddVisible(false);
        setAdVisible(false);
        // Because the back panel is hidden here, setBackVisible(true) has to be called after
        // setTitle or showTitleText, not before.
        setBackVisible(false);

    }

    public void setTitle(String title) {
        showTitleText(title);
    }

    public void setBackVisible(boolean isShow) {
        backPanel.setVisibility(isShow?VISIBLE:GONE);
    }

    public void setAddVisible(boolean isShow) {
        addButton.setVisibility(isShow?VISIBLE:GONE);
    }

    public void setAdVisible(boolean isShow) {
        adButton.setVisibility(isShow?VISIBLE:GONE);
    }

    /**
     * Returning the view lets callers set their own click listener. Doing so replaces the one set
     * up in initViews.
     */
    public TextView getBtnAd() {
        return adButton;
    }

    public ImageView getBtnAdd() {
        return addButton;
    }
}
