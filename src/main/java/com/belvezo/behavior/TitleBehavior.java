/*
 * Moves an AppBarLayout header during nested vertical scrolls. Upward drag is taken by translating
 * the header up until only minHeight shows, and downward drag pulls it back once the list is at
 * its top. The flags expanded and scrolled carry that state between calls. After each pre-scroll
 * it fades rl_groups and switches backgrounds, indicators and buttons across both pages of the
 * MessageFragment view pager.
 */
package com.belvezo.behavior;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belvezo.R;
import com.belvezo.fragment.MessageFragment;
import com.belvezo.utils.DensityUtils;

/**
 * 处理AppBarLayout的嵌套滚动.
 */
public class TitleBehavior extends CoordinatorLayout.Behavior {
    private final int defaultHeight = 60;
    /**
     * Collapsed header height: 60 dp converted to pixels.
     */
    private final int minHeight;
    private Context context;
    /**
     * Upward drag is consumed only while this is true.
     */
    private boolean expanded = true;
    /**
     * Set when the header is shifted up at all; downward drag moves it back only then.
     */
    private boolean scrolled = false;

    public TitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        minHeight = DensityUtils.dpToPx(context, 60.0F);
    }

    public void scrollHeader(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (dy > 0) {
            if (expanded) {
                // Pixels of header still visible above minHeight. Example: height 500, translation
                // -100 and minHeight 180 give 220, so dy 50 moves the header to -150 and reports
                // 50 consumed, while dy 300 is capped at 220.
                float diff = child.getHeight() + child.getTranslationY() - minHeight;

                if (diff > 0) {
                    // Enough space remaining to consume dy.
                    diff = (dy < diff) ? dy : diff;
                    child.setTranslationY(child.getTranslationY() - diff);
                    consumed[0] = 0;
                    // Reporting the consumed amount stops the list from also scrolling by that
                    // amount.
                    consumed[1] = (int) diff;
                }
            }
        } else if (!target.canScrollVertically(-1) && scrolled) {
            // Downward drag with the list at its top moves the header down by the size of dy,
            // clamped at 0.
            float translationY = child.getTranslationY() - dy;
            child.setTranslationY(translationY > 0 ? 0 : translationY);
        }
        scrolled = child.getTranslationY() < 0;

        // The header counts as collapsed once the upward shift reaches height minus minHeight,
        // e.g. -320 for a 500 px header with minHeight 180.
        expanded = !(-child.getTranslationY() >= child.getHeight() - minHeight);
        {
            // 处理透明度
            float alpha = 1 - (-child.getTranslationY()) / (child.getHeight() - minHeight);
            // Alpha falls linearly with the collapse: translation -160 in a 320 px range gives
            // 0.5.
            coordinatorLayout.findViewById(R.id.rl_groups).setAlpha(alpha);
        }
        // 根据展开状态更新背景、指示器和按钮
        ViewPager viewPager = ((ViewPager) coordinatorLayout.findViewById(R.id.viewpager));
        // Requires the pager adapter to be a MessageFragment.TabPagerAdapter whose first two page
        // fragments already have views.
        MessageFragment.TabPagerAdapter pagerAdapter = (MessageFragment.TabPagerAdapter) viewPager.getAdapter();
        final Fragment fragment = pagerAdapter.getItem(0);
        final View fl=fragment.getView();
        RecyclerView recyclerView = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        NestedScrollView nsv_my_group = (NestedScrollView) pagerAdapter.getItem(1).getView().findViewById(R.id.nsv_my_group);
        ImageView iv_recommend_ind = ((ImageView) coordinatorLayout.findViewById(R.id.iv_recommend_ind));
        ImageView iv_my_group_ind = ((ImageView) coordinatorLayout.findViewById(R.id.iv_my_group_ind));

        View rl_all_group = coordinatorLayout.findViewById(R.id.all_group);
        View cl_create_group = coordinatorLayout.findViewById(R.id.cl_create_group);
        if (!expanded) {
            fl.setBackground(null);
            iv_recommend_ind.setImageAlpha(0);
            iv_my_group_ind.setImageAlpha(0);
            rl_all_group.setVisibility(View.GONE);
            cl_create_group.setVisibility(View.VISIBLE);
        } else {
            fl.setBackground(context.getResources().getDrawable(R.drawable.hot_group_bg));
            iv_recommend_ind.setImageAlpha(255);
            iv_my_group_ind.setImageAlpha(255);
            if (viewPager.getCurrentItem() == 1) {
                rl_all_group.setVisibility(View.VISIBLE);
            } else {
                rl_all_group.setVisibility(View.GONE);
            }
            cl_create_group.setVisibility(View.GONE);
            // On downward drag while expanded, resets page 1's scroll view to its top if the
            // recommend indicator is visible, and page 0's list to its first item if the my-group
            // indicator is visible.
            if (dy < 0) {
                if (iv_recommend_ind.getVisibility() == View.VISIBLE) {
                    nsv_my_group.scrollTo(0, 0);
                }
                if (iv_my_group_ind.getVisibility() == View.VISIBLE) {
                    recyclerView.scrollToPosition(0);
                }
            }
        }
    }

    /**
     * Accepts only gestures with a vertical axis; returning true makes CoordinatorLayout deliver
     * the later pre-scroll calls to this behavior.
     */
    public boolean shouldStartScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Runs before the target scrolls, giving the header first claim on dy; the cast requires
        // this behavior to sit on an AppBarLayout.
        scrollHeader(coordinatorLayout, (AppBarLayout) child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return shouldStartScroll(coordinatorLayout, (AppBarLayout) child, directTargetChild, target, axes, type);
    }

}
