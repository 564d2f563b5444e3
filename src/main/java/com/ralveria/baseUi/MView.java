package com.ralveria.baseUi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralveria.animation.AnimationBase;

/**
 * View (a focus frame or a tag) that implements AnimatedView: layout params in design units (1920
 * wide) scaled by ScreenAdapter, the attached animation run from the draw pass, and the M-focus and M-selected
 * flags.
 */
public class MView extends View implements AnimatedView {
    private AnimationBase flash;
    private ViewGroup.LayoutParams mLayoutParams;
    private boolean mFocus;
    private boolean mSelected;

    public MView(Context context) {
        super(context);
    }

    public MView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ViewGroup.LayoutParams getMLayoutParams() {
        // Until setMLayoutParams is called, this falls back to the view's current params, such as
        // those inflated from XML.
        return mLayoutParams != null ? mLayoutParams : getLayoutParams();
    }

    @Override
    public void setMLayoutParams(ViewGroup.LayoutParams params) {
        // The unscaled params are kept so getMLayoutParams can return design units. A null from
        // scaleLayoutParams leaves them unscaled.
        mLayoutParams = params;
        ViewGroup.LayoutParams scaled = ScreenAdapter.scaleLayoutParams(params);
        setLayoutParams(scaled != null ? scaled : params);
    }

    @Override
    public boolean isMSelected() {
        return mSelected;
    }

    @Override
    public boolean isMFocused() {
        return mFocus;
    }

    @Override
    public void setMSelected(boolean isSelected) {
        mSelected = isSelected;
    }

    @Override
    public void setMFocus(boolean isFocus) {
        mFocus = isFocus;
    }

    @Override
    public void setFlash(AnimationBase flash) {
        this.flash = flash;
    }

    // Each draw pass draws the view, then advances the attached animation and lets it draw
    @Override
    protected void onDraw(Canvas canvas) {
        // The animation draws over the view's own content and advances once per draw pass.
        super.onDraw(canvas);
        if (flash != null) {
            flash.advance(canvas);
            flash.draw(canvas);
        }
    }
}
