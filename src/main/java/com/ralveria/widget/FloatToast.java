/*
 * Shows a text message in its own non-focusable, non-touchable toast-type window added through the
 * WindowManager, independent of any activity layout. create builds the content view and sets the
 * duration; show posts the add step to the Handler and, for a positive duration, schedules the
 * remove step. Each instance subscribes to app-state messages when constructed and unsubscribes
 * when its hide step runs, so a stop message hides it early.
 */
package com.ralveria.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.ralveria.baseUi.MAbsoluteLayout;
import com.ralveria.baseUi.MTextView;
import com.ralveria.core.msg.MessageCenter;
import com.ralveria.core.msg.MessageListener;
import com.ralveria.core.msg.MessageType;
import com.ralveria.core.msg.SocketMessage;
import com.ralveria.core.msg.event.AppStateMessage;
import com.ralveria.util.AppUtils;
import com.ralveria.util.ResUtils;

public class FloatToast {

    private float horizontalMargin;
    private float verticalMargin;

    private View currentView;
    private View pendingView;

    private WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    /**
     * Created on the constructing thread, so show and hide run their window work on that thread's
     * looper.
     */
    private final Handler handler = new Handler();

    private int durationMs = 2000;
    private int gravity = Gravity.CENTER;
    private int offsetX;
    private int offsetY;


    public FloatToast(Context context) {
        params = new WindowManager.LayoutParams();
        init(context);
    }

    /**
     * @param duration in millisecond
     */
    public static FloatToast create(Context context, String text, int duration) {
        FloatToast toast = new FloatToast(context);

        MAbsoluteLayout view = new MAbsoluteLayout(context);
        MTextView tv = new MTextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setScaledTextSize(TypedValue.COMPLEX_UNIT_PX, 32);
        tv.setText(text);
        tv.setBackgroundResource(ResUtils.getDrawableId(context, "bg_corner"));
        // Width is the measured text width plus 20 px; for example, text 200 px wide gives a 220 x
        // 100 px label at the layout's origin.
        int width = AppUtils.getTextWidth(text, 32) + 20;
        int height = 100;
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
        view.addChild(tv, lp);

        // The view is only staged here; it reaches the window when showRunnable runs.
        toast.pendingView = view;
        toast.durationMs = duration;
        return toast;
    }

    private void init(Context context) {
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.setTitle("Toast");

        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // Registers for app state so the toast hides when the app stops; hiding unregisters it.
        MessageCenter.subscribe(MessageType.APP_STATE, stateListener);
    }

    private final Runnable showRunnable = new Runnable() {
        public void run() {
            showView();
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        public void run() {
            removeView();
            MessageCenter.unsubscribe(MessageType.APP_STATE, stateListener);
        }
    };

    private MessageListener stateListener = new MessageListener() {
        @Override
        public boolean onMessage(SocketMessage msg) {
            if (((AppStateMessage) msg).state == AppStateMessage.AppState.STOP) {
                hide();
            }

            // Returns true for every app-state message, whether or not it is a stop.
            return true;
        }
    };

    private void showView() {
        // Repeated show calls for the same staged view do nothing; otherwise any earlier view is
        // removed before the new one is added.
        if (currentView != pendingView) {
            removeView();

            currentView = pendingView;
            int gravity = this.gravity;
            params.gravity = gravity;
            // Fill gravity needs a weight of 1 so the window stretches along that axis.
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
                params.horizontalWeight = 1.0f;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
                params.verticalWeight = 1.0f;
            }
            params.x = offsetX;
            params.y = offsetY;
            params.verticalMargin = verticalMargin;
            params.horizontalMargin = horizontalMargin;
            // A view that is still attached is detached first so it can be added again with the
            // new params.
            if (currentView.getParent() != null) {
                windowManager.removeView(currentView);
            }
            windowManager.addView(currentView, params);
        }
    }

    private void removeView() {
        // Does nothing when no view is shown, and only calls removeView on a view that is still
        // attached.
        if (currentView != null) {
            if (currentView.getParent() != null) {
                windowManager.removeView(currentView);
            }

            currentView = null;
        }
    }


    public FloatToast setPosition(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        offsetX = xOffset;
        offsetY = yOffset;

        return this;
    }

    public void show() {
        handler.post(showRunnable);
        // A duration of 0 or less leaves the toast up until hide is called or the app stops.
        if (durationMs > 0) {
            handler.postDelayed(hideRunnable, durationMs);
        }
    }

    public void hide() {
        // Posted rather than run directly, so it is queued after any pending show.
        handler.post(hideRunnable);
    }

}
