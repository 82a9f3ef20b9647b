// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): pull to refresh around
// one content view. Pulling down while the content is at its top moves the content down (half the finger's
// travel); letting go past the trigger distance (64dp) holds it there, shows "正在刷新..." in the gap and calls
// OnRefreshListener.onRefresh; finishRefresh(delay) moves the content back after the delay. Letting go before the
// trigger moves it back at once.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private final float trigger;
    private final TextView header;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            refreshing = false;
            // The content snaps straight back with no animation in this stub, whereas the
            // library's layout animates it back to rest.
            offset(0);
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = 64 * getResources().getDisplayMetrics().density;
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        header.setTextColor(0xFF666666);
        header.setVisibility(View.INVISIBLE);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) trigger, Gravity.TOP));
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        removeCallbacks(finish);
        postDelayed(finish, Math.max(0, delayed));
        return this;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void offset(float y) {
        View content = content();
        if (content != null) {
            content.setTranslationY(y);
        }
        header.setVisibility(y > 0 ? View.VISIBLE : View.INVISIBLE);
        header.setText(refreshing ? "正在刷新..." : (y >= trigger ? "释放立即刷新" : "下拉可以刷新"));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View content = content();
                if (!refreshing && event.getY() - downY > touchSlop
                        && (content == null || !content.canScrollVertically(-1))) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) {
                    dragging = true;
                    offset(Math.max(0, (event.getY() - downY) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && !refreshing) {
                    View content = content();
                    boolean pulled = content != null && content.getTranslationY() >= trigger
                            && event.getActionMasked() == MotionEvent.ACTION_UP;
                    if (pulled) {
                        refreshing = true;
                        offset(trigger);
                        if (listener != null) {
                            listener.onRefresh(this);
                        }
                    } else {
                        offset(0);
                    }
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
