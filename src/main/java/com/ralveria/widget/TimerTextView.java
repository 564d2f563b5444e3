/*
 * Counts a number of seconds down on screen by posting itself every 1000 ms, decrementing and
 * displaying the count. It calls the TimeOutCallBack when a run finds the count at zero.
 */
package com.ralveria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.ralveria.baseUi.MTextView;

/**
 * @description 具有计时的TextView
 */
public class TimerTextView extends MTextView implements Runnable {

    private String logTag = "xlh*TimerTextView";

    // 共剩余秒数
    private long remainingTime;

    // 是否处在剩余时间内
    private boolean running = false;

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 剩余时间减少1
    private void tick() {
        remainingTime--;
    }

    public interface TimeOutCallBack {
        public void onTimeOut();
    }

    private TimeOutCallBack timeOutCallBack;

    // 开始
    public void start() {
        running = true;
        // Removes any pending run first, so repeated start calls do not tick twice per second.
        removeCallbacks(this);
        run();
    }

    public long getTime() {
        return remainingTime;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending tick so a detached view stops counting.
        removeCallbacks(this);
        Log.d(logTag, "onDetachedFromWindow");
    }

    public void run() {
        // Example: setTimes(3) then start shows 2 at once, then 1 and 0 at one-second steps, and
        // the callback fires about 3 s after start.
        if (remainingTime == 0) {
            if (timeOutCallBack != null) {
                timeOutCallBack.onTimeOut();
            }
        }
        // 如果运行中
        if (running && remainingTime > 0) {
            tick();
            // 继续倒计时
            setText("倒计时 " + remainingTime + " 秒");
            postDelayed(this, 1000);
        } else {
            removeCallbacks(this);
        }
    }

    public void setTimeOutCallBack(TimeOutCallBack timeOutCallBack) {
        this.timeOutCallBack = timeOutCallBack;
    }

    public void setTimes(long timeCount) {
        this.remainingTime = timeCount;
    }
}
