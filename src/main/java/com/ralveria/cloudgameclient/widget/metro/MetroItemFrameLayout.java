package com.ralveria.cloudgameclient.widget.metro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 首页磁贴: a focusable tile; MetroAnimator moves the focus border onto it.
 */
public class MetroItemFrameLayout extends FrameLayout {

	public MetroItemFrameLayout(Context context) {
		this(context, null);
	}

	public MetroItemFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MetroItemFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Focusable, so D-pad focus can land on the tile itself.
		setFocusable(true);
	}
}
