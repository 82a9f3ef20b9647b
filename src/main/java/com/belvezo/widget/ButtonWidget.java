/*
 * Frame layout that inflates widget_button into itself and only lets callers set the text of its
 * btnText label.
 */
package com.belvezo.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvezo.R;

public class ButtonWidget extends FrameLayout{
    private TextView buttonText;
    public ButtonWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflation has to come before initViews, because findViewById finds btnText only once the
        // layout has been added as a child.
        inflate(context, R.layout.widget_button, this);
        initViews();
    }

    private void initViews() {
        buttonText = (TextView) this.findViewById(R.id.btnText);
    }
    public void setText(String text){
        buttonText.setText(text);
    }
}
