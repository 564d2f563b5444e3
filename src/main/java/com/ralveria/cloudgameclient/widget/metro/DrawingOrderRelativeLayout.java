/*
 * Draws the focused child last, so it sits on top of overlapping siblings, while the other
 * children keep their relative order. requestChildFocus invalidates so that the new order shows at
 * once.
 */
package com.ralveria.cloudgameclient.widget.metro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Draws the child holding focus last, above its neighbours.
 */
public class DrawingOrderRelativeLayout extends RelativeLayout {

	public DrawingOrderRelativeLayout(Context context) {
		this(context, null);
	}

	public DrawingOrderRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DrawingOrderRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int focused = indexOfChild(getFocusedChild());
		if (focused < 0) {
			return i;
		}
		if (i == childCount - 1) {
			return focused;
		}
		// With 4 children and child 1 focused, slots 0 to 3 draw children 0, 2, 3, 1.
		return i < focused ? i : i + 1;
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		invalidate();
	}
}
