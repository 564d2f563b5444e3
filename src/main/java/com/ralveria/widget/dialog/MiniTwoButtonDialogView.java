/*
 * Builds a compact confirm/cancel dialog from the view_dialog_two_button_mini layout and turns
 * remote-control key presses into DialogCallback events. The constructor inflates and binds the
 * views and gives the confirm button initial focus. setContent or setContentAndButtons then fills
 * the text, and setDialogCallBack supplies the listener. Left and right keys move focus between
 * the two buttons, the center key reports whichever button is focused, and Back reports a cancel.
 */
package com.ralveria.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.ralveria.baseUi.MAbsoluteLayout;
import com.ralveria.baseUi.MTextView;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.util.LogUtils;
import com.ralveria.util.ResUtils;
import com.ralveria.widget.dialog.listener.DialogCallback;

import java.util.ArrayList;

public class MiniTwoButtonDialogView extends MAbsoluteLayout {
    private String tag = "xlh*DialogTwoButton";
    private MAbsoluteLayout rootLayout;
    private MTextView titleView, descView;
    private DialogButton confirmButton, cancelButton;
    private DialogCallback callback;

    public MiniTwoButtonDialogView(Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with attachToRoot true makes this view the parent of the layout, so the
        // findViewById calls below search the inflated children.
        LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId(context, "view_dialog_two_button_mini"),this,true);
        rootLayout = findViewById(ResUtils.getViewId(context, "view_dialog_two_button_mini_root"));
        titleView = findViewById(ResUtils.getViewId(context, "view_dialog_two_button_mini_title"));
        descView = findViewById(ResUtils.getViewId(context, "view_dialog_two_button_mini_discort"));
        LogUtils.info(tag, "view_dialog_two_button_mini_discort============="+ ResUtils.getViewId(context, "view_dialog_two_button_mini_discort"));
        confirmButton = findViewById(ResUtils.getViewId(context, "view_dialog_two_button_mini_confirm"));
        cancelButton = findViewById(ResUtils.getViewId(context, "view_dialog_two_button_mini_cancle"));

        // Default button labels come from string resources, and setContentAndButtons can replace
        // them later.
        confirmButton.setText(getResources().getString(ResUtils.getStringId(context,"button_game_confirm")));
        cancelButton.setText(getResources().getString(ResUtils.getStringId(context,"button_game_cancel")));

        // Only confirm starts focused. The arrow-key handling relies on this to keep exactly one
        // of the two buttons focused.
        confirmButton.setMFocus(true);
    }

    /**
     * Only the first entry of contents is shown. An empty list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public void setContent(String title, ArrayList<String> contents){
        titleView.setText(title);
        descView.setText(contents.get(0));
    }

    /**
     * Null or empty button texts keep the current labels. The title and first content line are
     * then applied through setContent.
     */
    public void setContentAndButtons(String title, ArrayList<String> contents, String confirmText, String cancleText){
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancleText)) {
            cancelButton.setText(cancleText);
        }
        setContent(title,contents);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            // Key codes pass through KeyMapper first, so the switch compares normalized values
            // rather than raw device codes.
            int keyCode = KeyMapper.normalizeKeyCode(event);

            switch (keyCode){
                case KeyEvent.KEYCODE_BACK:
                    if (callback != null){
                        callback.onCancel();
                    }
                    break;
                // Right moves focus to cancel and clears confirm. Pressing it again while cancel
                // is already focused does nothing.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (!cancelButton.isMFocused()){
                        cancelButton.setMFocus(true);
                        confirmButton.setMFocus(false);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!confirmButton.isMFocused()){
                        confirmButton.setMFocus(true);
                        cancelButton.setMFocus(false);
                    }
                    break;
                // Center reports onConfirm when confirm holds focus, and onSecond when the cancel
                // button does.
                case KeyEvent.KEYCODE_DPAD_CENTER://确定
                    if (confirmButton.isMFocused()) {
                        callback.onConfirm();
                    }else{
                        callback.onSecond();
                    }
                    break;
            }
        }

        // Every event still goes to the superclass, so the keys handled above are not consumed
        // here.
        return super.dispatchKeyEvent(event);
    }

    public void setDialogCallBack(DialogCallback callback){
        this.callback = callback;
    }
}
