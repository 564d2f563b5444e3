/*
 * Runs a callback once after a delay, or repeatedly, on the thread whose Looper the handler is
 * bound to. start posts a runnable after the delay, and the runnable sends an empty message to the
 * same handler. handleMessage then fires the listener, clears pending and, if repeating, starts
 * again. cancel removes the posted runnable and clears the listener and both flags.
 */
package com.ralveria.core.common;

import android.os.Handler;
import android.os.Message;

/**
 * A one-shot or repeating timer. Delays are in milliseconds, as postDelayed takes them.
 */
public class DelayedTask {
    private TaskCallback listener = null;
    private boolean pending = false;
    private boolean repeat = false;
    private long delayMillis = 0;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs this object,
     * which must have a Looper.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (listener != null)
                listener.onFire();
            pending = false;
            // start calls cancel, which clears repeat, so repeat is set back to true afterwards to
            // keep the cycle going.
            if (repeat && listener != null) {
                start(delayMillis, listener);
                repeat = true;
            }
            super.handleMessage(msg);
        }
    };

    public void cancel() {
        repeat = false;
        pending = false;
        try {
            handler.removeCallbacks(timeoutRunnable);
        } catch (Exception e) {
        }
        listener = null;
    }

    public void start(int millis, TaskCallback listener) {
        cancel();
        this.delayMillis = millis;
        pending = true;
        this.listener = listener;

        handler.postDelayed(timeoutRunnable, delayMillis);
    }

    /**
     * Leaves delayMillis unchanged, which lets the repeat path in handleMessage re-post with the
     * stored interval.
     */
    public void start(long millis, TaskCallback listener) {
        cancel();
        pending = true;
        this.listener = listener;
        handler.postDelayed(timeoutRunnable, millis);
    }

    /**
     * repeat is set after start because start's cancel resets it to false.
     */
    public void startRepeat(int millis, TaskCallback listener) {
        start(millis, listener);
        repeat = true;
    }

    private Runnable timeoutRunnable= new Runnable()
    {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };


    public interface TaskCallback {
        void onFire();
    }
}
