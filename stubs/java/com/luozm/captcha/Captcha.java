// Stand-in for the slider captcha com.luozm.captcha.Captcha: a picture with a square gap cut at a random place
// along it and a block that the user slides onto the gap. Mode 1 (bar): the block follows a slider (SeekBar) under
// the picture; mode 2 (no bar): the block is dragged on the picture itself. When the user lets go with the block on
// the gap (within 3% of the travel), CaptchaListener.onAccess(ms the slide took) is called; otherwise onFailed(the
// number of failures so far) and the block goes back; the third failure calls onMaxFailed instead and the captcha
// stops taking slides. The text each callback returns is shown under the picture. setBitmap(url) loads the picture
// (through Glide) and starts a new puzzle: a new gap, no failures.
// For a test: the gap, the block and the slider have the content descriptions "滑块缺口", "滑块" and "滑动条". The
// slider has no padding, so a touch at x on it slides the block to fraction x / slider width of its travel; the gap
// sits at fraction gap.getLeft() / (picture width - gap width).
package com.luozm.captcha;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Random;

public class Captcha extends LinearLayout {
    private static final int MODE_BAR = 1;
    private static final int MODE_NONBAR = 2;
    private static final int MAX_FAILED = 3;
    private static final float TOLERANCE = 0.03f;
    private static final int SLIDER_MAX = 1000;

    private final Random random = new Random();
    private final Picture picture;
    private final ImageView image;
    private final View gap;
    private final View block;
    private final SeekBar slider;
    private final TextView hint;
    private final int blockSize;
    private CaptchaListener listener;
    private int mode = MODE_BAR;
    private float gapFraction;
    private float gapTopFraction;
    private float blockFraction;
    private int failed;
    private boolean done;
    private long slideStart;
    private float dragStartX;
    private float dragStartFraction;
    private boolean dragging;

    public Captcha(Context context) {
        this(context, null);
    }

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float d = getResources().getDisplayMetrics().density;
        blockSize = Math.round(44 * d);

        picture = new Picture(context);
        picture.setBackgroundColor(0xFFB8C6D1);
        picture.setMinimumWidth(Math.round(280 * d));   // the picture's own width where the layout leaves it open
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        picture.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        gap = new View(context);
        gap.setBackgroundColor(0x99000000);
        gap.setContentDescription("滑块缺口");
        picture.addView(gap, new FrameLayout.LayoutParams(blockSize, blockSize));
        block = new View(context);
        GradientDrawable blockBg = new GradientDrawable();
        blockBg.setColor(0xCCFFFFFF);
        blockBg.setStroke(Math.max(1, Math.round(2 * d)), 0xFF3D8AF7);
        block.setBackground(blockBg);
        block.setContentDescription("滑块");
        picture.addView(block, new FrameLayout.LayoutParams(blockSize, blockSize));
        addView(picture, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(160 * d)));

        slider = new SeekBar(context);
        slider.setMax(SLIDER_MAX);
        slider.setPadding(0, 0, 0, 0);
        slider.setContentDescription("滑动条");
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && !done) {
                    moveBlock(progress / (float) SLIDER_MAX);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                slideStart = SystemClock.uptimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!done) {
                    release();
                }
            }
        });
        LayoutParams sliderParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(40 * d));
        sliderParams.topMargin = Math.round(8 * d);
        addView(slider, sliderParams);

        hint = new TextView(context);
        hint.setGravity(Gravity.CENTER);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        hint.setTextColor(Color.GRAY);
        hint.setText("拖动滑块完成拼图");
        addView(hint, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        newPuzzle();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode == MODE_NONBAR ? MODE_NONBAR : MODE_BAR;
        slider.setVisibility(this.mode == MODE_BAR ? VISIBLE : GONE);
        moveBlock(0);
    }

    /** Loads the picture from the url and starts a new puzzle. */
    public void setBitmap(String url) {
        newPuzzle();
        Glide.with(getContext()).load(url).into(image);
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    private void newPuzzle() {
        gapFraction = 0.4f + random.nextFloat() * 0.55f;
        gapTopFraction = 0.15f + random.nextFloat() * 0.6f;
        failed = 0;
        done = false;
        hint.setText("拖动滑块完成拼图");
        moveBlock(0);
        picture.requestLayout();
    }

    private void moveBlock(float fraction) {
        blockFraction = Math.max(0f, Math.min(1f, fraction));
        slider.setProgress(Math.round(blockFraction * SLIDER_MAX));
        picture.requestLayout();
    }

    private void release() {
        long time = SystemClock.uptimeMillis() - slideStart;
        String text;
        if (Math.abs(blockFraction - gapFraction) <= TOLERANCE) {
            done = true;
            text = listener == null ? null : listener.onAccess(time);
        } else {
            failed++;
            if (failed >= MAX_FAILED) {
                done = true;
                text = listener == null ? null : listener.onMaxFailed();
            } else {
                text = listener == null ? null : listener.onFailed(failed);
                moveBlock(0);
            }
        }
        if (text != null) {
            hint.setText(text);
        }
    }

    /** The picture: places the gap and the block by their fractions, and takes drags in the no-bar mode. */
    private class Picture extends FrameLayout {
        Picture(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            int travel = Math.max(0, (r - l) - blockSize);
            int top = Math.round(gapTopFraction * Math.max(0, (b - t) - blockSize));
            int gapLeft = Math.round(gapFraction * travel);
            gap.layout(gapLeft, top, gapLeft + blockSize, top + blockSize);
            int blockLeft = Math.round(blockFraction * travel);
            block.layout(blockLeft, top, blockLeft + blockSize, top + blockSize);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mode != MODE_NONBAR || done) {
                return false;
            }
            int travel = Math.max(1, getWidth() - blockSize);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = event.getX() >= block.getLeft() - blockSize / 2f
                            && event.getX() <= block.getRight() + blockSize / 2f;
                    dragStartX = event.getX();
                    dragStartFraction = blockFraction;
                    slideStart = SystemClock.uptimeMillis();
                    return dragging;
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        moveBlock(dragStartFraction + (event.getX() - dragStartX) / travel);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        dragging = false;
                        release();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    moveBlock(0);
                    return true;
                default:
                    return true;
            }
        }
    }

    public interface CaptchaListener {
        /** The slide reached the gap; time is how long it took in ms. Returns the text to show. */
        String onAccess(long time);

        /** The slide missed the gap; failCount counts the misses so far. Returns the text to show. */
        String onFailed(int failCount);

        /** The slide missed for the last time allowed. Returns the text to show. */
        String onMaxFailed();
    }
}
