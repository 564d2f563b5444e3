package com.ralveria.cloudgameclient.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 跑马灯公告: the notice lines run one after another from right to left, over and over.
 */
public class MarqueeTextView extends TextView {
	/** Pixels moved per frame, and the frame delay in ms. */
	private static final int STEP = 2;
	private static final int FRAME_DELAY = 20;

	private boolean scrolling;

	private final Runnable scroller = new Runnable() {
		@Override
		public void run() {
			Layout layout = getLayout();
			if (layout != null) {
				// At 2 px every 20 ms the text moves about 100 px a second.
				int x = getScrollX() + STEP;
				// Once the text has run out on the left it comes in again from the right.
				if (x > layout.getLineWidth(0)) {
					// A negative scroll of the view's width puts the start of the text just off
					// the right edge.
					x = -getWidth();
				}
				scrollTo(x, 0);
			}
			// The task posts itself again even without a layout, so the loop runs until
			// removeCallbacks stops it.
			postDelayed(this, FRAME_DELAY);
		}
	};

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows one notice, standing still. */
	public void setSingleText(String text) {
		scrolling = false;
		// The loop is stopped before the scroll is reset, so no pending frame moves the text
		// again.
		removeCallbacks(scroller);
		scrollTo(0, 0);
		setText(text);
	}

	/** Runs the notice lines one after another in a single line. */
	public void setContentList(ArrayList<String> list) {
		StringBuilder content = new StringBuilder();
		// Lines are joined with no separator.
		for (String line : list) {
			content.append(line);
		}
		setSingleLine(true);
		setEllipsize(null);
		setText(content.toString());
		scrollTo(0, 0);
		scrolling = true;
		// Removing first keeps a single loop running when this is called again.
		removeCallbacks(scroller);
		postDelayed(scroller, FRAME_DELAY);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// This resumes the loop that onDetachedFromWindow stopped.
		if (scrolling) {
			removeCallbacks(scroller);
			postDelayed(scroller, FRAME_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scroller);
		super.onDetachedFromWindow();
	}
}
