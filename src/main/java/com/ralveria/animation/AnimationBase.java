/*
 * Frame-driven animation bound to an AnimatedView, which the constructor registers with through
 * setFlash. start records the start time, fills in a default interpolator and a 200 ms duration,
 * runs onStart and the start callback, then requests a redraw. Each advance call runs the
 * subclass's onUpdate and posts another invalidate until the duration has passed. At that point
 * running is cleared and the end callback fires. draw forwards to onDraw only while running.
 */
package com.ralveria.animation;

import android.graphics.Canvas;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ralveria.baseUi.AnimatedView;

public abstract class AnimationBase {
    protected AnimatedView view;
    protected AnimationListener listener;
    protected Interpolator interpolator;

    /**
     * A negative value means unset; start replaces it with 200 ms.
     */
    protected long duration = -1;
    private long startTime;
    private boolean running  = false;

    protected AnimationBase(AnimatedView view){
        this.view = view;
        this.view.setFlash(this);
    }

    protected abstract void onStart();
    protected abstract void onUpdate(Canvas canvas);
    protected abstract void onDraw(Canvas canvas);

    public void start(){
        startTime = System.currentTimeMillis();
        running = true;

        if(interpolator == null){
            interpolator = new AccelerateDecelerateInterpolator();
        }

        if(duration < 0){
            duration = 200;
        }

        onStart();

        if(listener != null){
            listener.onAnimationStart();
        }
        view.postInvalidate();
    }

    /**
     * Elapsed time is clamped to the duration, so the interpolator input stays within 0..1; 100 ms
     * of 200 gives 0.5.
     */
    protected float getProgress(){
        return interpolator.getInterpolation(getElapsed() / (float)duration);
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    protected long getElapsed(){
        long elapsed = System.currentTimeMillis() - startTime;
        return duration < elapsed ? duration : elapsed;
    }

    private boolean isFinished(){
        return duration <= System.currentTimeMillis() - startTime;
    }

    public void advance(Canvas canvas){
        if(running){
            // Checked before onUpdate so the final frame is applied at full progress before the
            // end callback fires.
            boolean finished = isFinished();
            onUpdate(canvas);
            if(finished){
                running = false;
                if(listener != null){
                    listener.onAnimationEnd();
                }
            }else{
                view.postInvalidate();
            }
        }
    }

    public void draw(Canvas canvas){
        if(running) {
            onDraw(canvas);
        }
    }
}
