/*
 * A single-button dialog body showing an image and a confirm button that is focused from the
 * start. Back and center presses on key down become onCancel and onConfirm on the DialogCallback,
 * whichever view holds focus. Every event is still passed on to the parent class.
 */
package com.ralveria.widget.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.ralveria.baseUi.MAbsoluteLayout;
import com.ralveria.baseUi.NetImageView;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.util.ResUtils;
import com.ralveria.widget.dialog.listener.DialogCallback;

public class DialogImg extends MAbsoluteLayout {
    private String logTag = "ui*DialogImg";
    private MAbsoluteLayout rootLayout;
    private NetImageView imageView;
    private DialogButton confirmButton;
    private DialogCallback callBack;

    public DialogImg(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId(context, "view_dialog_img"), this);
        rootLayout = (MAbsoluteLayout) findViewById(ResUtils.getViewId(context, "view_dialog_img_root"));
        imageView = (NetImageView) findViewById(ResUtils.getViewId(context, "view_dialog_img_img"));
        confirmButton = (DialogButton) findViewById(ResUtils.getViewId(context, "view_dialog_img_button_confirm"));
        confirmButton.setText("确定");
        // The single-button drawables are set before setMFocus(true), so the button first appears
        // with the single-button focused drawable rather than its double-button default.
        confirmButton.setFocusResIds(ResUtils.getDrawableId(context, "button_dialog_single_focused"), ResUtils.getDrawableId(context, "button_dialog_single_normal"));
        confirmButton.setMFocus(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Callbacks fire only when one has been set. The returned value comes from the parent
        // class either way.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int code = KeyMapper.normalizeKeyCode(event);
            switch (code) {
                case KeyEvent.KEYCODE_BACK:
                    if (callBack != null) {
                        callBack.onCancel();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (callBack != null) {
                        callBack.onConfirm();
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setData(int id) {
        // Takes a drawable resource id and applies it as the image view's background.
        this.imageView.setBackgroundResource(id);
    }

    public void setDialogCallBack(DialogCallback callBack) {
        this.callBack = callBack;
    }
}
