/*
 * Contract for views that AnimationBase subclasses drive: layout params get and set, selected and
 * focused flags, redraw requests, visibility, and holding the current animation through setFlash.
 */
package com.ralveria.baseUi;

import android.view.ViewGroup;

import com.ralveria.animation.AnimationBase;

public interface AnimatedView {
	public ViewGroup.LayoutParams getMLayoutParams();
	public void setMLayoutParams(ViewGroup.LayoutParams params);
	public boolean isMSelected();
	public boolean isMFocused();
	public void setMSelected(boolean isSelected);
	public void setMFocus(boolean isFocus);
	public void postInvalidate();
	public void setFlash(AnimationBase flash);
	public void setVisibility(int visibility);
}
