// Stand-in for PromptDialog (me.leefeng.promptlibrary.PromptDialog): prompts drawn over an activity's content.
// showAlertSheet shows a bottom sheet with the title and the buttons (the first button, the cancel one, set apart
// at the bottom; no animation); a tap on a button closes the sheet and then calls that button's listener; a tap
// outside the sheet closes it. showError shows the message in a box in the middle of the screen for the builder's
// loadingDuration. The views are added to the activity's android.R.id.content, so the screen's view tree holds
// them (find a button by its text and click it).
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialog {
    private final Activity activity;
    private final Builder builder = new Builder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View sheet;
    private View message;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public Builder getDefaultBuilder() {
        return builder;
    }

    /**
     * withAnim is ignored here and the sheet appears at once, whereas the library slides the sheet
     * in when withAnim is true.
     */
    public void showAlertSheet(String title, boolean withAnim, PromptButton... buttons) {
        dismissSheet();
        float d = density();
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0x66000000);
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setClickable(true);
        int pad = Math.round(8 * d);
        column.setPadding(pad, pad, pad, pad);
        LinearLayout main = box();
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(0xFF999999);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(pad, Math.round(12 * d), pad, Math.round(12 * d));
            main.addView(titleView);
        }
        for (int i = 1; i < buttons.length; i++) {
            if (main.getChildCount() > 0) {
                main.addView(divider());
            }
            main.addView(buttonView(buttons[i]));
        }
        if (main.getChildCount() > 0) {
            column.addView(main);
        }
        if (buttons.length > 0) {
            LinearLayout cancel = box();
            cancel.addView(buttonView(buttons[0]));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = main.getChildCount() > 0 ? pad : 0;
            column.addView(cancel, lp);
        }
        overlay.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        sheet = overlay;
        content().addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showError(String text) {
        dismissMessage();
        float d = density();
        FrameLayout overlay = new FrameLayout(activity);
        if (!builder.touchAble) {
            overlay.setClickable(true);
        }
        TextView box = new TextView(activity);
        // The error mark here is a ✕ character in the text, where the library shows an icon image
        // above the message.
        box.setText("\u2715\n" + text);
        box.setTextColor(Color.WHITE);
        box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        box.setGravity(Gravity.CENTER);
        int pad = Math.round(16 * d);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(builder.round * d);
        box.setBackground(bg);
        overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        message = overlay;
        content().addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final View shown = overlay;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (message == shown) {
                    dismissMessage();
                }
            }
        }, builder.loadingDuration);
    }

    private TextView buttonView(final PromptButton button) {
        float d = density();
        TextView view = new TextView(activity);
        view.setText(button.getText());
        view.setTextColor(button.getTextColor());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(Math.round(48 * d));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
                if (button.getListener() != null) {
                    button.getListener().onClick(button);
                }
            }
        });
        return view;
    }

    private LinearLayout box() {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(builder.round * density());
        box.setBackground(bg);
        return box;
    }

    private View divider() {
        View line = new View(activity);
        line.setBackgroundColor(0xFFE5E5E5);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    private void dismissSheet() {
        if (sheet != null && sheet.getParent() != null) {
            ((ViewGroup) sheet.getParent()).removeView(sheet);
        }
        sheet = null;
    }

    private void dismissMessage() {
        if (message != null && message.getParent() != null) {
            ((ViewGroup) message.getParent()).removeView(message);
        }
        message = null;
    }

    private ViewGroup content() {
        return (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    private float density() {
        return activity.getResources().getDisplayMetrics().density;
    }
}
