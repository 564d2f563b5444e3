/*
 * A dialog body with a title and description but no buttons. The only key it reacts to is back on
 * key down, which calls onCancel on the DialogCallback before the event goes to the parent class.
 * setData fills only the title, so the description keeps its text from the layout.
 */
package com.ralveria.widget.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.ralveria.baseUi.MAbsoluteLayout;
import com.ralveria.baseUi.MTextView;
import com.ralveria.util.ResUtils;
import com.ralveria.widget.dialog.listener.DialogCallback;

public class DialogNoButton extends MAbsoluteLayout {
    private String logTag = "ui*DialogNoButton";
    private MAbsoluteLayout rootLayout;
    private MTextView titleView;
    private MTextView descriptionView;
    private DialogCallback callBack;

    public DialogNoButton(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId(context, "view_dialog_no_button"), this, true);
        rootLayout = (MAbsoluteLayout) findViewById(ResUtils.getViewId(context, "view_dialog_no_button_root"));
        titleView = (MTextView) findViewById(ResUtils.getViewId(context, "view_dialog_no_button_title"));
        descriptionView = (MTextView) findViewById(ResUtils.getViewId(context, "view_dialog_no_button_discort"));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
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

    public void setData(String title) {
        this.titleView.setText(title);
    }

    public void setDialogCallBack(DialogCallback callBack) {
        this.callBack = callBack;
    }
}
