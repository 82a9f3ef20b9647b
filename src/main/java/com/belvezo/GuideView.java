/*
 * Lays a dimmed overlay on the activity's window that shows one target view through a hole and
 * puts a picture beside it. Builder creates the overlay, fills its fields and adds the picture as
 * the only child. show() attaches it to the decor view. Each measure then finds the target's
 * rectangle in hole and sizes the picture to the room above or below it. onLayout places the
 * picture from that rectangle, and onDraw cuts the hole out of the shadow. While attached, a
 * global layout listener compares the target's place with hole and asks for a new pass when it has
 * moved.
 */
package com.belvezo;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A first-use guide laid over the whole screen: a shadow with a hole that shows the target view
 * (an ellipse or a rectangle), a picture of the guide above or below it, and a tap anywhere that
 * is handed to the click listener. Without a target the picture is centred on the shadow.
 */
public class GuideView extends FrameLayout {

    public enum Direction {
        TOP, BOTTOM
    }

    public enum Shape {
        ELLIPSE, RECTANGULAR
    }

    public interface ClickListener {
        void onClickedGuideView();
    }

    /**
     * The shadow colour until Builder.shadowColor replaces it; it goes to Paint.setColor, so it is
     * read as an ARGB int.
     */
    private static final int DEFAULT_SHADOW = 0xCC000000;

    /**
     * Found once from the constructor's context; null when no Activity is in its wrapper chain,
     * and then show() does nothing.
     */
    private final Activity activity;
    private View target;
    private View customView;
    private Direction direction = Direction.BOTTOM;
    private Shape shape = Shape.RECTANGULAR;
    /**
     * While null, a tap anywhere on the overlay dismisses it instead.
     */
    private ClickListener clickListener;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shadow = new Path();
    /** The target's place on this view, found at each measure; located is false without one. */
    private final RectF hole = new RectF();
    /**
     * Written only in onMeasure; onLayout and onDraw read it together with hole, so both follow
     * the last measure.
     */
    private boolean located;

    /** The target is usually laid out after show(): follow it. */
    private final ViewTreeObserver.OnGlobalLayoutListener followTarget = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs after every layout pass of the window. A new pass is asked for only when the
            // target appeared, vanished or moved, so the pass this causes finds the same rectangle
            // and does not ask again. Example: the target is first laid out at 0,200 to 100,300
            // while located is false; locate returns true, so the overlay is measured and drawn
            // again.
            RectF now = new RectF();
            if (locate(now) != located || (located && !now.equals(hole))) {
                requestLayout();
                invalidate();
            }
        }
    };

    private GuideView(Context context) {
        super(context);
        activity = findActivity(context);
        // A FrameLayout skips onDraw unless this is cleared, and the shadow is drawn there.
        setWillNotDraw(false);
        shadowPaint.setColor(DEFAULT_SHADOW);
        // The overlay fills the window, so this catches a tap anywhere, the hole included.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClickedGuideView();
                } else {
                    dismiss();
                }
            }
        });
    }

    private static Activity findActivity(Context context) {
        // Walks the base contexts until one is an Activity; a context that is not a ContextWrapper
        // ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void show() {
        // Returns if already attached, so a second show() does not add the view twice.
        if (getParent() != null || activity == null) {
            return;
        }
        // The decor view is the root of the window, so the overlay covers everything the activity
        // shows.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        // Removing the view calls onDetachedFromWindow, which drops the layout listener.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** Finds the target's place on this view; false when there is no target laid out. */
    private boolean locate(RectF out) {
        // A width or height of 0 means the target has no size yet, so no hole is made and the
        // picture is centred.
        if (target == null || target.getWidth() == 0 || target.getHeight() == 0) {
            return false;
        }
        int[] targetAt = new int[2];
        int[] selfAt = new int[2];
        target.getLocationInWindow(targetAt);
        getLocationInWindow(selfAt);
        // Both places are in window coordinates; subtracting this view's own place gives the
        // target in this view's coordinates. Example: target at 40,300 and overlay at 0,24 gives
        // left 40, top 276.
        float left = targetAt[0] - selfAt[0];
        float top = targetAt[1] - selfAt[1];
        out.set(left, top, left + target.getWidth(), top + target.getHeight());
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so a dismissed overlay no longer
        // follows the target.
        getViewTreeObserver().addOnGlobalLayoutListener(followTarget);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(followTarget);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the picture is laid out; FrameLayout's own layout is not called.
        if (customView == null) {
            return;
        }
        int width = right - left;
        int height = bottom - top;
        int childWidth = customView.getMeasuredWidth();
        int childHeight = customView.getMeasuredHeight();
        // Centred across: a width of 1080 and a picture 600 wide give childLeft 240.
        int childLeft = (width - childWidth) / 2;
        int childTop;
        if (!located) {
            childTop = (height - childHeight) / 2;
        } else if (direction == Direction.TOP) {
            // The picture's bottom edge meets the hole's top edge.
            childTop = (int) hole.top - childHeight;
        } else {
            // The picture's top edge meets the hole's bottom edge.
            childTop = (int) hole.bottom;
        }
        customView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec's size is taken whatever its mode; as a MATCH_PARENT child of the decor view
        // that is the window's size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Runs before the picture is measured, because its room depends on the hole.
        located = locate(hole);
        if (customView != null) {
            // the picture may take the width of the screen and the height beside the target
            int room = height;
            if (located) {
                // Example: height 1920 with a hole from 400 to 600 gives a room of 400 for TOP and
                // 1320 for BOTTOM.
                room = direction == Direction.TOP ? (int) hole.top : height - (int) hole.bottom;
            }
            // AT_MOST lets the picture be smaller than the room. A hole that reaches past the
            // overlay's edge makes the room negative, so Math.max holds it at 0.
            customView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(Math.max(room, 0), MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        shadow.reset();
        // With EVEN_ODD, points inside both the full rectangle and the hole are covered twice and
        // stay unfilled, which leaves the target visible.
        shadow.setFillType(Path.FillType.EVEN_ODD);
        shadow.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (located) {
            if (shape == Shape.ELLIPSE) {
                shadow.addOval(hole, Path.Direction.CW);
            } else {
                shadow.addRect(hole, Path.Direction.CW);
            }
        }
        canvas.drawPath(shadow, shadowPaint);
    }

    /**
     * Fills one GuideView directly; each setter returns the builder so the calls can be chained
     * before build().
     */
    public static class Builder {

        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder from(Context context) {
            return new Builder(context);
        }

        public Builder target(View target) {
            guideView.target = target;
            return this;
        }

        public Builder customView(View customView) {
            guideView.customView = customView;
            return this;
        }

        public Builder direction(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder shape(Shape shape) {
            guideView.shape = shape;
            return this;
        }

        public Builder shadowColor(int color) {
            guideView.shadowPaint.setColor(color);
            return this;
        }

        public Builder clickListener(ClickListener listener) {
            guideView.clickListener = listener;
            return this;
        }

        /**
         * The picture is added here rather than in customView(), so only the last view given
         * becomes the child.
         */
        public GuideView build() {
            if (guideView.customView != null) {
                guideView.addView(guideView.customView);
            }
            return guideView;
        }
    }
}
