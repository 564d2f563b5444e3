/*
 * Shows a progress dialog with a title, a description, a progress bar and a single cancel button.
 * The caller pushes text through setTitleAndDesc or setDataContent and pushes progress through
 * setProgressValue. Reaching 100 reports completion to the DialogCallback as onConfirm. Key
 * presses map to events: Back gives onCancel, and center gives onSecond while cancel is focused,
 * otherwise an item click on the ItemClickListener.
 */
package com.ralveria.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ProgressBar;

import com.ralveria.baseUi.MAbsoluteLayout;
import com.ralveria.baseUi.MTextView;
import com.ralveria.core.common.KeyMapper;
import com.ralveria.util.ResUtils;
import com.ralveria.widget.dialog.listener.DialogCallback;
import com.ralveria.widget.dialog.listener.ItemClickListener;

/**
 * 进度条弹窗
 */
public class ProgressDialogView extends MAbsoluteLayout {
    private String tag = "xlh*DialogTwoButton";
    private MAbsoluteLayout rootLayout;
    private MTextView titleView, descView;
    private ProgressBar progressBar;
    private DialogButton cancelButton;
    private DialogCallback callback;
    private ItemClickListener listClickListener;

    public ProgressDialogView(Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId(context, "view_dialog_progress"),this,true);
        rootLayout = findViewById(ResUtils.getViewId(context, "view_dialog_progress_root"));
        titleView = findViewById(ResUtils.getViewId(context, "view_dialog_progress_title"));
        descView = findViewById(ResUtils.getViewId(context, "view_dialog_progress_discort"));
        progressBar = findViewById(ResUtils.getViewId(context, "view_dialog_progress_progress"));
        cancelButton = findViewById(ResUtils.getViewId(context, "view_dialog_progress_button_cancle"));

        cancelButton.setText("取消");
        // The focused drawable is passed first, then the normal one.
        cancelButton.setFocusResIds(ResUtils.getDrawableId(context,"button_dialog_single_focused"),
                ResUtils.getDrawableId(context,"button_dialog_single_normal"));
        // The cancel button starts focused, so center presses go to onSecond by default.
        cancelButton.setMFocus(true);
    }

    /**
     * Null or empty arguments leave the text already shown by the layout in place.
     */
    public void setTitleAndDesc(String title,String desc){
        if (!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            int keyCode = KeyMapper.normalizeKeyCode(event);

            switch (keyCode){
                case KeyEvent.KEYCODE_BACK:
                    if (callback != null){
                        callback.onCancel();
                    }
                    break;
                // When cancel is not focused, the list listener receives position 0 and a null
                // item.
                case KeyEvent.KEYCODE_DPAD_CENTER://确定
                    if (cancelButton.isMFocused()) {
                        if (callback != null) {
                            callback.onSecond();
                        }
                    }else{
                        if (listClickListener != null){
                            listClickListener.onItemClick(0,null);
                        }
                    }
                    break;
            }
        }

        // Returns the superclass result, so child views still receive the event.
        return super.dispatchKeyEvent(event);
    }

    public void setDataContent(String data){
        if (!TextUtils.isEmpty(data)){
            descView.setText(data);
        }
    }

    public void setDialogCallBack(DialogCallback callback){
        this.callback = callback;
    }

    public void setDialogListClick(ItemClickListener clickListener){
        this.listClickListener = clickListener;
    }

    /**
     * Only a value of exactly 100 fires onConfirm, and it fires again on each call with 100.
     * Values below or above 100 leave the callback untouched.
     */
    public void setProgressValue(int v){
        progressBar.setProgress(v);
        if (v == 100){
            if (callback != null) {
                callback.onConfirm();
            }
        }
    }
}
