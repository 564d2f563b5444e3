/*
 * Scrolls single-line text that is wider than the view as a looping ticker while the view is in
 * its M-focus state, drawing the text twice with shifted left padding. setMFocus restarts the
 * timing, and onDraw keeps invalidating to animate; without focus it draws like a plain MTextView
 * with an end ellipsis.
 */
package com.ralveria.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralveria.baseUi.MTextView;

public class ScrollingTextView extends MTextView {

    /**
     * measure spec used to get the full width of the text
     */
    private int unspecifiedSpec;
    private long startTime;
    private boolean needsReset;

    /**
     * speed : pixels/millisecond delay : milliseconds before scrolling starts
     * gap : pixels between looping text
     */
    private double speed = 0.04;
    private long delay = 1000;
    private int gap = 50;

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollingTextView(Context context) {
        super(context);
        init();
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("WrongCall")
    private void drawScrolling(Canvas canvas) {
        long now = System.currentTimeMillis();
        long timeScrolling = now - startTime;

        // Measures with no width limit to get the full text width, then compares it with the
        // view's actual width.
        measure(unspecifiedSpec, unspecifiedSpec);
        int length = getMeasuredWidth();

        if (timeScrolling > delay && length > getWidth()) {
            // Example: 3000 ms focused with a 1000 ms delay gives (3000 - 1000) * 0.04 = 80 px
            // scrolled.
            int scrollingLength = (int) ((timeScrolling - delay) * speed);
            int totalDistance = length + gap;
            if (scrollingLength > totalDistance) {
                // Past one full loop the offset wraps, and startTime restarts at now, so the next
                // frames again wait out the delay.
                scrollingLength %= totalDistance;
                startTime = now;
            }
            int scroll = -scrollingLength;
            // The second copy starts one text width plus the gap after the first, filling the
            // space the first leaves behind.
            int scroll_text2 = scroll + length + gap;
            setPadding(scroll, 0, 0, 0);
            super.onDraw(canvas);
            setPadding(scroll_text2, 0, 0, 0);
            super.onDraw(canvas);

        } else {
            super.onDraw(canvas);
        }

        // Padding is reset to 0 after drawing, and invalidate schedules the next frame.
        setPadding(0, 0, 0, 0);
        invalidate();
    }

    private void init() {
        setSingleLine(true);
        setMFocus(false);
        needsReset = true;
        unspecifiedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isMFocused()) {
            if (needsReset) {
                startTime = System.currentTimeMillis();
                needsReset = false;
            }

            drawScrolling(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Refuses system focus; focus is represented only through setMFocus.
        return false;
    }

    @Override
    public void setMFocus(boolean focus) {
        super.setMFocus(focus);

        needsReset = true;

        if (isMFocused()) {
            this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            this.setMarqueeRepeatLimit(-1);
        } else {
            this.setEllipsize(TextUtils.TruncateAt.END);
        }

        invalidate();
    }

}
