package com.ralveria.baseUi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.ralveria.animation.AnimationBase;

/**
 * AbsoluteLayout whose layout params are kept in design units (1920 wide) and scaled to the screen
 * by ScreenAdapter. Children added through the helpers below get their params the same way. The
 * M-focus and M-selected flags are logical states, separate from Android focus.
 */
public class MAbsoluteLayout extends AbsoluteLayout implements AnimatedView {
    private AnimationBase flash;
    private ViewGroup.LayoutParams mLayoutParams;
    private boolean mFocus;
    private boolean mSelected;

    public MAbsoluteLayout(Context context) {
        super(context);
    }

    public MAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Params set in code are returned as they were given (design units); params from XML are
     * already in design units.
     */
    @Override
    public ViewGroup.LayoutParams getMLayoutParams() {
        // Until setMLayoutParams is called, this falls back to the view's current params, such as
        // those inflated from XML.
        return mLayoutParams != null ? mLayoutParams : getLayoutParams();
    }

    @Override
    public void setMLayoutParams(ViewGroup.LayoutParams params) {
        // The unscaled params are kept so getMLayoutParams can return design units. Only the
        // result of scaleLayoutParams reaches Android layout.
        mLayoutParams = params;
        ViewGroup.LayoutParams scaled = ScreenAdapter.scaleLayoutParams(params);
        // When scaleLayoutParams returns null, the given params are applied unscaled.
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

    // Each draw pass advances the attached animation, then lets it draw
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The animation is drawn after the children, so it appears on top of them. advance runs
        // once per draw pass, so its pace follows how often this layout is redrawn.
        super.dispatchDraw(canvas);
        if (flash != null) {
            flash.advance(canvas);
            flash.draw(canvas);
        }
    }

    // Sets the child's design-unit params and adds it; a child already here only gets the params
    private void addScaled(AnimatedView child, ViewGroup.LayoutParams params) {
        // The params are set before addView, so addView(View) takes the child's scaled params
        // instead of generating defaults.
        child.setMLayoutParams(params);
        // addView throws for a view that already has a parent. A child already in this layout
        // therefore only gets the new params.
        if (((View) child).getParent() != this) {
            addView((View) child);
        }
    }

    public void addChild(AnimatedView child, AbsoluteLayout.LayoutParams params) {
        addScaled(child, params);
    }

    public void addChildView(View child) {
        // No scaling is done here; the child keeps whatever params it already has.
        addView(child);
    }

    public void addChildView(AnimatedView child, AbsoluteLayout.LayoutParams params) {
        addScaled(child, params);
    }

    public void addMView(AnimatedView child, AbsoluteLayout.LayoutParams params) {
        addScaled(child, params);
    }

    public void addItem(AnimatedView item, AbsoluteLayout.LayoutParams params) {
        addScaled(item, params);
    }

    protected void attachItemView(AnimatedView item, ViewGroup.LayoutParams params) {
        addScaled(item, params);
    }

    public void removeChildView(View child) {
        removeView(child);
    }

    public void removeItem(AnimatedView item) {
        removeView((View) item);
    }
}
