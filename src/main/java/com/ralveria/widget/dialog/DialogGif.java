/*
 * A layout wrapper that inflates a GIF view and reports a back press to a DialogCallback. The root
 * and GIF views are looked up once in initView. The back-key hook only acts after
 * setDialogCallBack has supplied a callback.
 */
package com.ralveria.widget.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.ralveria.baseUi.MAbsoluteLayout;
import com.ralveria.util.ResUtils;
import com.ralveria.widget.GifImageView;
import com.ralveria.widget.dialog.listener.DialogCallback;

public class DialogGif extends MAbsoluteLayout {
    private String logTag = "ui*DialogImg";
    private MAbsoluteLayout rootLayout;
    private GifImageView gifView;
    private DialogCallback callBack;

    public DialogGif(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId(context, "view_dialog_gif"), this);
        rootLayout = (MAbsoluteLayout) findViewById(ResUtils.getViewId(context, "view_dialog_gif_root"));
        gifView = (GifImageView) findViewById(ResUtils.getViewId(context, "view_dialog_gif_gif"));

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key down calls onCancel when a callback is set. The event still goes to the
        // parent class, whose result is returned.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int key = event.getKeyCode();
            switch (key) {
                case KeyEvent.KEYCODE_BACK:
                    if (callBack != null) {
                        callBack.onCancel();
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setDialogCallBack(DialogCallback callBack) {
        this.callBack = callBack;
    }
}
