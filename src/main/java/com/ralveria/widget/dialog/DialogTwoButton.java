/*
 * A dialog body built from the one-button layout: a title, either a description or a focusable
 * child supplied by the caller, and one confirm button. Up and down keys move focus between the
 * child and the button. A center press goes to the DialogCallback when the button is focused, and
 * to the ItemClickListener otherwise. Back on key down maps to onCancel, and every key event is
 * still passed on to the parent class.
 */
package com.ralveria.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.AbsoluteLayout;

import com.ralveria.baseUi.AnimatedView;
import com.ralveria.baseUi.MAbsoluteLayout;
import com.ralveria.baseUi.MTextView;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.util.ResUtils;
import com.ralveria.widget.dialog.listener.DialogCallback;
import com.ralveria.widget.dialog.listener.ItemClickListener;

import java.util.ArrayList;

public class DialogTwoButton extends MAbsoluteLayout {
    private String logTag = "ui*DialogTwoButton";
    private MAbsoluteLayout rootLayout;
    private MTextView titleView;
    private MTextView descriptionView;
    private DialogButton confirmButton;
    private AnimatedView focusView;
    private DialogCallback callBack;
    private ItemClickListener listener;

    public DialogTwoButton(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId(context, "view_dialog_one_button"), this, true);
        rootLayout = (MAbsoluteLayout) findViewById(ResUtils.getViewId(context, "view_dialog_one_button_root"));
        titleView = (MTextView) findViewById(ResUtils.getViewId(context, "view_dialog_one_button_title"));
        descriptionView = (MTextView) findViewById(ResUtils.getViewId(context, "view_dialog_one_button_discort"));
        confirmButton = (DialogButton) findViewById(ResUtils.getViewId(context, "view_dialog_one_button_confirm"));
        confirmButton.setText("确定");
        // The single-button drawables replace the button's defaults. The button is not focused
        // here, so it shows the normal drawable until focus reaches it.
        confirmButton.setFocusResIds(ResUtils.getDrawableId(context, "button_dialog_single_focused"), ResUtils.getDrawableId(context, "button_dialog_single_normal"));
    }

    /**
     * content must hold at least one entry, and only the first is shown. descriptionView must
     * still exist, so this cannot follow showWithButton.
     */
    public void setData(String title, ArrayList<String> content) {
        this.titleView.setText(title);
        this.descriptionView.setText(content.get(0));
    }

    /**
     * A null or empty buttonText keeps the existing label.
     */
    public void setDataWithButton(String title, ArrayList<String> content, String buttonText) {
        setData(title, content);
        if (!TextUtils.isEmpty(buttonText)) {
            this.confirmButton.setText(buttonText);
        }
    }

    // Replaces the description text with the given focusable child
    public void showWithButton(String title, AnimatedView child, String button) {
        // The child takes focus at once and is placed 893 wide and 90 high at x 75, y 160 inside
        // the root. After this call descriptionView is null.
        titleView.setText(title);
        confirmButton.setText(button);
        rootLayout.removeChildView(descriptionView);
        descriptionView = null;
        focusView = child;
        focusView.setMFocus(true);
        rootLayout.addChildView(child, new AbsoluteLayout.LayoutParams(893, 90, 75, 160));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int code = KeyMapper.normalizeKeyCode(event);
            switch (code) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down acts only when the button is not already focused, so repeated presses
                    // change nothing. The child, if there is one, loses focus.
                    if (!confirmButton.isMFocused()) {
                        confirmButton.setMFocus(true);
                        if (focusView != null) {
                            focusView.setMFocus(false);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up does nothing without a child, so in the text-only layout focus stays
                    // where it is.
                    if (focusView != null && !focusView.isMFocused()) {
                        focusView.setMFocus(true);
                        confirmButton.setMFocus(false);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // With no child and the button unfocused, center still goes to the item
                    // listener, with index 0 and no data.
                    if (confirmButton.isMFocused()) {
                        if (callBack != null) {
                            callBack.onConfirm();
                        }
                    } else {
                        if (listener != null) {
                            listener.onItemClick(0, null);
                        }
                    }
                    break;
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

    public void setDialogListClick(ItemClickListener listener) {
        this.listener = listener;
    }
}
