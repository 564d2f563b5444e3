/*
 * Slides an AnimatedView from its current absolute position to a target position. The start point
 * and the distance are read from its AbsoluteLayout params at construction. Each update writes the
 * start plus the distance times the interpolated progress back into the params.
 */
package com.ralveria.animation;

import android.graphics.Canvas;
import android.widget.AbsoluteLayout;

import com.ralveria.baseUi.AnimatedView;

public class MoveResizeAnimation extends AnimationBase {
    private boolean centered = false;
    private int startX;
    private int startY;
    private int startWidth;
    private int startHeight;
    private int deltaX;
    private int deltaY;
    private int widthDelta;
    private int heightDelta;

    public MoveResizeAnimation(AnimatedView view, int targetX, int targetY){
        super(view);
        // The view's params must be AbsoluteLayout.LayoutParams, or this cast throws.
        AbsoluteLayout.LayoutParams params =
                (AbsoluteLayout.LayoutParams)view.getMLayoutParams();

        this.startX = params.x;
        this.startY = params.y;
        // The offsets are fixed here, so a move made before start() shifts the whole path. From x
        // 10 to target 110 the offset is 100.
        this.deltaX = targetX - startX;
        this.deltaY = targetY - startY;
    }

    @Override
    protected void onStart() {

    }

    @Override
    protected void onUpdate(Canvas canvas) {
        AbsoluteLayout.LayoutParams params =
                (AbsoluteLayout.LayoutParams)view.getMLayoutParams();

        float progress = getProgress();

        if(centered){
            params.width = (int)(startWidth + widthDelta * progress);
            params.height = (int)(startHeight + heightDelta * progress);
            params.x = (int)(startX + deltaX * progress - params.width/2);
            params.y = (int)(startY + deltaY * progress - params.height/2);
        }else{
            // With that offset, progress 0.5 puts x at 60; the int cast truncates fractions.
            params.x = (int)(startX + deltaX * progress);
            params.y = (int)(startY + deltaY * progress);
        }

        // Writes the params back to the view on every frame.
        view.setMLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {

    }
}
