/*
 * A ViewPager that hides itself when the user drags upward. A mostly vertical upward move starts
 * an animator; when it ends, the pager becomes GONE and notifies the listener set by
 * setScrollUpCb. show() makes it visible again with the entry animator, and paging can be switched
 * off without disabling that gesture.
 */
package com.belvezo.widget.cardView;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvezo.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class CardViewPager extends ViewPager {

    // 动画
    private AtomicBoolean animating = new AtomicBoolean(false);

    // 可以滑动
    private boolean pagingEnabled = true;

    // 自己
    private CardViewPager self = this;
    // 底部空间
    private int spaceHeight = 0;
    // 展示的卡片
    private int showCard = 0;

    // 点下去的坐标
    private float downX = 0;
    private float downY = 0;

    // 显示和隐藏动画
    private AnimatorSet hideAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator
            .card_view_out);
    /**
     * Field initializers run after the ViewPager constructor, so getContext() is already available
     * here; initAnimators then points both sets at this view.
     */
    private AnimatorSet showAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator
            .card_view_in);
    // 动画的时长
    private int duration = 300;

    public CardViewPager(@NonNull Context context) {
        super(context);
        this.initAnimators();
    }

    public CardViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initAnimators();
    }

    // 监听事件
    private CardViewPager.OnScrollUpListener scrollUpListener;

    private void initAnimators() {

        // 显示
        this.showAnimator.setDuration(duration);
        this.showAnimator.setTarget(this);
        // 隐藏
        this.hideAnimator.setDuration(duration);
        this.hideAnimator.setTarget(this);
        // Clears listeners from the inflated set so the end handler below is the only one.
        this.hideAnimator.removeAllListeners();
        this.hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag limits the end action to hides started by hide(), and clearing it first
                // makes the action run once; scrollUpListener must be set by then.
                if (animating.get()) {
                    animating.set(false);
                    self.setVisibility(View.GONE);
                    scrollUpListener.onScrollUp();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
        this.showAnimator.start();
    }

    public void hide() {
        this.animating.set(true);
        this.hideAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 保存每个点
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:

                // Positive when the finger has moved up since ACTION_DOWN, in raw screen pixels.
                float downMoveY = downY - ev.getRawY();

                // Needs more than 200 px up and under 100 px sideways. For example, 250 up and 40
                // across hides the pager, while 250 up and 150 across goes on to normal paging.
                if (downMoveY > 200 && (Math.abs(downX - ev.getRawX()) < 100)) {
                    if (!animating.get()) {
                        this.hide();
                    }
                    // The move is consumed even while the hide is running, so the pages do not
                    // scroll during the gesture.
                    return true;
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    public int getShowCard() {
        return showCard;
    }

    public int getSpaceHeight() {
        return spaceHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off, touches never reach ViewPager's intercept or touch handling, yet
        // dispatchTouchEvent above still detects the upward swipe.
        return this.pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.pagingEnabled && super.onTouchEvent(ev);
    }

    public void setPagingEnable(boolean pagingEnable) {
        this.pagingEnabled = pagingEnable;
    }

    public void setScrollUpCb(CardViewPager.OnScrollUpListener listener) {
        this.scrollUpListener = listener;
    }

    public void setShowCard(int showCard) {
        this.showCard = showCard;
    }

    public void setSpaceHeight(int spaceHeight) {
        this.spaceHeight = spaceHeight;
    }

    public interface OnScrollUpListener {
        void onScrollUp();
    }
}
