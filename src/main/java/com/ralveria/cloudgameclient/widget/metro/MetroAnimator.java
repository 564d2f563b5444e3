package com.ralveria.cloudgameclient.widget.metro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 焦点框: keeps the frame, drawn with the border drawable, behind the item of the container that holds
 * focus, a little larger than the item, and slides it along when focus moves to another item.
 */
public class MetroAnimator<T extends View> {
	/** How far the border shows around the item when its drawable gives no padding. */
	private static final int BORDER = 6;

	private final T frame;
	private final MetroTransition transition;
	private final Rect border = new Rect(BORDER, BORDER, BORDER, BORDER);
	private ViewGroup container;
	private View focusedItem;

	public MetroAnimator(T frame) {
		this.frame = frame;
		this.transition = new MetroTransition(frame);
	}

	public void setBorderDrawable(int resId) {
		frame.setBackgroundResource(resId);
		Rect padding = new Rect();
		// Drawable padding, as from a nine-patch, replaces the default 6 px on each side.
		if (frame.getBackground() != null && frame.getBackground().getPadding(padding)) {
			border.set(padding);
		}
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
		frame.setVisibility(View.INVISIBLE);
		// At index 0 the frame is drawn before the items. It has zero size until MetroTransition
		// sets its margins and size.
		container.addView(frame, 0, new ViewGroup.MarginLayoutParams(0, 0));
		// The listener is on the whole tree, so focus moving outside the container hides the
		// frame.
		container.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
			@Override
			public void onGlobalFocusChanged(View oldFocus, View newFocus) {
				onFocusMoved(newFocus);
			}
		});
	}

	public View getContainer() {
		return container;
	}

	public MetroTransition getTransition() {
		return transition;
	}

	private void onFocusMoved(View newFocus) {
		View item = newFocus;
		// This climbs to the direct child of the container; focus outside the container ends at
		// null.
		while (item != null && item.getParent() != container) {
			item = item.getParent() instanceof View ? (View) item.getParent() : null;
		}
		if (item == null) {
			frame.setVisibility(View.INVISIBLE);
			return;
		}
		// The frame is grown by the border on each side, in margins measured from the container's
		// padding. Item left 100, border 6 and padding 20 give a frame left of 74.
		Rect to = new Rect(item.getLeft() - border.left - container.getPaddingLeft(),
				item.getTop() - border.top - container.getPaddingTop(),
				item.getRight() + border.right - container.getPaddingLeft(),
				item.getBottom() + border.bottom - container.getPaddingTop());
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
		// A hidden frame jumps straight to the item instead of sliding from where it last stood.
		Rect from = frame.getVisibility() == View.VISIBLE
				? new Rect(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height) : to;
		frame.setVisibility(View.VISIBLE);
		View oldItem = focusedItem;
		focusedItem = item;
		transition.transit(oldItem, item, from, to);
	}
}
