/*
 * Builds a confirm/cancel dialog whose body is either one centered message or a column of item
 * rows. These are created in code and placed on the root absolute layout. setContentAndButtons
 * picks the body by the number of content strings and may relabel the buttons, and
 * setDialogCallBack supplies the listener. Left and right keys move focus between the two buttons,
 * center reports onConfirm or onSecond depending on which holds focus, and Back reports onCancel.
 */
package com.ralveria.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.AbsoluteLayout;

import com.ralveria.baseUi.MAbsoluteLayout;
import com.ralveria.baseUi.MTextView;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.util.ResUtils;
import com.ralveria.widget.dialog.listener.DialogCallback;

import java.util.ArrayList;

public class TwoButtonDialogView extends MAbsoluteLayout {
    private String tag = "xlh*DialogTwoButton";
    private MAbsoluteLayout rootLayout;
    private MTextView titleView;
    private DialogButton confirmButton, cancelButton;
    private DialogCallback callback;
    /**
     * Geometry for the added text views, passed to AbsoluteLayout.LayoutParams as width, height, x
     * and y. itemHeight is also the vertical step between item rows.
     */
    private final int itemWidth = 1292;
    private final int itemHeight = 80;
    private final int marginLeft = 27;
    private final int marginTop = 10;

    public TwoButtonDialogView(Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId(context, "view_dialog_two_button"),this,true);
        rootLayout = findViewById(ResUtils.getViewId(context, "view_dialog_two_button_root"));
        titleView = findViewById(ResUtils.getViewId(context, "view_dialog_two_button_title"));
        confirmButton = findViewById(ResUtils.getViewId(context, "view_dialog_two_button_confirm"));
        cancelButton = findViewById(ResUtils.getViewId(context, "view_dialog_two_button_cancle"));

        confirmButton.setText(getResources().getString(ResUtils.getStringId(context,"button_game_confirm")));
        cancelButton.setText(getResources().getString(ResUtils.getStringId(context,"button_game_cancel")));

        // Confirm starts focused. Each arrow key below sets one button and clears the other, so
        // one of the two always holds focus.
        confirmButton.setMFocus(true);
    }

    public void setMessage(String title, String message) {
        titleView.setText(title);
        // A new message view is created on each call and added to rootLayout without removing
        // earlier ones.
        MTextView textView = new MTextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        textView.setTextColor(getContext().getResources().getColor(ResUtils.getColorId(getContext(), "white")));
        textView.setGravity(Gravity.CENTER);
        // 去掉换行符前多余的反斜杠
        textView.setText(message.replace("\\\n","\n"));
        // The message box is fixed at 450 tall at (27, 10) and has the same width as item rows.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(itemWidth, 450,
                marginLeft,  marginTop);
        rootLayout.addMView(textView,params);
    }

    /**
     * Lists of zero or one item add no rows, although the title is still set.
     */
    public void setItems(String title, ArrayList<String> items) {
        titleView.setText(title);
        if (items.size() > 1) {
            for (int i = 0; i < items.size(); i++) {
                MTextView item = new MTextView(getContext());
                item.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
                item.setTextColor(getContext().getResources().getColor(ResUtils.getColorId(getContext(), "white")));
                item.setGravity(Gravity.CENTER);
                item.setText(items.get(i));
                // Row i sits at y = 10 + i * 80, so three items land at 10, 90 and 170.
                AbsoluteLayout.LayoutParams params =
                        new AbsoluteLayout.LayoutParams(itemWidth, itemHeight, marginLeft,
                                marginTop + i * itemHeight);
                rootLayout.addMView(item,params);
            }
        }
    }

    public void setContentAndButtons(String title, ArrayList<String> contents, String confirmText, String cancleText){
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancleText)) {
            cancelButton.setText(cancleText);
        }
        // One string becomes a message and two or more become rows. An empty list only updates the
        // button labels and leaves the title unset.
        if (contents.size() == 1){
            setMessage(title,contents.get(0));
        }else if (contents.size() > 1){
            setItems(title,contents);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            // Key codes are normalized through KeyMapper before the switch compares them.
            int keyCode = KeyMapper.normalizeKeyCode(event);

            switch (keyCode){
                case KeyEvent.KEYCODE_BACK:
                    if (callback != null){
                        callback.onCancel();
                    }
                    break;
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
                // Center reports onConfirm when confirm is focused, and onSecond otherwise.
                case KeyEvent.KEYCODE_DPAD_CENTER://确定
                    if (confirmButton.isMFocused()) {
                        callback.onConfirm();
                    }else{
                        callback.onSecond();
                    }
                    break;
            }
        }

        // Every event is passed on to the superclass, so the keys handled above are not consumed.
        return super.dispatchKeyEvent(event);
    }

    public void setDialogCallBack(DialogCallback callback){
        this.callback = callback;
    }
}
