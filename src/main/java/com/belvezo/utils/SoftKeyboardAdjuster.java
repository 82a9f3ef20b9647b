/*
 * Shrinks an Activity's content view while the soft keyboard covers it and restores it afterwards.
 * attach creates an instance whose global layout listener keeps it alive. On each layout pass it
 * compares the window's visible height with the content frame height, then sets the first child's
 * height to the uncovered part or back to MATCH_PARENT. attach needs the content frame to already
 * have a child, so it belongs after setContentView.
 */
package com.belvezo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardAdjuster {

	private View contentView;
	private FrameLayout.LayoutParams contentParams;

	private int statusBarHeight = 0;
	private int lastVisibleHeight = 0;
	private int keyboardHeight = 0;

	private SoftKeyboardAdjuster(final Activity activity) {

		statusBarHeight = getStatusBarHeight(activity);

		FrameLayout contentFrame = (FrameLayout) activity.findViewById(android.R.id.content);
		contentView = contentFrame.getChildAt(0);
		contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
		contentView.getViewTreeObserver()
			.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int rootHeight = contentFrame.getRootView().getHeight();
					int contentHeight = contentFrame.getHeight();

					int visibleHeight = getVisibleHeight();
					if (visibleHeight == lastVisibleHeight) return; //阻止重复调用

					lastVisibleHeight = visibleHeight;
					// Example: a content height of 1920 and a visible height of 1100 give 820,
					// which is above the 480 threshold. On KitKat and later the height then
					// becomes 1920 - 820 + statusBarHeight.
					int keyboardHeight = contentHeight - visibleHeight;
					// In multi-window mode any positive difference shrinks the content. Elsewhere
					// the difference must exceed a quarter of the content height before it counts
					// as a keyboard.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
						// 分屏模式：被遮挡时内容高度设为可见高度，否则恢复
						if (keyboardHeight > 0) {
							setContentHeight(contentHeight - keyboardHeight);
						} else {
							// -1 is the value of MATCH_PARENT.
							setContentHeight(-1);
						}
					} else if (keyboardHeight > contentHeight / 4) {
						// 软键盘弹出：内容高度减去键盘高度
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							setContentHeight(contentHeight - keyboardHeight + statusBarHeight);
						} else {
							setContentHeight(contentHeight - keyboardHeight);
						}
					} else { // 软键盘收起：恢复为MATCH_PARENT
						setContentHeight(-1);
					}
				}
			});
	}

	private int getVisibleHeight() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		return r.bottom - r.top;
	}

	private static int getSystemDimen(Context ctx, String pkey) {
		// Looks up a platform dimension by name. An unknown name gives id 0, for which
		// getDimensionPixelSize throws Resources.NotFoundException.
		int resourceId = ctx.getResources().getIdentifier(pkey, "dimen", "android");
		return ctx.getResources().getDimensionPixelSize(resourceId);
	}

	private void setContentHeight(int height) {
		// Only a changed height calls requestLayout. That call triggers another global layout
		// pass, which then stops at the lastVisibleHeight check instead of laying out again.
		if (contentParams.height != height) {
			contentParams.height = height;
			contentView.requestLayout();
		}
	}

	public static void attach(Activity activity) {
		new SoftKeyboardAdjuster(activity);
	}

	private static int getStatusBarHeight(Activity ac) {
		return getSystemDimen(ac, "status_bar_height");
	}

}
