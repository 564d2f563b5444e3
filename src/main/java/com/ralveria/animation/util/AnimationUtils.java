/*
 * Static helpers for animating AnimatedViews. Scaling runs through ViewPropertyAnimator with a 200
 * ms accelerate-decelerate curve. Moving builds and starts a MoveResizeAnimation, optionally with
 * a listener.
 */
package com.ralveria.animation.util;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.ralveria.animation.AnimationListener;
import com.ralveria.animation.MoveResizeAnimation;
import com.ralveria.baseUi.AnimatedView;

public class AnimationUtils {
    public static final Interpolator DEFAULT_INTERPOLATOR =
            new AccelerateDecelerateInterpolator();
    public static final Interpolator SECONDARY_INTERPOLATOR =
            new AccelerateDecelerateInterpolator();

    public static void resetScale(final AnimatedView view){
        // The cast requires the AnimatedView to be a View subclass, else a ClassCastException is
        // thrown.
        ViewPropertyAnimator.animate((View)view).scaleX(1f).scaleY(1f)
        		.setInterpolator(SECONDARY_INTERPOLATOR).setDuration(200).start();
    }

    public static void scaleTo(final AnimatedView view, float newScale){
        ViewPropertyAnimator.animate((View)view).scaleX(newScale).scaleY(newScale)
        		.setInterpolator(SECONDARY_INTERPOLATOR).setDuration(200).start();
    }

    public static void moveTo(final AnimatedView view, int newX, int newY){
        // No reference is kept here; the animation stays reachable through the view it registered
        // with via setFlash.
        new MoveResizeAnimation(view, newX, newY).start();
    }

    public static void moveToWithListener(AnimatedView view, int newX, int newY,
    		AnimationListener listener){
        // The listener is attached before start, so its onAnimationStart fires during start().
        MoveResizeAnimation animation = new MoveResizeAnimation(view, newX, newY);
        animation.setListener(listener);
        animation.start();
    }
}
