/*
 * A SurfaceView that measures to exactly the width and height of its layout params once both are
 * positive, and copies that size to an optional second view. setLayoutParams records the sizes
 * that onMeasure reads, so the next layout pass after new params picks up the new size.
 */
package com.ralveria.cloudgameclient.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.SurfaceView;
import android.view.View;

public class AspectSurfaceView extends SurfaceView {
    private View target = null;
    private int paramWidth = 0;
    private int paramHeight = 0;


    public AspectSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These defaults apply only when either recorded size is not positive, such as
        // MATCH_PARENT (-1) or WRAP_CONTENT (-2), which gives the parent's usual spec-based size.
        int width = getDefaultSize(paramWidth, widthMeasureSpec);
        int height = getDefaultSize(paramHeight, heightMeasureSpec);
        if (paramHeight <= 0 || paramWidth <= 0) {
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(paramWidth, paramHeight);
        }
    }

    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        paramWidth = params.width;
        paramHeight = params.height;
        super.setLayoutParams(params);
        // When a target view is set, it gets the same width and height so both views stay the same
        // size.
        if (target != null) {
            android.view.ViewGroup.LayoutParams p = target.getLayoutParams();
            p.width = paramWidth;
            p.height = paramHeight;
            target.setLayoutParams(p);
        }
    }

    private final RectF videoRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix transform = new Matrix();
}
