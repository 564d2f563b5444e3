package com.ralveria.animation;

/**
 * Callbacks fired by AnimationBase from start and when advance sees the duration elapse.
 */
public interface AnimationListener {
    public void onAnimationStart();
    public void onAnimationEnd();
}
