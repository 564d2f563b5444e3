/*
 * Animates the border frame between two rectangles by rewriting its margin layout params on each
 * frame of a 0-to-1 ValueAnimator. A new transit first cancels the running animation and tells the
 * tag listener which views lost and gained focus. It then starts over from the given starting
 * bounds. Every registered animator listener is attached to each new animation.
 */
package com.ralveria.cloudgameclient.widget.metro;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides the border frame from the item that lost focus to the one that took it.
 */
public class MetroTransition {
	private static final int DURATION = 200;

	public interface TagSetListener {
		void onTagSet(View oldView, View newView);
	}

	private final View frame;
	private TagSetListener tagSetListener;
	private final List<Animator.AnimatorListener> animatorListeners = new ArrayList<Animator.AnimatorListener>();
	private ValueAnimator animator;

	MetroTransition(View frame) {
		this.frame = frame;
	}

	public void setTagSetListener(TagSetListener listener) {
		tagSetListener = listener;
	}

	public void addAnimatorListener(Animator.AnimatorListener listener) {
		animatorListeners.add(listener);
	}

	/** Moves the frame (in its parent's coordinates) from the bounds from to the bounds to. */
	void transit(View oldView, View newView, final Rect from, final Rect to) {
		// Cancelling leaves the frame where it stopped; MetroAnimator reads that spot from the
		// params as the next from.
		if (animator != null) {
			animator.cancel();
		}
		if (tagSetListener != null) {
			tagSetListener.onTagSet(oldView, newView);
		}
		animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = animation.getAnimatedFraction();
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
				// Linear blend: with from.left 100, to.left 200 and fraction 0.25 the margin is
				// 125. Width and height blend the same way, so the size changes along with the
				// position.
				lp.leftMargin = Math.round(from.left + (to.left - from.left) * f);
				lp.topMargin = Math.round(from.top + (to.top - from.top) * f);
				lp.width = Math.round(from.width() + (to.width() - from.width()) * f);
				lp.height = Math.round(from.height() + (to.height() - from.height()) * f);
				frame.setLayoutParams(lp);
			}
		});
		// Listeners are attached per animator, so one added later takes effect from the next
		// transit.
		for (Animator.AnimatorListener listener : animatorListeners) {
			animator.addListener(listener);
		}
		animator.start();
	}
}
