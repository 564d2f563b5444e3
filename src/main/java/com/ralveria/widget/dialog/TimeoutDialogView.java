/*
 * Shows a title and description with a countdown that confirms automatically when it expires.
 * setContent fills the text and starts the countdown through setTimeoutSeconds. When TimerTextView
 * reports the timeout, onConfirm goes to the DialogCallback, and Back sends onCancel. The
 * countdown starts at once and both paths use the callback directly, so setDialogCallBack must
 * come before setContent.
 */
package com.ralveria.widget.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.ralveria.baseUi.MAbsoluteLayout;
import com.ralveria.baseUi.MRelativeLayout;
import com.ralveria.baseUi.MTextView;
import com.ralveria.util.ResUtils;
import com.ralveria.widget.TimerTextView;
import com.ralveria.widget.dialog.listener.DialogCallback;

public class TimeoutDialogView extends MRelativeLayout {
    private String tag = "xlh*DialogTimeout";
    private MAbsoluteLayout rootLayout;
    private MTextView titleView, descView;
    private TimerTextView timerText;
    private DialogCallback callback;

    public TimeoutDialogView(Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId(context, "view_dialog_timeout"), this, true);
        rootLayout = findViewById(ResUtils.getViewId(context, "view_dialog_timeout_root"));
        titleView = findViewById(ResUtils.getViewId(context, "view_dialog_timeout_text_title"));
        descView = findViewById(ResUtils.getViewId(context, "view_dialog_timeout_text_discort"));
        timerText = findViewById(ResUtils.getViewId(context, "view_dialog_timeout_text_time"));

        // The handler reads the callback field when the timer fires, so a callback set after this
        // point is still the one used.
        timerText.setTimeOutCallBack(new TimerTextView.TimeOutCallBack() {
            @Override
            public void onTimeOut() {
                callback.onConfirm();
            }
        });
    }

    /**
     * 设置弹窗倒计时时间
     */
    public TimeoutDialogView setTimeoutSeconds(int timer){
        // Sets the count and starts it immediately. Returns this so calls can be chained.
        timerText.setTimes(timer);
        timerText.start();
        return this;
    }

    /**
     * 设置弹窗事件回调
     */
    public TimeoutDialogView setDialogCallBack(DialogCallback callBack){
        callback = callBack;
        return this;
    }

    /**
     * 设置弹窗内容
     */
    public void setContent(String title,String desc,int time){
        titleView.setText(title);
        descView.setText(desc);
        setTimeoutSeconds(time);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            // Uses the raw key code without KeyMapper, and handles only Back on key down.
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    callback.onCancel();
                    break;
            }
        }
        // Always returns false without calling the superclass, so key events are not passed on to
        // child views from here.
        return false;
    }
}
