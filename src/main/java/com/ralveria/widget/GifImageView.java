/*
 * Plays an animated GIF resource with android.graphics.Movie by drawing the frame for the elapsed
 * time in onDraw and invalidating to request the next frame. init reads the auto_play attribute
 * and the resource id from the styled attributes; setGifResource then decodes the stream and
 * records the movie's size, which onMeasure reports. With auto play off, nothing is drawn until a
 * click on this view sets playRequested, after which one full cycle plays.
 */
package com.ralveria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.ralveria.util.ResUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class GifImageView extends ImageView {
    private Context context;

    private Movie movie;

    private int width;
    private int height;

    private String logTag = "xlh*GifImageView";
    private long startTime;

    private boolean autoPlay = true;
    private boolean playRequested;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == getId()) {
                playRequested = true;
                invalidate();
            }
        }
    };


    public GifImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Reads the resource id held in the TypedArray's private mValue field,
     * or 0 if it cannot be read.
     */
    private int getResourceId(TypedArray a) {
        int resourceId = 0;
        try {
            Field resField = TypedArray.class.getDeclaredField("mValue");
            resField.setAccessible(true);
            TypedValue value = (TypedValue) resField.get(a);
            resourceId = value.resourceId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceId;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, ResUtils.getStyleableArray(context, "GifImageView"), defStyle, 0);
        int backgroundResource = 0;
        autoPlay = a.getBoolean(ResUtils.getStyleableId(this.context, "GifImageView_auto_play"), true);
        // Holds 0 when the reflective read fails, and setGifResource treats 0 as no GIF.
        backgroundResource = getResourceId(a);
        a.recycle();

        setGifResource(backgroundResource);
    }

    private boolean drawFrame(Canvas canvas) {
        boolean isOver = false;

        long nowTime = SystemClock.uptimeMillis();

        // A startTime of 0 marks the start of a cycle; the first frame after it anchors the clock.
        if (startTime == 0) {
            startTime = nowTime;
        }

        int duration = movie.duration();

        // A GIF with no reported duration is timed as a 1000 ms cycle, so the modulo below never
        // divides by zero.
        if (duration == 0) {
            duration = 1000;
        }

        int currFrameTime = (int) ((nowTime - startTime) % duration);

        movie.setTime(currFrameTime);

        movie.draw(canvas, 0, 0);

        // Example: with an 800 ms duration and 1000 ms elapsed, frame 200 is drawn and the cycle
        // ends; resetting startTime makes the next draw start again at frame 0.
        if (nowTime - startTime >= duration) {
            isOver = true;
            startTime = 0;
        }

        return isOver;
    }

    protected void onDraw(Canvas canvas) {
        if (movie == null) { // shuold've called setGifResource before this.
            super.onDraw(canvas);
        } else {
            // Auto play invalidates after every frame, so it loops without end.
            if (autoPlay) {
                drawFrame(canvas);
                invalidate();
            } else {// manual control mode
                // In manual mode the view stops invalidating once drawFrame reports the end,
                // leaving playRequested false until the next click.
                if (playRequested) {
                    boolean end = drawFrame(canvas);
                    if (end) {
                        playRequested = false;
                    }
                    invalidate();
                }
            }
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (movie != null) {
            // Width and height come from the movie decoded in setGifResource, not from the layout
            // params.
            setMeasuredDimension(width, height);
        }
    }

    public void setGifResource(int srcInt) {
        if (srcInt != 0) {
            // The stream is closed whether or not decoding succeeds; a failed decode sets movie to
            // null, so drawing falls back to ImageView.
            InputStream is = getResources().openRawResource(srcInt);
            if (is != null) {
                movie = Movie.decodeStream(is);
                if (movie != null) {//sucesesfully decoded a gif.
                    width = movie.width();
                    height = movie.height();
                    if (!autoPlay) {
                    }
                }
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else {
            // With id 0, this clears the background.
            setBackgroundResource(srcInt);
        }
    }
}
