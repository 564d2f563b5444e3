/*
 * Draws a fixed 8 x 549 px scroll bar with a 190 px thumb placed on it by absolute layout. The
 * thumb is moved by animation to show the current position in a list of scrollSize items.
 */
package com.ralveria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

import com.ralveria.animation.MoveResizeAnimation;
import com.ralveria.baseUi.MAbsoluteLayout;
import com.ralveria.baseUi.MImageView;
import com.ralveria.util.ResUtils;

public class ListVerticalBar extends MAbsoluteLayout {

    private int barWidth = 8;
    private int barHeight = 549;
    private int thumbHeight = 190;

    private MImageView barImage;
    private MImageView thumbImage;

    private int scrollSize = 0;
    private int thumbStep = thumbHeight;

    public ListVerticalBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    public ListVerticalBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public ListVerticalBar(Context context) {
        super(context);

        initViews(context);
    }

    private void initViews(Context context) {
        barImage = new MImageView(getContext());
        barImage.setBackgroundResource(ResUtils.getDrawableId(getContext(), "list_vertical_bar"));
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(barWidth, barHeight, 0, 0);
        this.addChild(barImage, lp);

        thumbImage = new MImageView(getContext());
        thumbImage.setBackgroundResource(ResUtils.getDrawableId(getContext(), "list_vertical_thumb"));
        lp = new AbsoluteLayout.LayoutParams(barWidth, thumbHeight, 0, 0);
        this.addChild(thumbImage, lp);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Always reports the fixed bar size, whatever the parent allows.
        setMeasuredDimension(barWidth, barHeight);
    }

    public void setBarScrollSize(int size) {
        // Sizes below 1 are ignored; a size of 1 keeps the previous thumbStep, which starts at the
        // thumb height.
        if (size < 1) {
            return;
        }

        scrollSize = size;
        if (size > 1) {
            // Spreads the free track over the gaps between items: size 4 gives (549 - 190) / 3 =
            // 119, so the last item puts the thumb at 357, ending at 547.
            thumbStep = (barHeight - thumbHeight) / (size - 1);
        }
    }

    public void setBarScrollTo(int index) {
        // Indexes at or past scrollSize are ignored; before setBarScrollSize runs, scrollSize is
        // 0, so no call with index 0 or more moves the thumb.
        if (index < scrollSize) {
            new MoveResizeAnimation(thumbImage, 0, (thumbStep * index)).start();
        }
    }
}
