/*
 * Keeps a CoordinatorLayout child pinned to the bottom edge of any AppBarLayout sibling. Each time
 * the bar moves or resizes, the child's y is set to the bar's height plus its translation, and
 * never below zero.
 */
package com.belvezo.behavior;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class ScrollBehavior extends CoordinatorLayout.Behavior {
    public ScrollBehavior() {
        super();
    }


    public ScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 只依赖于AppBarLayout.
     */
    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // 跟随AppBarLayout的底部移动, 最高到0
        float y = dependency.getHeight() + dependency.getTranslationY();
        // Example: a 300 px bar shifted by -120 puts the child at 180, while a shift of -350 gives
        // -50, which is clamped to 0.
        child.setY((y < 0) ? 0 : y);

        return true;
    }
}
